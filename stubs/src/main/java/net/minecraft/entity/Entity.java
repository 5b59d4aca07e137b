// Stand-in for Minecraft 1.16.5's net.minecraft.entity.Entity (called members only).
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.ITeleporter;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    public World field_70170_p;
    public boolean field_70128_L;
    public float field_70177_z;
    public float field_70125_A;
    public int field_70173_aa;
    public float field_70143_R;
    public boolean field_70133_I;
    private final Random random = new Random();
    private double x, y, z;
    private Vector3d motion = Vector3d.field_186680_a;
    private boolean onGround;
    private ITextComponent customName;
    private CompoundNBT persistentData = new CompoundNBT();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, World world) {
        this.type = type;
        this.field_70170_p = world;
    }

    public EntityType<?> func_200600_R() { return type; }
    public int func_145782_y() { return id; }
    public UUID func_110124_au() { return uuid; }
    public void setUniqueId(UUID id) { uuid = id; }
    public World func_130014_f_() { return field_70170_p; }

    public MinecraftServer func_184102_h() {
        return field_70170_p == null ? null : field_70170_p.func_73046_m();
    }

    public Random func_70681_au() { return random; }
    public CompoundNBT getPersistentData() { return persistentData; }

    // ---- life ----
    public boolean func_70089_S() { return !field_70128_L; }
    public void func_70106_y() { field_70128_L = true; }
    public void revive() { field_70128_L = false; }

    /** Per-tick update (the world ticks its entities; the server ticks players). */
    public void tick() {
        // The game's tick also runs the entity's base update each tick; this stub only counts
        // ticks in field_70173_aa.
        field_70173_aa++;
    }

    // ---- position and motion ----
    public double func_226277_ct_() { return x; }
    public double func_226278_cu_() { return y; }
    public double func_226281_cx_() { return z; }
    public Vector3d func_213303_ch() { return new Vector3d(x, y, z); }
    public BlockPos func_233580_cy_() { return new BlockPos(x, y, z); }

    public void func_70107_b(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        func_70107_b(x, y, z);
        field_70177_z = yaw;
        field_70125_A = pitch;
    }

    /** Moves this entity and its passengers keeping their offsets. */
    public void func_223102_j(double x, double y, double z) {
        double dx = x - this.x, dy = y - this.y, dz = z - this.z;
        func_226276_cg_().forEach(e -> e.func_70107_b(e.x + dx, e.y + dy, e.z + dz));
    }

    public Vector3d func_213322_ci() { return motion; }
    public void func_213317_d(Vector3d motion) { this.motion = motion; }
    public void func_213293_j(double x, double y, double z) { motion = new Vector3d(x, y, z); }
    public void func_70024_g(double x, double y, double z) {
        motion = new Vector3d(motion.field_72450_a + x, motion.field_72448_b + y, motion.field_72449_c + z);
    }

    public boolean func_233570_aj_() { return onGround; }
    public void func_230245_c_(boolean onGround) { this.onGround = onGround; }
    public boolean func_225608_bj_() { return false; }

    public float width() { return type == null ? 0.6F : type.width; }
    public float func_213302_cg() { return type == null ? 1.8F : type.height; }
    public float eyeHeight() { return func_213302_cg() * 0.85F; }

    public AxisAlignedBB func_174813_aQ() {
        double w = width() / 2.0D;
        return new AxisAlignedBB(x - w, y, z - w, x + w, y + func_213302_cg(), z + w);
    }

    public float func_70111_Y() { return 0.0F; }
    public boolean func_70067_L() { return false; }

    /**
     * partialTicks is ignored here and below, whereas the game interpolates between the last and
     * current tick. At 1.0 the result is the same.
     */
    public Vector3d func_174824_e(float partialTicks) { return new Vector3d(x, y + eyeHeight(), z); }

    public Vector3d func_70676_i(float partialTicks) {
        float pitch = field_70125_A * ((float) Math.PI / 180F), yaw = -field_70177_z * ((float) Math.PI / 180F);
        double c = Math.cos(pitch);
        return new Vector3d(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public boolean func_203005_aq() {
        return field_70170_p != null && field_70170_p.func_204610_c(func_233580_cy_()).func_206884_a(FluidTags.field_206959_a);
    }

    public boolean func_208600_a(net.minecraft.tags.ITag<net.minecraft.fluid.Fluid> tag) {
        return field_70170_p != null && field_70170_p.func_204610_c(new BlockPos(x, y + eyeHeight(), z)).func_206884_a(tag);
    }

    /** Damage; plain entities ignore it. */
    public boolean func_70097_a(net.minecraft.util.DamageSource source, float amount) { return false; }

    /** A chat message to this entity (only players read them). */
    public void func_145747_a(ITextComponent message, UUID sender) {
    }

    // ---- names ----
    public void func_200203_b(ITextComponent name) { customName = name; }
    public boolean func_145818_k_() { return customName != null; }

    // ---- riding ----
    public boolean func_184218_aH() { return vehicle != null; }
    public boolean func_184207_aI() { return !passengers.isEmpty(); }
    public List<Entity> func_184188_bt() { return new ArrayList<>(passengers); }
    public Entity func_184179_bs() { return passengers.isEmpty() ? null : passengers.get(0); }

    public Entity func_184208_bv() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public Stream<Entity> func_226276_cg_() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::func_226276_cg_));
    }

    /**
     * force is ignored, and no Forge mount event is posted. The game uses force to skip its riding
     * checks and lets that event cancel the mount.
     */
    public boolean func_184205_a(Entity target, boolean force) {
        if (target == null || target == this || target.field_70170_p != field_70170_p || target.field_70128_L) return false;
        for (Entity v = target; v != null; v = v.vehicle) if (v == this) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        target.func_223102_j(target.x, target.y, target.z);
        func_70107_b(target.x, target.y + target.func_213302_cg() * 0.75D, target.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void func_184226_ay() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }

    // ---- dimensions ----
    /** Portal cooldown after travel (the stand-in has no portals). */
    public void func_242279_ag() {
    }

    /** Forge's changeDimension: asks the travel hook, then lets the teleporter place (a copy of) this entity. */
    public Entity changeDimension(ServerWorld destination, ITeleporter teleporter) {
        if (!(field_70170_p instanceof ServerWorld) || field_70128_L) return null;
        if (!ForgeHooks.onTravelToDimension(this, destination.func_234923_W_())) return null;
        ServerWorld current = (ServerWorld) field_70170_p;
        // The game returns null when getPortalInfo gives none and moves the copy to that portal
        // position. This stub drops the result, so a copy keeps the old coordinates.
        teleporter.getPortalInfo(this, destination, w -> null);
        Function<Boolean, Entity> reposition = spawnPortal -> {
            Entity copy = func_200600_R().func_200721_a(destination);
            if (copy == null) return null;
            copy.func_180432_n(this);
            return destination.func_217376_c(copy) ? copy : null;
        };
        func_184226_ay();
        stopRiding();
        Entity placed = teleporter.placeEntity(this, current, destination, field_70177_z, reposition);
        if (placed != null && placed != this) field_70128_L = true;
        return placed;
    }

    /** Copies the saved state of the entity this one replaces (same UUID, position, data). */
    public void func_180432_n(Entity old) {
        CompoundNBT tag = new CompoundNBT();
        old.save(tag);
        load(tag);
    }

    // ---- saving ----
    /** Writes this entity (without its type id). */
    public CompoundNBT save(CompoundNBT tag) {
        tag.func_74778_a("UUID", uuid.toString());
        tag.func_74780_a("PosX", x);
        tag.func_74780_a("PosY", y);
        tag.func_74780_a("PosZ", z);
        tag.func_74780_a("MotionX", motion.field_72450_a);
        tag.func_74780_a("MotionY", motion.field_72448_b);
        tag.func_74780_a("MotionZ", motion.field_72449_c);
        tag.func_74780_a("Yaw", field_70177_z);
        tag.func_74780_a("Pitch", field_70125_A);
        tag.func_74780_a("FallDistance", field_70143_R);
        tag.func_74757_a("OnGround", onGround);
        if (customName != null) tag.func_74778_a("CustomName", customName.getString());
        tag.func_218657_a("ForgeData", persistentData.func_74737_b());
        CompoundNBT caps = net.minecraftforge.common.capabilities.Capability.writeEntity(this);
        if (!caps.isEmpty()) tag.func_218657_a("ForgeCaps", caps);
        writeAdditional(tag);
        return tag;
    }

    /** Writes this entity with its type id, as the world saves it; false for passengers and players. */
    public boolean func_70039_c(CompoundNBT tag) {
        // Unlike the game, this does not check field_70128_L, so an entity already marked removed
        // is still written.
        if (vehicle != null || type == null || type.getRegistryName() == null) return false;
        tag.func_74778_a("id", type.getRegistryName().toString());
        save(tag);
        return true;
    }

    public void load(CompoundNBT tag) {
        if (tag.func_150297_b("UUID", 8)) uuid = UUID.fromString(tag.func_74779_i("UUID"));
        func_70107_b(tag.func_74769_h("PosX"), tag.func_74769_h("PosY"), tag.func_74769_h("PosZ"));
        motion = new Vector3d(tag.func_74769_h("MotionX"), tag.func_74769_h("MotionY"), tag.func_74769_h("MotionZ"));
        field_70177_z = (float) tag.func_74769_h("Yaw");
        field_70125_A = (float) tag.func_74769_h("Pitch");
        field_70143_R = (float) tag.func_74769_h("FallDistance");
        onGround = tag.func_74767_n("OnGround");
        if (tag.func_150297_b("CustomName", 8)) customName = new net.minecraft.util.text.StringTextComponent(tag.func_74779_i("CustomName"));
        persistentData = tag.func_74775_l("ForgeData").func_74737_b();
        net.minecraftforge.common.capabilities.Capability.readEntity(this, tag.func_74775_l("ForgeCaps"));
        readAdditional(tag);
    }

    /** Subclass data (read). */
    protected void readAdditional(CompoundNBT tag) {
    }

    /** Subclass data (write). */
    protected void writeAdditional(CompoundNBT tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uuid + " at " + x + ", " + y + ", " + z + "]";
    }
}
