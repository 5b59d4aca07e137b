// Stand-in for Minecraft 1.16.5's net.minecraft.entity.player.PlayerEntity (called members only).
package net.minecraft.entity.player;

import java.util.List;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.stats.Stat;
import net.minecraft.util.DamageSource;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class PlayerEntity extends LivingEntity {
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    public final PlayerAbilities field_71075_bZ = new PlayerAbilities();
    /** Experience level, total and progress in the level. */
    public int field_71068_ca;
    public int field_71067_cb;
    public float field_71106_cc;
    private final PlayerProfile profile;

    public PlayerEntity(World world, PlayerProfile profile) {
        super(EntityType.PLAYER, world);
        this.profile = profile;
        setUniqueId(profile.getId());
    }

    public PlayerProfile func_146103_bH() { return profile; }

    /** A status message (action bar or chat); only server players receive them. */
    public void func_146105_b(ITextComponent message, boolean actionBar) {
    }

    /** Counts a statistic (the stand-in keeps none). */
    public void func_71029_a(Stat<?> stat) {
    }
    public boolean func_184812_l_() { return field_71075_bZ.field_75098_d; }

    private double fallSpeed;

    /** Players fall as in the game: onto the block or into the fluid below, a landing fires the fall event. */
    @Override
    public void tick() {
        super.tick();
        if (field_70170_p == null || field_70170_p.field_72995_K || !func_70089_S() || func_184812_l_()) return;
        double x = func_226277_ct_(), y = func_226278_cu_(), z = func_226281_cx_();
        if (supports(x, y - 0.01, z)) {
            func_230245_c_(true);
            fallSpeed = 0;
            return;
        }
        func_230245_c_(false);
        fallSpeed = Math.min(3.92, (fallSpeed + 0.08) * 0.98);
        double target = y - fallSpeed;
        for (int level = (int) Math.floor(y - 0.01); level >= Math.floor(target) && level >= 0; level--) {
            net.minecraft.block.BlockState below = field_70170_p.func_180495_p(new net.minecraft.util.math.BlockPos(x, level, z));
            boolean fluid = !below.func_204520_s().func_206888_e();
            if (fluid || below.blocksMovement()) {
                func_70107_b(x, fluid ? level + 0.5 : level + 1, z);
                land(fluid);
                return;
            }
        }
        field_70143_R += (float) (y - target);
        func_70107_b(x, target, z);
    }

    private boolean supports(double x, double y, double z) {
        if (y < 0) return false;
        net.minecraft.block.BlockState state = field_70170_p.func_180495_p(new net.minecraft.util.math.BlockPos(x, y, z));
        return state.blocksMovement() || !field_70170_p.func_180495_p(new net.minecraft.util.math.BlockPos(x, y + 0.01, z)).func_204520_s().func_206888_e();
    }

    private void land(boolean fluid) {
        float distance = field_70143_R;
        func_230245_c_(!fluid);
        fallSpeed = 0;
        field_70143_R = 0;
        // The game posts LivingFallEvent on every landing and uses the distance the event leaves;
        // this stub posts it only above 3 blocks and outside fluid, and ignores changes to it.
        if (fluid || distance <= 3.0F || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingFallEvent(this, distance))) return;
        func_70097_a(DamageSource.field_76379_h, (float) Math.ceil(distance - 3.0F));
    }

    public boolean func_175149_v() { return false; }

    /**
     * This stub blocks every source, void included, for creative or invulnerable players, while
     * the game lets sources that bypass invulnerability through.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) { return field_71075_bZ.invulnerable || func_184812_l_() || func_175149_v(); }

    /** Drops a stack in front of the player (ItemTossEvent may veto it); null when nothing dropped. */
    public ItemEntity func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b() || field_70170_p == null) return null;
        // This stub ignores traceItem, while the game gives the dropped item a thrower, a pickup
        // delay and a throw velocity, and counts the drop statistic.
        ItemEntity item = new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_() + eyeHeight() - 0.3D, func_226281_cx_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        field_70170_p.func_217376_c(item);
        return item;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlotType slot) {
        return field_71071_by.func_70301_a(slotIndex(slot));
    }

    @Override
    public void func_184201_a(EquipmentSlotType slot, ItemStack stack) {
        field_71071_by.func_70299_a(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlotType slot) {
        if (slot == EquipmentSlotType.MAINHAND) return field_71071_by.selected;
        if (slot == EquipmentSlotType.OFFHAND) return PlayerInventory.OFFHAND;
        if (slot == EquipmentSlotType.FEET) return PlayerInventory.MAIN;
        if (slot == EquipmentSlotType.LEGS) return PlayerInventory.MAIN + 1;
        return slot == EquipmentSlotType.CHEST ? PlayerInventory.MAIN + 2 : PlayerInventory.MAIN + 3;
    }

    /** The inventory drops on death unless the keep-inventory rule is on. */
    @Override
    protected void collectDrops(DamageSource source, List<ItemEntity> drops) {
        if (field_70170_p.func_82736_K().func_223586_b(GameRules.field_223600_c)) return;
        // Stacks land at the player's feet with no scatter and no vanishing-curse removal, and
        // experience is zeroed here instead of dropping as orbs.
        for (int i = 0; i < field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b()) drops.add(new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack));
            field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
        }
        field_71068_ca = 0;
        field_71067_cb = 0;
        field_71106_cc = 0.0F;
    }

    /** A dead player stays until it respawns. */
    @Override
    protected void afterDeath() {
    }

    @Override
    protected void writeAdditional(CompoundNBT tag) {
        super.writeAdditional(tag);
        tag.func_218657_a("Inventory", field_71071_by.write(new net.minecraft.nbt.ListNBT()));
        tag.func_74768_a("SelectedItemSlot", field_71071_by.selected);
        tag.func_74768_a("XpLevel", field_71068_ca);
        tag.func_74768_a("XpTotal", field_71067_cb);
        tag.func_74780_a("XpP", field_71106_cc);
        // The game keeps these in a nested abilities compound (instabuild, invulnerable) and saves
        // XpP as a float, not a double.
        tag.func_74757_a("Creative", field_71075_bZ.field_75098_d);
        tag.func_74757_a("Invulnerable", field_71075_bZ.invulnerable);
    }

    @Override
    protected void readAdditional(CompoundNBT tag) {
        super.readAdditional(tag);
        field_71071_by.read(tag.func_150295_c("Inventory", 10));
        field_71071_by.selected = Math.max(0, Math.min(8, tag.func_74762_e("SelectedItemSlot")));
        field_71068_ca = tag.func_74762_e("XpLevel");
        field_71067_cb = tag.func_74762_e("XpTotal");
        field_71106_cc = (float) tag.func_74769_h("XpP");
        field_71075_bZ.field_75098_d = tag.func_74767_n("Creative");
        field_71075_bZ.invulnerable = tag.func_74767_n("Invulnerable");
    }
}
