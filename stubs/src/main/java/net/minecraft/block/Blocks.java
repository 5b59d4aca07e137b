// Stand-in for Minecraft 1.16.5's net.minecraft.block.Blocks: the vanilla blocks the mod uses, each a
// distinct Block named minecraft:<name>, plus a by-name lookup (unknown minecraft names become plain
// solid blocks, so saved names survive).
package net.minecraft.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.block.AbstractBlock.Properties;
import net.minecraft.block.material.Material;
import net.minecraft.fluid.Fluids;
import net.minecraft.tileentity.LockableLootTileEntity;
import net.minecraft.tileentity.MobSpawnerTileEntity;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_NAME = new ConcurrentHashMap<>();

    /**
     * Most blocks here get Material.ROCK, including grass_block, dirt, sand, gravel, white_wool
     * and snow_block, which have their own materials in vanilla.
     */
    public static final Block field_150350_a = reg("air", new Block(Properties.func_200945_a(Material.AIR)));
    public static final Block field_150348_b = reg("stone", new Block(rock()));
    public static final Block field_196656_g = reg("andesite", new Block(rock()));
    public static final Block field_196657_h = reg("polished_andesite", new Block(rock()));
    public static final Block field_196658_i = reg("grass_block", new Block(rock()));
    public static final Block field_150346_d = reg("dirt", new Block(rock()));
    public static final Block field_196660_k = reg("coarse_dirt", new Block(rock()));
    public static final Block field_150347_e = reg("cobblestone", new Block(rock()));
    public static final Block field_196662_n = reg("oak_planks", new Block(Properties.func_200945_a(Material.WOOD)));
    public static final Block field_196666_p = reg("birch_planks", new Block(Properties.func_200945_a(Material.WOOD)));
    public static final Block field_150357_h = reg("bedrock", new Block(rock()));
    public static final Block field_150355_j = reg("water", new FlowingFluidBlock(Fluids.field_204546_a, Properties.func_200945_a(Material.WATER)));
    public static final Block field_150353_l = reg("lava", new FlowingFluidBlock(Fluids.LAVA, Properties.func_200945_a(Material.LAVA).func_235838_a_(s -> 15)));
    public static final Block field_150354_m = reg("sand", new Block(rock()));
    public static final Block field_150351_n = reg("gravel", new Block(rock()));
    /**
     * Plain blocks with no properties: oak_log has no axis and oak_leaves no distance or
     * persistent, so setting those properties throws here.
     */
    public static final Block field_196617_K = reg("oak_log", new Block(Properties.func_200945_a(Material.WOOD)));
    public static final Block field_196642_W = reg("oak_leaves", new Block(Properties.func_200945_a(Material.field_151592_s).func_226896_b_()));
    public static final Block field_150359_w = reg("glass", new Block(Properties.func_200945_a(Material.field_151592_s).func_226896_b_()));
    public static final Block field_150322_A = reg("sandstone", new Block(rock()));
    public static final Block field_196585_ak = reg("cut_sandstone", new Block(rock()));
    public static final Block field_196556_aL = reg("white_wool", new Block(rock()));
    public static final Block field_150340_R = reg("gold_block", new Block(rock()));
    public static final Block field_196579_bG = reg("smooth_stone", new Block(rock()));
    public static final Block field_196581_bI = reg("smooth_quartz", new Block(rock()));
    public static final Block field_150341_Y = reg("mossy_cobblestone", new Block(rock()));
    public static final Block field_150343_Z = reg("obsidian", new Block(rock()));
    public static final Block field_150480_ab = reg("fire", new Block(Properties.func_200945_a(Material.FIRE).func_235838_a_(s -> 15)));
    public static final Block field_150474_ac = reg("spawner", new Block(rock().func_226896_b_().tileEntity(MobSpawnerTileEntity::new)));
    /**
     * The vanilla chest has facing, type and waterlogged properties; this one has none, only its
     * tile entity.
     */
    public static final Block field_150486_ae = reg("chest", new Block(Properties.func_200945_a(Material.WOOD).partial().tileEntity(LockableLootTileEntity::new)));
    public static final Block field_222384_bX = reg("oak_sign", new Block(Properties.func_200945_a(Material.WOOD).func_200942_a().tileEntity(SignTileEntity::new)));
    public static final Block field_150468_ap = reg("ladder", new LadderBlock(Properties.func_200945_a(Material.MISCELLANEOUS).partial()));
    public static final Block field_150434_aF = reg("cactus", new Block(rock().partial()));
    public static final Block field_180407_aO = reg("oak_fence", new Block(rock().partial()));
    public static final Block field_150424_aL = reg("netherrack", new Block(rock()));
    public static final Block field_150426_aN = reg("glowstone", new Block(Properties.func_200945_a(Material.field_151592_s).func_235838_a_(s -> 15)));
    public static final Block field_150427_aO = reg("nether_portal", new Block(Properties.func_200945_a(Material.PORTAL).func_200942_a().func_235838_a_(s -> 11)));
    public static final Block field_196696_di = reg("stone_bricks", new Block(rock()));
    public static final Block field_196702_dl = reg("chiseled_stone_bricks", new Block(rock()));
    public static final Block field_150411_aY = reg("iron_bars", new Block(rock().partial()));
    public static final Block field_196653_dH = reg("nether_bricks", new Block(rock()));
    public static final Block field_150386_bk = reg("nether_brick_fence", new Block(rock().partial()));
    /**
     * Light 11 here, while the vanilla end portal gives 15.
     */
    public static final Block field_150384_bq = reg("end_portal", new Block(Properties.func_200945_a(Material.PORTAL).func_200942_a().func_235838_a_(s -> 11)));
    public static final Block field_150378_br = reg("end_portal_frame", new EndPortalFrameBlock(rock().partial()));
    public static final Block field_150377_bs = reg("end_stone", new Block(rock()));
    public static final Block field_150463_bK = reg("cobblestone_wall", new Block(rock().partial()));
    public static final Block field_150447_bR = reg("trapped_chest", new Block(Properties.func_200945_a(Material.WOOD).partial().tileEntity(LockableLootTileEntity::new)));
    public static final Block field_150371_ca = reg("quartz_block", new Block(rock()));
    public static final Block field_196770_fj = reg("quartz_pillar", new Block(rock()));
    public static final Block field_196772_fk = reg("chiseled_quartz_block", new Block(rock()));
    public static final Block field_180397_cI = reg("prismarine", new Block(rock()));
    public static final Block field_196779_gQ = reg("prismarine_bricks", new Block(rock()));
    public static final Block field_196781_gR = reg("dark_prismarine", new Block(rock()));
    public static final Block field_180398_cJ = reg("sea_lantern", new Block(Properties.func_200945_a(Material.field_151592_s).func_235838_a_(s -> 15)));
    public static final Block field_196807_gj = reg("white_stained_glass", new Block(Properties.func_200945_a(Material.field_151592_s).func_226896_b_()));
    public static final Block field_185767_cT = reg("purpur_block", new Block(rock()));
    public static final Block field_185768_cU = reg("purpur_pillar", new Block(rock()));
    public static final Block field_196806_hJ = reg("end_stone_bricks", new Block(rock()));
    public static final Block field_185779_df = reg("structure_block", new Block(rock()));
    public static final Block field_189881_dj = reg("structure_void", new Block(Properties.func_200945_a(Material.MISCELLANEOUS).func_200942_a()));
    /**
     * No light here; the vanilla magma block gives 3.
     */
    public static final Block field_196814_hQ = reg("magma_block", new Block(rock()));
    public static final Block field_196817_hS = reg("red_nether_bricks", new Block(rock()));
    public static final Block field_196604_cC = reg("snow_block", new Block(rock()));
    public static final Block field_222413_lB = reg("stone_brick_wall", new Block(rock().partial()));
    public static final Block field_222460_lx = reg("prismarine_wall", new Block(rock().partial()));
    /**
     * Always 15 and without a lit property; a vanilla campfire gives 15 only while lit.
     */
    public static final Block field_222433_lV = reg("campfire", new Block(Properties.func_200945_a(Material.WOOD).partial().func_235838_a_(s -> 15)));
    public static final Block field_222434_lW = reg("sweet_berry_bush", new Block(Properties.func_200945_a(Material.PLANTS).func_200942_a()));
    public static final Block field_226904_lY_ = reg("jigsaw", new Block(rock()));
    public static final Block field_235335_bO_ = reg("soul_fire", new Block(Properties.func_200945_a(Material.FIRE).func_235838_a_(s -> 15)));
    public static final Block field_235337_cO_ = reg("basalt", new Block(rock()));
    /**
     * Always 15 here; a vanilla soul campfire gives 10 and only while lit.
     */
    public static final Block field_235367_mf_ = reg("soul_campfire", new Block(Properties.func_200945_a(Material.WOOD).partial().func_235838_a_(s -> 15)));
    public static final Block field_235406_np_ = reg("blackstone", new Block(rock()));
    public static final Block field_235411_nu_ = reg("polished_blackstone_bricks", new Block(rock()));

    private Blocks() {}

    private static Properties rock() {
        return Properties.func_200945_a(Material.ROCK);
    }

    private static Block reg(String name, Block block) {
        return register(block.setRegistryName(new ResourceLocation("minecraft", name)));
    }

    private static Block register(Block block) {
        BY_NAME.put(block.getRegistryName(), block);
        return block;
    }

    /** The block with this name; unknown minecraft names get a plain solid block; other names come from ForgeRegistries.BLOCKS. */
    public static Block byName(ResourceLocation id) {
        Block block = BY_NAME.get(id);
        if (block != null) return block;
        if (!"minecraft".equals(id.func_110624_b())) return ForgeRegistries.BLOCKS.getValue(id);
        // Vanilla has no such fallback; an unknown name there does not create a new solid block.
        return BY_NAME.computeIfAbsent(id, key -> new Block(rock()).setRegistryName(key));
    }

    public static Collection<Block> all() {
        return new ArrayList<>(BY_NAME.values());
    }
}
