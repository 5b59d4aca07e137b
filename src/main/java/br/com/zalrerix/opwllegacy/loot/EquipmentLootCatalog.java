/*
 * Turns a fixed list of mineminenomi item ids into the read-only equipment list that
 * LegacyLootEvents puts in chest pools and picks from for mob drops. items() resolves every id
 * through ForgeRegistries.ITEMS on its first call and stores the result in cachedItems. Each later
 * call returns that same list, so an id that failed on the first call is never tried again. If no
 * id resolves, seven items from Items take their place, so the list is never empty.
 */
package br.com.zalrerix.opwllegacy.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.Items;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class EquipmentLootCatalog {
  /**
   * Ids in namespace:path form. Their order here is the order of the resolved list, which
   * LegacyLootEvents picks from uniformly at random; an id absent from the registry is dropped,
   * not reported.
   */
  private static final String[] IDS = new String[]{
      "mineminenomi:100t_hammer","mineminenomi:10t_hammer","mineminenomi:5t_hammer","mineminenomi:ace","mineminenomi:aces_hat",
      "mineminenomi:aces_knife","mineminenomi:ame_no_habakiri","mineminenomi:arlongs_hat","mineminenomi:arlongs_pants","mineminenomi:arlongs_shirt",
      "mineminenomi:arlongs_shoes","mineminenomi:axe","mineminenomi:axe_hand","mineminenomi:bandana","mineminenomi:bandit_knife",
      "mineminenomi:bastille_mask","mineminenomi:bazooka","mineminenomi:bicorne","mineminenomi:big_red_nose","mineminenomi:bisento",
      "mineminenomi:blue_sword","mineminenomi:blugori_hood","mineminenomi:broadsword","mineminenomi:cabajis_scarf","mineminenomi:captain_cape",
      "mineminenomi:cat_claws","mineminenomi:chain","mineminenomi:chakram","mineminenomi:chews_pants","mineminenomi:chews_shirt",
      "mineminenomi:chews_shoes","mineminenomi:choppers_hat","mineminenomi:choppers_hat_2","mineminenomi:cleaver","mineminenomi:clima_tact",
      "mineminenomi:cp9_boots","mineminenomi:cp9_jacket","mineminenomi:cp9_pants","mineminenomi:crocodiles_pants","mineminenomi:crocodiles_shoes",
      "mineminenomi:crocodiles_suit","mineminenomi:cutlass","mineminenomi:dagger","mineminenomi:daisenso","mineminenomi:daltons_spade",
      "mineminenomi:durandal","mineminenomi:enma","mineminenomi:fleet_admirals_hat","mineminenomi:flintlock","mineminenomi:fluffy_cape",
      "mineminenomi:frankys_shirt","mineminenomi:gamma_knife","mineminenomi:ginga_pachinko","mineminenomi:gryphon","mineminenomi:hassaikai",
      "mineminenomi:hook","mineminenomi:iron_jaw","mineminenomi:jitte","mineminenomi:kabuto","mineminenomi:katana",
      "mineminenomi:kikoku","mineminenomi:killers_mask","mineminenomi:kiribachi","mineminenomi:kuja_bow","mineminenomi:kuma_boots",
      "mineminenomi:kuma_pants","mineminenomi:kuma_shirt","mineminenomi:kuro_kabuto","mineminenomi:kuroobis_ki","mineminenomi:kuroobis_pants",
      "mineminenomi:kuroobis_shoes","mineminenomi:kuros_pants","mineminenomi:kuros_shoes","mineminenomi:kuros_suit","mineminenomi:laws_hat",
      "mineminenomi:luffys_pants","mineminenomi:luffys_sandals","mineminenomi:luffys_shirt","mineminenomi:mace","mineminenomi:marine_boots",
      "mineminenomi:marine_captain_cape","mineminenomi:marine_hat","mineminenomi:marine_pants","mineminenomi:marine_shirt","mineminenomi:marine_sword",
      "mineminenomi:mh5_gas_mask","mineminenomi:mihawks_hat","mineminenomi:mihawks_knife","mineminenomi:mogura","mineminenomi:mr_1s_pants",
      "mineminenomi:mr_1s_shirt","mineminenomi:mr_1s_shoes","mineminenomi:mr_3s_pants","mineminenomi:mr_3s_shirt","mineminenomi:mr_3s_shoes",
      "mineminenomi:mr_5s_pants","mineminenomi:mr_5s_shirt","mineminenomi:mr_5s_shoes","mineminenomi:murakumogiri","mineminenomi:nidai_kitetsu",
      "mineminenomi:nonosama_staff","mineminenomi:nonosama_trident","mineminenomi:noro_noro_beam_sword","mineminenomi:pearl_body_armor","mineminenomi:pearl_head_armor",
      "mineminenomi:pearl_legs_armor","mineminenomi:perfect_clima_tact","mineminenomi:pipe","mineminenomi:pirate_boots","mineminenomi:pirate_captain_cape",
      "mineminenomi:pirate_cutlass","mineminenomi:pirate_pants","mineminenomi:pirate_shirt","mineminenomi:plume_hat","mineminenomi:sabos_hat",
      "mineminenomi:samekiri_bocho","mineminenomi:sandai_kitetsu","mineminenomi:sanjis_pants","mineminenomi:sanjis_shirt","mineminenomi:sanjis_shoes",
      "mineminenomi:scissors","mineminenomi:senor_pinks_bonnet","mineminenomi:senor_pinks_diaper","mineminenomi:senor_pinks_shirt","mineminenomi:senriku",
      "mineminenomi:shusui","mineminenomi:smoker_boots","mineminenomi:smoker_jacket","mineminenomi:smoker_pants","mineminenomi:smoking_pipe",
      "mineminenomi:sniper_goggles","mineminenomi:sogeking_mask","mineminenomi:sorcery_clima_tact","mineminenomi:soul_king_crown","mineminenomi:soul_solid",
      "mineminenomi:spear","mineminenomi:straw_hat","mineminenomi:tonfa","mineminenomi:tricorne","mineminenomi:umbrella",
      "mineminenomi:usopps_boots","mineminenomi:usopps_overall","mineminenomi:usopps_pants","mineminenomi:vice_admiral_boots","mineminenomi:vice_admiral_jacket",
      "mineminenomi:vice_admiral_pants","mineminenomi:wado_ichimonji","mineminenomi:warabide_sword","mineminenomi:white_walkie_coat","mineminenomi:whos_who_mask",
      "mineminenomi:wide_brim_hat","mineminenomi:wizard_hat","mineminenomi:wootz_steel_armor","mineminenomi:yoru","mineminenomi:zoros_boots",
      "mineminenomi:zoros_pants","mineminenomi:zoros_shirt"
  };
  /**
   * Null until items() first finishes; afterwards it holds the unmodifiable result, fallback
   * included, for the life of the class.
   */
  private static List<Item> cachedItems;

  private EquipmentLootCatalog() {}

  /**
   * Builds the list once: it checks the cache, does one registry lookup per id, adds the fallback
   * when nothing matched, then wraps and stores the list. Callers get the shared cached instance,
   * not a copy.
   */
  public static List<Item> items() {
    if (cachedItems != null) return cachedItems;
    List<Item> resolved = new ArrayList<>();
    for (String id : IDS) {
      Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
      // A lookup that yields null or Items.field_190931_a counts as not found and is skipped, so
      // neither value can reach a loot pool or a drop.
      if (item != null && item != Items.field_190931_a) resolved.add(item);
    }
    // Only used when every id failed; a single match is enough to keep the seven fallback items
    // out.
    if (resolved.isEmpty()) {
      Collections.addAll(resolved, Items.field_151040_l, Items.field_151036_c, Items.field_151031_f,
          Items.field_222114_py, Items.field_151020_U, Items.field_151023_V, Items.field_151021_T);
    }
    // Read-only so callers sharing the cached list cannot change it for each other; add or remove
    // throws UnsupportedOperationException.
    cachedItems = Collections.unmodifiableList(resolved);
    return cachedItems;
  }
}
