// Stand-in for Minecraft 1.16.5's net.minecraft.entity.LivingEntity (called members only).
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, ModifiableAttributeInstance> attributes = new HashMap<>();
    /** Active effects with the tick (of field_70173_aa) at which each ends. */
    private final Map<Effect, EffectInstance> effects = new LinkedHashMap<>();
    private final Map<Effect, Integer> effectEnds = new HashMap<>();
    private final Map<EquipmentSlotType, ItemStack> equipment = new HashMap<>();
    private float health;
    private float absorption;
    private int air = 300;
    protected boolean dead;

    public LivingEntity(EntityType<?> type, World world) {
        super(type, world);
        health = func_110138_aP();
    }

    // ---- attributes and health ----
    public ModifiableAttributeInstance func_110148_a(Attribute attribute) {
        // Any attribute is created on first request, whereas the game returns null for an
        // attribute the entity's type was not given.
        return attribute == null ? null : attributes.computeIfAbsent(attribute, ModifiableAttributeInstance::new);
    }

    public float func_110143_aJ() { return health; }
    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(value, func_110138_aP())); }
    public float func_110138_aP() { return (float) func_110148_a(Attributes.field_233818_a_).value(); }
    public float func_110139_bj() { return absorption; }

    @Override
    public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }

    public void func_70050_g(int air) { this.air = air; }
    public int func_205010_bg() { return 300; }
    public boolean func_70608_bn() { return false; }

    /** Damage: Forge's hurt and damage events may change or cancel it; health at zero means death. */
    public boolean func_70097_a(DamageSource source, float amount) {
        // Unlike the game, no LivingAttackEvent is posted, and there is no armour or enchantment
        // reduction and no invulnerability ticks between hits.
        if (field_70170_p == null || field_70170_p.field_72995_K || !func_70089_S() || isInvulnerableTo(source)) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return false;
        float left = hurt.getAmount();
        float absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        left -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, left);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        if (damage.getAmount() > 0.0F) func_70606_j(health - damage.getAmount());
        if (health <= 0.0F) onDeath(source);
        return true;
    }

    /** Invulnerable to this source (players in creative). */
    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /** Death: LivingDeathEvent (cancellable), then the drops through LivingDropsEvent. */
    public void onDeath(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        collectDrops(source, drops);
        // Only equipment drops, with looting fixed at 0. There is no loot table or experience,
        // unlike the game.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, source.func_76346_g() != null))) {
            for (ItemEntity drop : drops) field_70170_p.func_217376_c(drop);
        }
        afterDeath();
    }

    /** Collects this entity's drops (its equipment). */
    protected void collectDrops(DamageSource source, List<ItemEntity> drops) {
        for (ItemStack stack : equipment.values()) {
            if (!stack.func_190926_b()) drops.add(new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack));
        }
        equipment.clear();
    }

    /** After death: a non-player leaves its world. */
    protected void afterDeath() {
        // The game removes a dead non-player after its death animation; this stub removes it at
        // once.
        func_70106_y();
    }

    // ---- effects ----
    public boolean func_195064_c(EffectInstance effect) {
        EffectInstance old = effects.get(effect.func_188419_a());
        if (old != null && old.func_76458_c() > effect.func_76458_c()) return false;
        // A new effect replaces the old one whole rather than merging with it as the game's does.
        // No applicability event is posted.
        effects.put(effect.func_188419_a(), effect);
        effectEnds.put(effect.func_188419_a(), field_70173_aa + effect.func_76459_b());
        return true;
    }

    public boolean func_70644_a(Effect effect) { return effects.containsKey(effect); }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlotType slot) { return equipment.getOrDefault(slot, ItemStack.field_190927_a); }
    public void func_184201_a(EquipmentSlotType slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack func_184586_b(Hand hand) {
        return getItemBySlot(hand == Hand.MAIN_HAND ? EquipmentSlotType.MAINHAND : EquipmentSlotType.OFFHAND);
    }

    public ItemStack func_184614_ca() { return func_184586_b(Hand.MAIN_HAND); }
    public ItemStack func_184592_cb() { return func_184586_b(Hand.OFF_HAND); }

    // ---- tick ----
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) return;
        super.tick();
        // EffectInstance durations are never counted down; an effect ends once field_70173_aa
        // reaches the end tick stored in effectEnds.
        effectEnds.entrySet().removeIf(e -> {
            if (e.getValue() > field_70173_aa) return false;
            effects.remove(e.getKey());
            return true;
        });
    }

    // ---- saving ----
    @Override
    protected void writeAdditional(CompoundNBT tag) {
        // Effects, attributes and equipment are not saved, unlike the game. Health is stored as a
        // double, where the game uses a float.
        tag.func_74780_a("Health", health);
        tag.func_74780_a("AbsorptionAmount", absorption);
        tag.func_74768_a("Air", air);
    }

    @Override
    protected void readAdditional(CompoundNBT tag) {
        if (tag.func_150297_b("Health", 99)) health = (float) tag.func_74769_h("Health");
        absorption = (float) tag.func_74769_h("AbsorptionAmount");
        if (tag.func_150297_b("Air", 99)) air = tag.func_74762_e("Air");
    }
}
