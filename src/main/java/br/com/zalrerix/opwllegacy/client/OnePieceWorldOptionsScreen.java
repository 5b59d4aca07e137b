/*
 * Lets the player edit the options of a One Piece world from the create-world flow and writes them
 * into the parent screen's generator settings. Every valid edit goes into a builder draft.
 * refreshValidation runs after each change and picks one error to show: the first field error,
 * then cross-field size checks, then travel-time order, then any failure from building the draft.
 * Raw text and toggle states are kept by key, so a full widget rebuild (preset change, reset)
 * shows the same inputs. Done is enabled only when no error remains. apply() checks the layout
 * again, swaps the generator for one carrying the options and returns to the parent.
 */
package br.com.zalrerix.opwllegacy.client;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.client.gui.LegacyGui;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.DialogTexts;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OnePieceWorldOptionsScreen extends LegacyGui.Screen
{
   private static final String KEY = "screen.opwllegacy.world_options.";
   private static final int VALID_COLOR = 0xE0E0E0;
   private static final int INVALID_COLOR = 0xFF5555;

   /**
    * Screen that is shown again on Done and on cancel, and whose generator settings apply()
    * replaces.
    */
   private final CreateWorldScreen parent;
   /**
    * Builder that receives each value that passes its field check; it is replaced only by
    * resetDefaults.
    */
   private WorldOptions.Builder draft;
   /**
    * Result of the last successful draft.build(); entries take their starting values from it, so a
    * rebuild reflects the latest valid state.
    */
   private WorldOptions lastValidOptions;
   /**
    * Layout version the draft carries. It is kept separately because validateDimensions applies
    * the minimum height only to version 1 and init compares it with lastValidOptions.
    */
   private int draftLayoutVersion;
   /**
    * Keep-inventory choice, held outside the widget so it survives a rebuild.
    */
   private String inventoryMode;
   /**
    * Raw text of each number field by key, invalid text included. The entry reads it back on
    * rebuild. For world_radius and world_half_height it holds the doubled full size, not the half
    * size.
    */
   private final Map<String, String> inputValues = new LinkedHashMap<>();
   private final Map<String, Boolean> toggleValues = new LinkedHashMap<>();
   /**
    * Field errors by key. Insertion order decides which error refreshValidation shows: the first
    * inserted one that is still present.
    */
   private final Map<String, ITextComponent> invalidFields = new LinkedHashMap<>();
   /**
    * Edit boxes of the current setup, ticked each update; cleared at the start of each setup.
    */
   private final List<LegacyGui.EditBox> inputs = new ArrayList<>();
   private OptionList list;
   private LegacyGui.Button doneButton;
   private LegacyGui.CycleButton<SizePreset> sizePresetButton;
   private ITextComponent validationError;
   /**
    * Options that WorldMapLayout.validate rejected in apply(), with the message. The error stays
    * up only while the draft still builds to equal options.
    */
   private WorldOptions rejectedLayout;
   private ITextComponent rejectedLayoutError;

   /**
    * Starts with no edits: the draft, the last valid options, the layout version and the inventory
    * mode all come from initial.
    */
   public OnePieceWorldOptionsScreen(CreateWorldScreen parent, WorldOptions initial)
   {
      super(text("title"));
      this.parent = parent;
      this.draft = initial.toBuilder();
      this.lastValidOptions = initial;
      this.draftLayoutVersion = initial.layoutVersion();
      this.inventoryMode = initial.keepInventoryMode();
   }

   /**
    * Builds all widgets, reading the edit caches first so that a rebuild keeps the user's input.
    * Entries validate as they are built, so refreshValidation runs before doneButton exists on the
    * first pass.
    */
   @Override
   protected void func_231160_c_()
   {
      this.inputs.clear();
      this.invalidFields.clear();
      this.list = new OptionList();
      this.func_230481_d_(this.list);

      // If the draft's layout version differs from the last built options, the options shown are
      // no longer the draft's layout, so the preset shows CUSTOM rather than being derived from
      // stale values.
      this.sizePresetButton = this.addRenderableWidget(LegacyGui.CycleButton
            .builder((SizePreset preset) -> preset.label())
            .withValues(SizePreset.values())
            .withInitialValue(this.draftLayoutVersion == this.lastValidOptions.layoutVersion()
                  ? sizePreset(this.lastValidOptions)
                  : SizePreset.CUSTOM)
            .create(this.field_230708_k_ / 2 - 155, 42, 310, 20,
                  text("size_preset"),
                  (button, value) -> this.applySizePreset(value)));
      this.sizePresetButton.setTooltip(LegacyGui.Tooltip.create(text("size_preset.tooltip")));

      this.addMapOptions();
      this.addNavigationOptions();
      this.addGameplayOptions();
      this.addQuestOptions();
      this.addConquestOptions();

      final int buttonWidth = 100;
      this.doneButton = this.addRenderableWidget(LegacyGui.Button
            .builder(DialogTexts.field_240632_c_, button -> this.apply())
            .bounds(this.field_230708_k_ / 2 - 155, this.field_230709_l_ - 28, buttonWidth, 20)
            .build());
      this.addRenderableWidget(LegacyGui.Button
            .builder(text("reset"), button -> this.resetDefaults())
            .bounds(this.field_230708_k_ / 2 - 50, this.field_230709_l_ - 28, buttonWidth, 20)
            .tooltip(LegacyGui.Tooltip.create(text("reset.tooltip")))
            .build());
      this.addRenderableWidget(LegacyGui.Button
            .builder(DialogTexts.field_240633_d_, button -> this.func_231175_as__())
            .bounds(this.field_230708_k_ / 2 + 55, this.field_230709_l_ - 28, buttonWidth, 20)
            .build());
      // The entries validated while doneButton still pointed at nothing or at the old button; this
      // call sets the new Done button's enabled state.
      this.refreshValidation();
   }

   private void addMapOptions()
   {
      this.list.addOption(new HeadingEntry("section.map"));
      // Radius and half-height are edited as full sizes in 32-block steps; see dimension().
      this.dimension("world_radius", this.lastValidOptions.worldRadius(), WorldOptions.MIN_WORLD_RADIUS, WorldOptions.MAX_WORLD_RADIUS,
            value -> this.draft.worldRadius(value));
      this.dimension("world_half_height", this.lastValidOptions.worldHalfHeight(), WorldOptions.MIN_WORLD_HALF_HEIGHT, WorldOptions.MAX_WORLD_HALF_HEIGHT,
            value -> this.draft.worldHalfHeight(value));
      // Corner radius goes through integer(), so its box shows the stored value as-is, not
      // doubled.
      this.integer("world_corner_radius", this.lastValidOptions.worldCornerRadius(), 0, 96_000,
            value -> this.draft.worldCornerRadius(value));
      this.integer("minor_island_count", this.lastValidOptions.minorIslandCount(), 0, WorldOptions.MAX_MINOR_ISLANDS,
            value -> this.draft.minorIslandCount(value));
      this.toggle("north_negative", this.lastValidOptions.northNegative(),
            value -> this.draft.northNegative(value));
      this.toggle("imported_islands", this.lastValidOptions.importedIslands(),
            value -> this.draft.importedIslands(value));
   }

   private void addNavigationOptions()
   {
      this.list.addOption(new HeadingEntry("section.navigation"));
      this.toggle("border_wrapping", this.lastValidOptions.borderWrapping(),
            value -> this.draft.borderWrapping(value));
      this.toggle("public_island_teleport", this.lastValidOptions.publicIslandTeleport(),
            value -> this.draft.publicIslandTeleport(value));
      this.toggle("fast_travel_enabled", this.lastValidOptions.fastTravelEnabled(),
            value -> this.draft.fastTravelEnabled(value));
      this.integer("fast_travel_blue_minutes", this.lastValidOptions.fastTravelBlueMinutes(), 15, 60,
            value -> this.draft.fastTravelBlueMinutes(value));
      this.integer("fast_travel_paradise_minutes", this.lastValidOptions.fastTravelParadiseMinutes(), 15, 60,
            value -> this.draft.fastTravelParadiseMinutes(value));
      this.integer("fast_travel_special_minutes", this.lastValidOptions.fastTravelSpecialMinutes(), 15, 60,
            value -> this.draft.fastTravelSpecialMinutes(value));
      this.integer("fast_travel_new_world_minutes", this.lastValidOptions.fastTravelNewWorldMinutes(), 15, 60,
            value -> this.draft.fastTravelNewWorldMinutes(value));
   }

   private void addGameplayOptions()
   {
      this.list.addOption(new HeadingEntry("section.gameplay"));
      this.toggle("hazards_enabled", this.lastValidOptions.hazardsEnabled(),
            value -> this.draft.hazardsEnabled(value));
      this.toggle("mmnm_rules", this.lastValidOptions.mmnmRules(),
            value -> this.draft.mmnmRules(value));
      this.toggle("fruit_lives_enabled", this.lastValidOptions.fruitLivesEnabled(),
            value -> this.draft.fruitLivesEnabled(value));
      // Keep-inventory has three values, so it gets its own entry instead of an on/off toggle.
      this.list.addOption(new InventoryEntry());
      this.toggle("patrol_spawns", this.lastValidOptions.patrolSpawns(),
            value -> this.draft.patrolSpawns(value));
      this.toggle("sea_king_spawns", this.lastValidOptions.seaKingSpawns(),
            value -> this.draft.seaKingSpawns(value));
   }

   private void addQuestOptions()
   {
      this.list.addOption(new HeadingEntry("section.quests"));
      this.toggle("quests_enabled", this.lastValidOptions.questsEnabled(),
            value -> this.draft.questsEnabled(value));
      this.integer("quest_count", this.lastValidOptions.questCount(), 1, 5,
            value -> this.draft.questCount(value));
      this.decimal("quest_reward_multiplier", this.lastValidOptions.questRewardMultiplier(), 0.0, 10.0,
            value -> this.draft.questRewardMultiplier(value));
   }

   private void addConquestOptions()
   {
      this.list.addOption(new HeadingEntry("section.conquest"));
      this.toggle("claim_mode", this.lastValidOptions.claimMode(),
            value -> this.draft.claimMode(value));
      this.integer("dominion_doriki", this.lastValidOptions.dominionDoriki(), 0, 100_000,
            value -> this.draft.dominionDoriki(value));
      this.decimal("first_claim_points", this.lastValidOptions.firstClaimPoints(), 1, 1_000_000,
            value -> this.draft.firstClaimPoints(value));
      this.decimal("conquest_minimum_points", this.lastValidOptions.conquestMinimumPoints(), 1, 1_000_000,
            value -> this.draft.conquestMinimumPoints(value));
      this.decimal("conquest_advantage", this.lastValidOptions.conquestAdvantage(), 1, 10,
            value -> this.draft.conquestAdvantage(value));
      this.integer("review_minutes", this.lastValidOptions.reviewMinutes(), 1, 1440,
            value -> this.draft.reviewMinutes(value));
      this.integer("weekly_decay_percent", this.lastValidOptions.weeklyDecayPercent(), 0, 100,
            value -> this.draft.weeklyDecayPercent(value));
      this.list.addOption(new HeadingEntry("section.scoring"));
      this.decimal("presence_points", this.lastValidOptions.presencePoints(), 0, 1_000_000,
            value -> this.draft.presencePoints(value));
      this.decimal("block_place_points", this.lastValidOptions.blockPlacePoints(), 0, 1_000_000,
            value -> this.draft.blockPlacePoints(value));
      this.decimal("monster_kill_points", this.lastValidOptions.monsterKillPoints(), 0, 1_000_000,
            value -> this.draft.monsterKillPoints(value));
      this.decimal("player_kill_points", this.lastValidOptions.playerKillPoints(), 0, 1_000_000,
            value -> this.draft.playerKillPoints(value));
      this.list.addOption(new HeadingEntry("section.protection"));
      this.integer("protection_radius", this.lastValidOptions.protectionRadius(), 4, 128,
            value -> this.draft.protectionRadius(value));
   }

   /**
    * NumberEntry parses integer text with Integer.parseInt, so the cast to int loses nothing.
    */
   private void integer(String key, int value, int min, int max, Consumer<Integer> setter)
   {
      this.list.addOption(new NumberEntry(key, value, min, max, true, 1, number -> setter.accept((int) number)));
   }

   /**
    * Shows and bounds the full size (half times two) and stores half of what is typed. For
    * example, a half size of 48000 shows 96000; typing 96032 passes the multiple-of-32 check and
    * stores 48016. Since every accepted value is a multiple of 32, the halving never truncates.
    */
   private void dimension(String key, int halfSize, int minHalfSize, int maxHalfSize,
         Consumer<Integer> setter)
   {
      this.list.addOption(new NumberEntry(key, halfSize * 2, minHalfSize * 2, maxHalfSize * 2,
            true, 32, number -> setter.accept((int) number / 2)));
   }

   /**
    * Decimal fields accept a comma as the decimal point and have no step.
    */
   private void decimal(String key, double value, double min, double max, DoubleConsumer setter)
   {
      this.list.addOption(new NumberEntry(key, value, min, max, false, 1, setter));
   }

   private void toggle(String key, boolean value, Consumer<Boolean> setter)
   {
      this.list.addOption(new ToggleEntry(key, value, setter));
   }

   /**
    * CUSTOM keeps the current dimensions and only moves the draft to the default layout version.
    * The other presets copy all layout fields from their option set.
    */
   private void applySizePreset(SizePreset preset)
   {
      if (preset == SizePreset.CUSTOM)
      {
         this.draftLayoutVersion = WorldOptions.defaults().layoutVersion();
         this.draft.layoutVersion(this.draftLayoutVersion);
         this.refreshValidation();
         return;
      }

      WorldOptions chosen = preset == SizePreset.RECOMMENDED
            ? WorldOptions.defaults()
            : WorldOptions.legacyDefaults();
      this.draftLayoutVersion = chosen.layoutVersion();

      this.draft
            .layoutVersion(chosen.layoutVersion())
            .worldRadius(chosen.worldRadius())
            .worldHalfHeight(chosen.worldHalfHeight())
            .worldCornerRadius(chosen.worldCornerRadius())
            .northNegative(chosen.northNegative())
            .minorIslandCount(chosen.minorIslandCount());

      // The caches must hold the preset values before the rebuild, because entries prefer cached
      // text over their starting value. Radius and half-height are doubled to match the full-size
      // boxes.
      this.toggleValues.put("north_negative", chosen.northNegative());
      this.inputValues.put("minor_island_count", Integer.toString(chosen.minorIslandCount()));
      this.inputValues.put("world_radius", Integer.toString(chosen.worldRadius() * 2));
      this.inputValues.put("world_half_height", Integer.toString(chosen.worldHalfHeight() * 2));
      this.inputValues.put("world_corner_radius", Integer.toString(chosen.worldCornerRadius()));
      this.refreshValidation();

      // Recreate the widgets so the edit boxes show the preset values.
      this.rebuild(0.0D);
   }

   /**
    * Clears every cache and stored error so the rebuilt entries start from the defaults alone.
    */
   private void resetDefaults()
   {
      this.lastValidOptions = WorldOptions.defaults();
      this.draft = this.lastValidOptions.toBuilder();
      this.draftLayoutVersion = this.lastValidOptions.layoutVersion();
      this.inventoryMode = this.lastValidOptions.keepInventoryMode();
      this.inputValues.clear();
      this.toggleValues.clear();
      this.invalidFields.clear();
      this.validationError = null;
      this.rejectedLayout = null;
      this.rejectedLayoutError = null;
      this.rebuild(0.0D);
   }

   /**
    * Rebuilding reruns the setup, which creates a fresh list, so the scroll amount is applied to
    * the new list afterwards.
    */
   private void rebuild(double scroll)
   {
      this.func_231035_a_(null);
      this.clearWidgets();
      this.func_231160_c_();
      this.list.func_230932_a_(scroll);
   }

   /**
    * Only the first error found is kept, in this order: field errors, dimensions, travel order,
    * builder failure. Later checks run only while no error is set, so a cross-field message never
    * hides a bad single field.
    */
   private void refreshValidation()
   {
      this.validationError = this.invalidFields.isEmpty()
            ? null
            : this.invalidFields.values().iterator().next();
      if (this.validationError == null)
      {
         this.validationError = this.validateDimensions();
      }
      if (this.validationError == null)
      {
         this.validationError = this.validateTravelTimes();
      }
      if (this.validationError == null)
      {
         try
         {
            // lastValidOptions changes only when build succeeds; if build throws, the previous
            // valid options remain.
            this.lastValidOptions = this.draft.build();
            // Keep the last rejection visible only while the options still match the rejected ones.
            if (this.lastValidOptions.equals(this.rejectedLayout))
            {
               this.validationError = this.rejectedLayoutError;
            }
            else
            {
               this.rejectedLayout = null;
               this.rejectedLayoutError = null;
            }
         }
         catch (IllegalArgumentException exception)
         {
            this.validationError = text("error.layout", exception.getMessage());
         }
      }
      // Both buttons can still be null during the first setup, because entries call this method
      // while they are being built.
      if (this.doneButton != null)
      {
         this.doneButton.field_230693_o_ = this.validationError == null;
      }
      // When the draft is valid, the preset label follows the layout, so typing the default sizes
      // by hand switches it back to RECOMMENDED.
      if (this.sizePresetButton != null && this.validationError == null)
      {
         this.sizePresetButton.setValue(sizePreset(this.lastValidOptions));
      }
   }

   /**
    * Requires the four fast-travel times to be non-decreasing in this order. For example, 20, 30,
    * 25, 40 fails at the third value, because 25 is less than 30.
    */
   private ITextComponent validateTravelTimes()
   {
      String[] fields = {
            "fast_travel_blue_minutes",
            "fast_travel_paradise_minutes",
            "fast_travel_special_minutes",
            "fast_travel_new_world_minutes"
      };

      // During the first setup, later entries have not yet stored their text, and get would return
      // null.
      if (!this.inputValues.keySet().containsAll(Arrays.asList(fields)))
      {
         return null;
      }

      try
      {
         int previous = Integer.parseInt(this.inputValues.get(fields[0]).trim());
         for (int i = 1; i < fields.length; i++)
         {
            int current = Integer.parseInt(this.inputValues.get(fields[i]).trim());
            if (current < previous)
            {
               return text("error.travel_order");
            }
            previous = current;
         }
      }
      catch (NumberFormatException ignored)
      {
         // Individual editors already report their own numeric bounds.
      }

      return null;
   }

   /**
    * Works on the raw full sizes in inputValues. For example, width 64000, height 32000 and corner
    * 16001 fail, because the corner may be at most min(64000, 32000) / 2 = 16000.
    */
   private ITextComponent validateDimensions()
   {
      if (!this.inputValues.keySet().containsAll(Arrays.asList(
            "world_radius", "world_half_height", "world_corner_radius")))
      {
         return null;
      }
      try
      {
         int fullWidth = Integer.parseInt(this.inputValues.get("world_radius").trim());
         int fullHeight = Integer.parseInt(this.inputValues.get("world_half_height").trim());
         int corner = Integer.parseInt(this.inputValues.get("world_corner_radius").trim());
         // NumberEntry already flags misaligned sizes, but the check is repeated here on the
         // cached text.
         if (fullWidth % 32 != 0
               || fullHeight % 32 != 0)
         {
            return text("error.chunk_alignment");
         }
         if (fullHeight > fullWidth)
         {
            return text("error.height_exceeds_width");
         }
         if (corner > Math.min(fullWidth, fullHeight) / 2)
         {
            return text("error.corner");
         }
         // Layout version 1 also needs a full height of at least 96000.
         if (this.draftLayoutVersion == 1 && fullHeight < 96_000)
         {
            return text("error.historical_height");
         }
         return null;
      }
      catch (NumberFormatException ignored)
      {
         // The individual entry already reports a specific field error.
      }
      return null;
   }

   /**
    * Validates again, then checks the layout with WorldMapLayout before writing anything to the
    * parent. On any failure the screen stays open and Done is disabled directly, because
    * refreshValidation is not run on those paths.
    */
   private void apply()
   {
      this.refreshValidation();
      if (this.validationError != null)
      {
         return;
      }

      WorldOptions chosen = this.lastValidOptions;
      // Reads the parent's current generator settings; the options only apply if the generator
      // there is the One Piece generator.
      DimensionGeneratorSettings current = this.parent.field_238934_c_
            .func_239054_a_(this.parent.field_146337_w);
      if (!(current.func_236225_f_() instanceof OnePieceChunkGenerator))
      {
         this.validationError = text("error.preset");
         this.doneButton.field_230693_o_ = false;
         return;
      }

      try
      {
         // May throw for a layout that passed the builder. The catch below also covers any
         // IllegalArgumentException from building the replacement settings.
         WorldMapLayout.validate(chosen);
         OnePieceChunkGenerator generator = (OnePieceChunkGenerator) current.func_236225_f_();
         // The new settings keep the first three values of the current ones. Only the generator
         // becomes generator.withOptions(chosen).
         this.parent.field_238934_c_.func_239043_a_(
               new DimensionGeneratorSettings(
                     current.func_236221_b_(),
                     current.func_236222_c_(),
                     current.func_236223_d_(),
                     DimensionGeneratorSettings.func_242749_a(
                           this.parent.field_238934_c_.func_239055_b_()
                                 .func_243612_b(Registry.field_239698_ad_),
                           current.func_236224_e_(),
                           generator.withOptions(chosen))));
      }
      catch (IllegalArgumentException exception)
      {
         // Remembering the rejected options keeps this message visible through later refreshes
         // until the draft changes.
         this.rejectedLayout = chosen;
         this.rejectedLayoutError = text("error.layout", exception.getMessage());
         this.validationError = this.rejectedLayoutError;
         this.doneButton.field_230693_o_ = false;
         return;
      }
      this.field_230706_i_.func_147108_a(this.parent);
   }

   /**
    * Returns to the parent without applying, so the draft is discarded.
    */
   @Override
   public void func_231175_as__()
   {
      this.field_230706_i_.func_147108_a(this.parent);
   }

   /**
    * Forwards the screen's update to each edit box of the current setup.
    */
   @Override
   public void func_231023_e_()
   {
      this.inputs.forEach(TextFieldWidget::func_146178_a);
   }

   /**
    * The scroll is read before the parent call, which can rebuild the list, and written to
    * this.list afterwards. The null check covers a resize before the first setup.
    */
   @Override
   public void func_231152_a_(Minecraft minecraft, int width, int height)
   {
      double scroll = this.list == null ? 0.0D : this.list.func_230966_l_();
      super.func_231152_a_(minecraft, width, height);
      this.list.func_230932_a_(scroll);
   }

   @Override
   public void render(LegacyGui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
   {
      this.renderBackground(graphics);
      this.list.render(graphics, mouseX, mouseY, partialTick);
      graphics.drawCenteredString(this.field_230712_o_, this.field_230704_d_,
            this.field_230708_k_ / 2, 10, 0xFFFFFF);
      graphics.drawCenteredString(this.field_230712_o_, text("subtitle"),
            this.field_230708_k_ / 2, 25, 0xB8C6D5);

      // Shows at most two wrapped error lines above the buttons. Hovering the band from height-57
      // to height-30 shows the full message as a tooltip.
      if (this.validationError != null)
      {
         List<IReorderingProcessor> lines = this.field_230712_o_.func_238425_b_(
               this.validationError, Math.max(100, this.field_230708_k_ - 24));
         for (int index = 0; index < Math.min(2, lines.size()); index++)
         {
            graphics.drawCenteredString(this.field_230712_o_, lines.get(index),
                  this.field_230708_k_ / 2, this.field_230709_l_ - 54 + index * 10, INVALID_COLOR);
         }
         if (mouseY >= this.field_230709_l_ - 57 && mouseY < this.field_230709_l_ - 30)
         {
            this.setTooltipForNextRenderPass(
                  this.field_230712_o_.func_238425_b_(this.validationError,
                        Math.min(360, this.field_230708_k_ - 24)));
         }
      }
      else
      {
         // With no error, shows the world size as full extents, that is, radius and half-height
         // each doubled.
         graphics.drawCenteredString(this.field_230712_o_,
               text("world_size", this.lastValidOptions.worldRadius() * 2,
                     this.lastValidOptions.worldHalfHeight() * 2),
               this.field_230708_k_ / 2, this.field_230709_l_ - 46, 0xB8C6D5);
      }
      super.render(graphics, mouseX, mouseY, partialTick);
   }

   private static ITextComponent text(String key, Object... arguments)
   {
      return new TranslationTextComponent(KEY + key, arguments);
   }

   /**
    * Formats bounds and values without trailing zeros or exponent: 1.50 gives "1.5" and 100.0
    * gives "100". toPlainString is used because stripTrailingZeros alone would print 100 as 1E+2.
    */
   private static String number(double value)
   {
      return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
   }

   /**
    * Cycle values for the size preset button. CUSTOM means the layout matches neither preset
    * option set.
    */
   private enum SizePreset
   {
      RECOMMENDED("preset.recommended"),
      HISTORICAL("preset.historical"),
      CUSTOM("preset.custom");

      private final String labelKey;

      SizePreset(String labelKey)
      {
         this.labelKey = labelKey;
      }

      private ITextComponent label()
      {
         return text(this.labelKey);
      }
   }

   /**
    * RECOMMENDED is checked first, so it wins if both preset option sets have the same layout.
    */
   private static SizePreset sizePreset(WorldOptions options)
   {
      if (sameLayout(options, WorldOptions.defaults()))
      {
         return SizePreset.RECOMMENDED;
      }
      if (sameLayout(options, WorldOptions.legacyDefaults()))
      {
         return SizePreset.HISTORICAL;
      }
      return SizePreset.CUSTOM;
   }

   /**
    * Compares only the fields that applySizePreset copies and the preset decides, except
    * minorIslandCount, which is copied but ignored here.
    */
   private static boolean sameLayout(WorldOptions left, WorldOptions right)
   {
      return left.layoutVersion() == right.layoutVersion()
            && left.worldRadius() == right.worldRadius()
            && left.worldHalfHeight() == right.worldHalfHeight()
            && left.worldCornerRadius() == right.worldCornerRadius()
            && left.northNegative() == right.northNegative();
   }

   /**
    * Scrolling list holding one row per option, with each row's control placed at the right edge
    * of the row.
    */
   private final class OptionList extends LegacyGui.ContainerObjectSelectionList<OptionEntry>
   {
      private OptionList()
      {
         super(OnePieceWorldOptionsScreen.this.field_230706_i_,
               OnePieceWorldOptionsScreen.this.field_230708_k_,
               OnePieceWorldOptionsScreen.this.field_230709_l_,
               68,
               OnePieceWorldOptionsScreen.this.field_230709_l_ - 62,
               30);
      }

      private void addOption(OptionEntry entry)
      {
         this.func_230513_b_(entry);
      }

      /**
       * Row width is capped at 520 and otherwise leaves 22 pixels on each side of the screen.
       */
      @Override
      public int func_230949_c_()
      {
         return Math.min(520, OnePieceWorldOptionsScreen.this.field_230708_k_ - 44);
      }

      /**
       * Returns an x position five pixels to the right of the centred row's right edge.
       */
      @Override
      protected int func_230952_d_()
      {
         return OnePieceWorldOptionsScreen.this.field_230708_k_ / 2 + this.func_230949_c_() / 2 + 5;
      }

      /**
       * Any hovered entry, headings included, shows its tooltip, wrapped to at most 360 pixels.
       */
      @Override
      public void render(LegacyGui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
      {
         super.render(graphics, mouseX, mouseY, partialTick);
         OptionEntry hovered = this.getHovered();
         if (hovered != null)
         {
            OnePieceWorldOptionsScreen.this.setTooltipForNextRenderPass(
                  OnePieceWorldOptionsScreen.this.field_230712_o_.func_238425_b_(hovered.tooltip(),
                        Math.min(360, this.field_230670_d_ - 24)));
         }
      }
   }

   /**
    * Row bound to one option key. The key selects both the label and tooltip texts and the entry
    * in invalidFields.
    */
   private abstract class OptionEntry
         extends LegacyGui.ContainerObjectSelectionList.Entry<OptionEntry>
   {
      protected final String key;
      protected final ITextComponent label;
      protected final List<Widget> widgets = new ArrayList<>();

      private OptionEntry(String key)
      {
         this.key = key;
         this.label = text(key);
      }

      /**
       * Looks up the key plus ".tooltip"; NumberEntry adds the allowed range.
       */
      protected ITextComponent tooltip()
      {
         return text(this.key + ".tooltip");
      }

      /**
       * Wraps the label into at most two lines. The width leaves 126 pixels for the 110-pixel
       * control, which sits 112 pixels from the right of the row. The label turns red while its
       * key has a field error.
       */
      protected void renderLabel(LegacyGui.GuiGraphics graphics, int x, int y, int rowWidth)
      {
         List<IReorderingProcessor> lines = OnePieceWorldOptionsScreen.this.field_230712_o_
               .func_238425_b_(this.label, Math.max(70, rowWidth - 126));
         for (int index = 0; index < Math.min(2, lines.size()); index++)
         {
            graphics.drawString(OnePieceWorldOptionsScreen.this.field_230712_o_, lines.get(index),
                  x, y + 1 + index * 10,
                  OnePieceWorldOptionsScreen.this.invalidFields.containsKey(this.key)
                        ? INVALID_COLOR
                        : 0xFFFFFF,
                  false);
         }
      }

      /**
       * The widgets of this row take part in mouse and key handling.
       */
      @Override
      public List<? extends IGuiEventListener> func_231039_at__()
      {
         return this.widgets;
      }
   }

   /**
    * Edit box for an integer or decimal field with inclusive bounds and an optional required
    * multiple.
    */
   private final class NumberEntry extends OptionEntry
   {
      private final LegacyGui.EditBox input;
      private final double min;
      private final double max;
      private final int multiple;

      private NumberEntry(String key, double value, double min, double max, boolean integer,
            int multiple, DoubleConsumer setter)
      {
         super(key);
         this.min = min;
         this.max = max;
         this.multiple = multiple;
         this.input = new LegacyGui.EditBox(OnePieceWorldOptionsScreen.this.field_230712_o_,
               0, 0, 110, 20, this.label);
         this.input.func_146203_f(24);
         // Cached raw text wins over the starting value, so invalid text is still there after a
         // rebuild.
         this.input.func_146180_a(OnePieceWorldOptionsScreen.this.inputValues.getOrDefault(
               key, OnePieceWorldOptionsScreen.number(value)));
         this.input.func_212954_a(raw -> this.validate(raw, integer, setter));
         this.widgets.add(this.input);
         OnePieceWorldOptionsScreen.this.inputs.add(this.input);
         // Validating the starting text at once records its error state and pushes a valid value
         // into the draft.
         this.validate(this.input.func_146179_b(), integer, setter);
      }

      /**
       * Caches the raw text first, so it survives a rebuild even when invalid. A value reaches the
       * setter only if it parses, is finite, lies in range and is a whole multiple; otherwise the
       * draft keeps its previous value and the error blocks Done.
       */
      private void validate(String raw, boolean integer, DoubleConsumer setter)
      {
         OnePieceWorldOptionsScreen.this.inputValues.put(this.key, raw);
         try
         {
            // Integer fields reject text such as "1.5" through parseInt. Decimal fields turn "1,5"
            // into 1.5.
            double value = integer
                  ? Integer.parseInt(raw.trim())
                  : Double.parseDouble(raw.trim().replace(',', '.'));
            // The finite check is needed because parseDouble accepts "NaN", and NaN fails neither
            // range comparison.
            if (!Double.isFinite(value) || value < this.min || value > this.max)
            {
               throw new NumberFormatException();
            }
            // For example, 96010 % 32 = 10, so 96010 gets the chunk alignment error, while 96000
            // passes.
            if (this.multiple > 1 && value % this.multiple != 0)
            {
               OnePieceWorldOptionsScreen.this.invalidFields.put(this.key,
                     text("error.chunk_alignment"));
               this.input.func_146193_g(INVALID_COLOR);
               OnePieceWorldOptionsScreen.this.refreshValidation();
               return;
            }
            setter.accept(value);
            OnePieceWorldOptionsScreen.this.invalidFields.remove(this.key);
            this.input.func_146193_g(VALID_COLOR);
         }
         catch (NumberFormatException exception)
         {
            OnePieceWorldOptionsScreen.this.invalidFields.put(this.key,
                  text("error.range", this.label, OnePieceWorldOptionsScreen.number(this.min),
                        OnePieceWorldOptionsScreen.number(this.max)));
            this.input.func_146193_g(INVALID_COLOR);
         }
         OnePieceWorldOptionsScreen.this.refreshValidation();
      }

      @Override
      protected ITextComponent tooltip()
      {
         return tooltipWithRange(super.tooltip(), this.min, this.max);
      }

      /**
       * The box is placed 112 pixels from the right of the row on every frame, because list rows
       * move as the list scrolls.
       */
      @Override
      public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int rowWidth,
            int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick)
      {
         this.renderLabel(graphics, x, y, rowWidth);
         this.input.func_212952_l(x + rowWidth - 112);
         this.input.setY(y);
         this.input.render(graphics, mouseX, mouseY, partialTick);
      }
   }

   /**
    * Appends a second, gray line with the formatted bounds below a copy of the description.
    */
   private static ITextComponent tooltipWithRange(ITextComponent description, double min, double max)
   {
      return description.func_230532_e_()
            .func_240702_b_("\n")
            .func_230529_a_(text("range", number(min), number(max)).func_230532_e_()
                  .func_240699_a_(TextFormatting.GRAY));
   }

   /**
    * On/off row whose state is cached by key. Building it does not call the setter, so the draft
    * must already hold the value; presets and reset set the draft directly.
    */
   private final class ToggleEntry extends OptionEntry
   {
      private final LegacyGui.CycleButton<Boolean> toggle;

      private ToggleEntry(String key, boolean value, Consumer<Boolean> setter)
      {
         super(key);
         // Writing the value back makes the cache complete even for toggles the user never
         // clicked.
         boolean selectedValue = OnePieceWorldOptionsScreen.this.toggleValues.getOrDefault(key, value);
         OnePieceWorldOptionsScreen.this.toggleValues.put(key, selectedValue);
         this.toggle = LegacyGui.CycleButton.onOffBuilder(selectedValue)
               .displayOnlyValue()
               .create(0, 0, 110, 20, this.label, (button, selected) -> {
                  // Updates the cache, the draft and the validation state in that order on each
                  // click.
                  OnePieceWorldOptionsScreen.this.toggleValues.put(key, selected);
                  setter.accept(selected);
                  OnePieceWorldOptionsScreen.this.refreshValidation();
               });
         this.widgets.add(this.toggle);
      }

      @Override
      public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int rowWidth,
            int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick)
      {
         this.renderLabel(graphics, x, y, rowWidth);
         this.toggle.setX(x + rowWidth - 112);
         this.toggle.setY(y);
         this.toggle.render(graphics, mouseX, mouseY, partialTick);
      }
   }

   /**
    * Section title with no controls. It draws a bold label and a one-pixel divider near the bottom
    * of its row.
    */
   private final class HeadingEntry extends OptionEntry
   {
      private HeadingEntry(String key)
      {
         super(key);
      }

      @Override
      public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int rowWidth,
            int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick)
      {
         graphics.drawString(OnePieceWorldOptionsScreen.this.field_230712_o_,
               this.label.func_230532_e_().func_240699_a_(TextFormatting.BOLD),
               x, y + 7, 0xFFD36A, false);
         graphics.fill(x, y + 23, x + rowWidth, y + 24, 0x5066717D);
      }
   }

   /**
    * Three-way keep-inventory choice ("true", "false", "one_piece"), with each value's label taken
    * from its own key.
    */
   private final class InventoryEntry extends OptionEntry
   {
      private final LegacyGui.CycleButton<String> choice;

      private InventoryEntry()
      {
         super("keep_inventory_mode");
         this.choice = LegacyGui.CycleButton.builder((String value) ->
               text("keep_inventory_mode." + value))
               .withValues(new String[]{"true", "false", "one_piece"})
               .withInitialValue(OnePieceWorldOptionsScreen.this.inventoryMode)
               .displayOnlyValue()
               .create(0, 0, 110, 20, this.label, (button, value) -> {
                  // The field keeps the choice for the next rebuild, and the draft receives it for
                  // the next build.
                  OnePieceWorldOptionsScreen.this.inventoryMode = value;
                  OnePieceWorldOptionsScreen.this.draft.keepInventoryMode(value);
                  OnePieceWorldOptionsScreen.this.refreshValidation();
               });
         this.widgets.add(this.choice);
      }

      @Override
      public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int rowWidth,
            int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick)
      {
         this.renderLabel(graphics, x, y, rowWidth);
         this.choice.setX(x + rowWidth - 112);
         this.choice.setY(y);
         this.choice.render(graphics, mouseX, mouseY, partialTick);
      }
   }
}
