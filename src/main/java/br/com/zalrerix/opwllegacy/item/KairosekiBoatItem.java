/*
 * Places a boat that carries a persistent coating mark, and lets other code ask whether a boat
 * entity has that mark. Right-clicking runs a fixed sequence of checks: a server-side world check,
 * a ray trace that also hits fluids, a test that no collidable entity surrounds the player's eyes,
 * and a collision check at the hit point. Only on the server are the coating keys written before
 * the boat is added to the world. isProtected reads those same two keys back, so the key names and
 * the version value 1 must stay in step between the two methods.
 */
package br.com.zalrerix.opwllegacy.item;

import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.BoatItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.Stats;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EntityPredicates;
import net.minecraft.util.Hand;
import net.minecraft.util.math.RayTraceContext;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;

public final class KairosekiBoatItem extends BoatItem {
    private static final String COATED = "opwllegacyKairosekiBoat";
    private static final String VERSION = "opwllegacyKairosekiVersion";
    /**
     * Keeps only entities that are not spectators and can be collided with; these are the entities
     * that can block placement by enclosing the player's eyes.
     */
    private static final Predicate<Entity> PICKABLE = EntityPredicates.field_180132_d
            .and(Entity::func_70067_L);

    public KairosekiBoatItem(Item.Properties properties) {
        super(BoatEntity.Type.OAK, properties);
    }

    /**
     * True only for boat entities whose coating flag is set and whose version is exactly 1, or
     * that the compat layer reports as natively coated. For example, a boat tagged with version 2
     * is not protected unless the compat check says so.
     */
    public static boolean isProtected(Entity entity) {
        return entity instanceof BoatEntity
                && (entity.getPersistentData().func_74767_n(COATED)
                && entity.getPersistentData().func_74762_e(VERSION) == 1
                || MineMineNoMiCompat.nativeCoatedBoat(entity));
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true;
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> lines,
            ITooltipFlag flags) {
        lines.add(new TranslationTextComponent("item.opwllegacy.kairoseki_boat.description")
                .func_240699_a_(TextFormatting.AQUA));
        lines.add(new TranslationTextComponent("item.opwllegacy.kairoseki_boat.adaptation")
                .func_240699_a_(TextFormatting.GRAY));
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The world check runs only on the server; the client skips it and goes on through the
        // placement checks, but it never spawns a boat because spawning is also server-only.
        if (!world.field_72995_K && !LayerWorlds.isLegacy(world)) {
            player.func_146105_b(new TranslationTextComponent("message.opwllegacy.boat.wrong_world"), true);
            return ActionResult.func_226251_d_(stack);
        }
        RayTraceResult hit = func_219968_a(world, player, RayTraceContext.FluidMode.ANY);
        if (hit.func_216346_c() == RayTraceResult.Type.MISS) {
            return ActionResult.func_226250_c_(stack);
        }
        Vector3d look = player.func_70676_i(1);
        // Searches a box around the player, stretched 5 blocks along the look vector and grown by
        // 1. If the player's eyes lie inside any found entity's box, widened by its collision
        // border, the use is passed without placing.
        for (Entity entity : world.func_175674_a(player,
                player.func_174813_aQ().func_216361_a(look.func_186678_a(5)).func_186662_g(1), PICKABLE)) {
            if (entity.func_174813_aQ().func_186662_g(entity.func_70111_Y())
                    .func_72318_a(player.func_174824_e(1))) {
                return ActionResult.func_226250_c_(stack);
            }
        }
        if (hit.func_216346_c() != RayTraceResult.Type.BLOCK) {
            return ActionResult.func_226250_c_(stack);
        }
        BoatEntity boat = new BoatEntity(world, hit.func_216347_e().field_72450_a,
                hit.func_216347_e().field_72448_b, hit.func_216347_e().field_72449_c);
        boat.func_184458_a(BoatEntity.Type.OAK);
        boat.field_70177_z = player.field_70177_z;
        // Shrinking the boat's box by 0.1 lets a boat resting flush against blocks still pass the
        // collision test.
        if (!world.func_226665_a__(boat, boat.func_174813_aQ().func_186662_g(-0.1))) {
            return ActionResult.func_226251_d_(stack);
        }
        if (!world.field_72995_K) {
            // The keys are written before the entity is added, so the boat is already marked when
            // it enters the world; a failed spawn returns fail without using up the item.
            boat.getPersistentData().func_74757_a(COATED, true);
            boat.getPersistentData().func_74768_a(VERSION, 1);
            if (!world.func_217376_c(boat)) {
                return ActionResult.func_226251_d_(stack);
            }
            // Creative players keep the item.
            if (!player.field_71075_bZ.field_75098_d) {
                stack.func_190918_g(1);
            }
        }
        player.func_71029_a(Stats.field_75929_E.func_199076_b(this));
        return ActionResult.func_233538_a_(stack, world.func_201670_d());
    }
}
