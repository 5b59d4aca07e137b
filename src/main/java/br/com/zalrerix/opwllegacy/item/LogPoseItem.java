/*
 * Makes an item that, when used, opens a navigation screen through the log pose network, and
 * stores a chosen island target in the stack's NBT under a single compound. setNavigationTarget
 * writes or clears that compound and reports whether the stack changed. The static readers pull
 * individual fields back out with defaults, and the tooltip shows the stored name and layer. Use
 * is refused outside a legacy world or outside the four navigation dimensions, and layerLabel maps
 * those same four dimension ids to translated names.
 */
package br.com.zalrerix.opwllegacy.item;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.event.LegacyEvents;
import br.com.zalrerix.opwllegacy.logpose.LogPoseNetwork;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

public final class LogPoseItem extends Item {
    /**
     * All target fields live in one compound under this key, so clearing the target removes them
     * together.
     */
    private static final String NAVIGATION_TAG = "OmpWorldNavigation";
    private static final String TARGET_ID_TAG = "Island", TARGET_NAME_TAG = "Name", TARGET_X_TAG = "X", TARGET_Z_TAG = "Z",
            WORLD_RADIUS_TAG = "WorldRadius", WORLD_HALF_HEIGHT_TAG = "WorldHalfHeight", WRAPPING_TAG = "BorderWrapping",
            DIMENSION_TAG = "TargetDimension";

    public LogPoseItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World level, PlayerEntity player, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (!level.field_72995_K) {
            // Both checks run only on the server; the client skips them and always reaches the
            // sided success result at the end.
            if (!LegacyEvents.isLegacyWorld(level) || !isNavigationDimension(level)) {
                player.func_146105_b(new TranslationTextComponent("message.opwllegacy.log_pose.wrong_world"), true);
                return ActionResult.func_226251_d_(stack);
            }
            // Opening needs a server player; any other player type gets the sided result with
            // nothing opened.
            if (player instanceof ServerPlayerEntity) {
                LogPoseNetwork.open((ServerPlayerEntity) player);
            }
        }
        return ActionResult.func_233538_a_(stack, level.func_201670_d());
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true;
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World level, List<ITextComponent> tooltip, ITooltipFlag flag) {
        tooltip.add(new TranslationTextComponent("item.opwllegacy.log_pose.bound").func_240699_a_(TextFormatting.DARK_AQUA));
        tooltip.add(new TranslationTextComponent("item.opwllegacy.log_pose.use").func_240699_a_(TextFormatting.GRAY));
        // A missing name reads as an empty string, so a stack with no target, or with a name of
        // only spaces, shows just the two fixed lines.
        String targetName = targetName(stack);
        if (!targetName.trim().isEmpty()) {
            tooltip.add(new TranslationTextComponent("item.opwllegacy.log_pose.destination", targetName)
                    .func_240699_a_(TextFormatting.AQUA));
            tooltip.add(new TranslationTextComponent("item.opwllegacy.log_pose.layer", layerLabel(targetDimension(stack)))
                    .func_240699_a_(TextFormatting.GRAY));
        }
    }

    /**
     * The shorter overloads default border wrapping to the active world options and the dimension
     * to the overworld, then delegate.
     */
    public static boolean setNavigationTarget(ItemStack stack, @Nullable IslandDefinition destination, int worldRadius,
            int worldHalfHeight) {
        return setNavigationTarget(stack, destination, worldRadius, worldHalfHeight,
                WorldOptions.active().borderWrapping());
    }

    public static boolean setNavigationTarget(ItemStack stack, @Nullable IslandDefinition destination, int worldRadius,
            int worldHalfHeight, boolean borderWrapping) {
        return setNavigationTarget(stack, destination, worldRadius, worldHalfHeight, borderWrapping, "minecraft:overworld");
    }

    public static boolean setNavigationTarget(ItemStack stack, @Nullable IslandDefinition destination, int worldRadius,
            int worldHalfHeight, boolean borderWrapping, String dimensionId) {
        // A null or blank dimension id is stored as the overworld.
        String dimension = dimensionId == null || dimensionId.trim().isEmpty() ? "minecraft:overworld" : dimensionId;
        CompoundNBT root = stack.func_77978_p();
        // When the root exists but has no navigation compound, the lookup yields an empty compound
        // whose ints read 0. The radius is compared after clamping to at least 1, so that empty
        // compound never matches and the full tag is written.
        CompoundNBT current = root == null ? null : root.func_74775_l(NAVIGATION_TAG);
        // A null destination clears the target. It returns true only if a navigation compound was
        // present, and drops the whole tag when nothing else is left on the stack.
        if (destination == null) {
            if (root != null && root.func_150297_b(NAVIGATION_TAG, Constants.NBT.TAG_COMPOUND)) {
                root.func_82580_o(NAVIGATION_TAG);
                if (root.isEmpty()) stack.func_77982_d(null);
                return true;
            }
            return false;
        }
        // Rewrites the tag when a field differs, when the dimension is not a string tag,
        // or when the wrapping key is missing. So an incomplete tag is always completed.
        if (current != null && destination.getId().equals(current.func_74779_i(TARGET_ID_TAG))
                && destination.getName().equals(current.func_74779_i(TARGET_NAME_TAG))
                && destination.getCenterX() == current.func_74762_e(TARGET_X_TAG)
                && destination.getCenterZ() == current.func_74762_e(TARGET_Z_TAG)
                && Math.max(1, worldRadius) == current.func_74762_e(WORLD_RADIUS_TAG)
                && Math.max(1, worldHalfHeight) == current.func_74762_e(WORLD_HALF_HEIGHT_TAG)
                && current.func_150297_b(DIMENSION_TAG, Constants.NBT.TAG_STRING)
                && dimension.equals(current.func_74779_i(DIMENSION_TAG))
                && current.func_74764_b(WRAPPING_TAG)
                && borderWrapping == current.func_74767_n(WRAPPING_TAG)) {
            return false;
        }
        // A fresh compound replaces the old one whole, so any keys other than these eight are
        // dropped on each rewrite.
        CompoundNBT navigation = new CompoundNBT();
        navigation.func_74778_a(TARGET_ID_TAG, destination.getId());
        navigation.func_74778_a(TARGET_NAME_TAG, destination.getName());
        navigation.func_74768_a(TARGET_X_TAG, destination.getCenterX());
        navigation.func_74768_a(TARGET_Z_TAG, destination.getCenterZ());
        // Radius and half height are clamped to at least 1 both here and in the comparison above.
        // So two calls with radius 0 store 1 the first time, and the second call returns false.
        navigation.func_74768_a(WORLD_RADIUS_TAG, Math.max(1, worldRadius));
        navigation.func_74768_a(WORLD_HALF_HEIGHT_TAG, Math.max(1, worldHalfHeight));
        navigation.func_74757_a(WRAPPING_TAG, borderWrapping);
        navigation.func_74778_a(DIMENSION_TAG, dimension);
        // Creates the root tag if the stack had none.
        stack.func_196082_o().func_218657_a(NAVIGATION_TAG, navigation);
        return true;
    }

    public static boolean hasNavigationTarget(ItemStack stack) {
        CompoundNBT root = stack.func_77978_p();
        // A target exists only when X, Z, radius
        // and half height are all ints. Id, name and dimension may be absent.
        return root != null && root.func_150297_b(NAVIGATION_TAG, Constants.NBT.TAG_COMPOUND)
                && root.func_74775_l(NAVIGATION_TAG).func_150297_b(TARGET_X_TAG, Constants.NBT.TAG_INT)
                && root.func_74775_l(NAVIGATION_TAG).func_150297_b(TARGET_Z_TAG, Constants.NBT.TAG_INT)
                && root.func_74775_l(NAVIGATION_TAG).func_150297_b(WORLD_RADIUS_TAG, Constants.NBT.TAG_INT)
                && root.func_74775_l(NAVIGATION_TAG).func_150297_b(WORLD_HALF_HEIGHT_TAG, Constants.NBT.TAG_INT);
    }

    /**
     * X and Z read as 0 when absent, so only hasNavigationTarget tells a stored 0 from a missing
     * one. Radius and half height read as at least 1; for example, a stored -5 reads as 1.
     */
    public static int targetX(ItemStack stack) { return navigationTag(stack).func_74762_e(TARGET_X_TAG); }
    public static int targetZ(ItemStack stack) { return navigationTag(stack).func_74762_e(TARGET_Z_TAG); }
    public static int targetWorldRadius(ItemStack stack) { return Math.max(1, navigationTag(stack).func_74762_e(WORLD_RADIUS_TAG)); }
    public static int targetWorldHalfHeight(ItemStack stack) { return Math.max(1, navigationTag(stack).func_74762_e(WORLD_HALF_HEIGHT_TAG)); }
    /**
     * An absent wrapping key reads as true, while setNavigationTarget always writes the key; a tag
     * lacking it therefore wraps until it is rewritten.
     */
    public static boolean targetBorderWrapping(ItemStack stack) {
        CompoundNBT tag = navigationTag(stack);
        return !tag.func_74764_b(WRAPPING_TAG) || tag.func_74767_n(WRAPPING_TAG);
    }
    public static String targetId(ItemStack stack) { return navigationTag(stack).func_74779_i(TARGET_ID_TAG); }
    /**
     * A blank or missing dimension falls back to the overworld, the same default used when
     * writing.
     */
    public static String targetDimension(ItemStack stack) {
        String dimension = navigationTag(stack).func_74779_i(DIMENSION_TAG);
        return dimension.trim().isEmpty() ? "minecraft:overworld" : dimension;
    }
    /**
     * Compares the full namespaced id of the world's dimension against the four layers that
     * layerLabel also knows.
     */
    public static boolean isNavigationDimension(World world) {
        String id = world.func_234923_W_().func_240901_a_().toString();
        return "minecraft:overworld".equals(id) || "opwllegacy:deep_lower".equals(id)
                || "opwllegacy:deep_upper".equals(id) || "opwllegacy:sky".equals(id);
    }
    /**
     * Known layer ids become translation keys under screen.opwllegacy.log_pose.layer; for example,
     * opwllegacy:sky gives screen.opwllegacy.log_pose.layer.sky. Any other id is shown as its raw
     * text, untranslated.
     */
    public static ITextComponent layerLabel(String dimension) {
        String key;
        switch (dimension) {
            case "minecraft:overworld":
                key = "overworld";
                break;
            case "opwllegacy:deep_lower":
                key = "deep_lower";
                break;
            case "opwllegacy:deep_upper":
                key = "deep_upper";
                break;
            case "opwllegacy:sky":
                key = "sky";
                break;
            default:
                return new StringTextComponent(dimension);
        }
        return new TranslationTextComponent("screen.opwllegacy.log_pose.layer." + key);
    }
    private static String targetName(ItemStack stack) { return navigationTag(stack).func_74779_i(TARGET_NAME_TAG); }
    /**
     * Never returns null. With no root tag, or no navigation key, it hands back an empty compound
     * that is not attached to the stack, so reads get defaults and writes to it are lost.
     */
    private static CompoundNBT navigationTag(ItemStack stack) {
        CompoundNBT root = stack.func_77978_p();
        return root == null ? new CompoundNBT() : root.func_74775_l(NAVIGATION_TAG);
    }
}
