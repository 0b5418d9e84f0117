/*
 * Turns scene ids into preview factories and builds one pinned preview for each preset. register
 * binds fixed ids to new scene instances. presets pairs the model's presets with the ids array by
 * position. For each pair it builds a full key-to-value map, then registers both a preset preview
 * and a "preset." + id scene.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.server.Config.Key;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

// Registers the settings screen's preview scenes and the preset previews.
final class Scenes {
   private Scenes() {}

   // Each preset gets a preview scene pinned to the defaults with the
   // preset's own values on top.
   static void presets(ModDef m, String[] ids) {
      // The loop stops at the shorter of the two lists, so any extra presets or ids are skipped.
      for (int i = 0; i < m.presets.size() && i < ids.length; i++) {
         ModDef.Preset p = m.presets.get(i);
         Map<Key, Integer> v = new EnumMap<>(Key.class);
         // Starting from each key's default gives keys the preset doesn't name a value too.
         for (Key k : Key.values()) v.put(k, k.def);
         p.values().forEach((name, value) -> {
            Key k = Key.of(name);
            Setting s = m.find(name);
            // A name unknown to either Key or the model is skipped without error.
            if (k == null || s == null) return;
            // A Boolean becomes 1 for true or 0 for false. Any other value is taken as an Integer.
            int n = value instanceof Boolean bo ? (bo ? 1 : 0) : (Integer) value;
            // Choice presets hold the slot index; the key stores min + index.
            v.put(k, s.kind == Setting.Kind.CHOICE ? n + k.min : n);
         });
         String id = ids[i];
         m.presetPreview(p.name(), "preset." + id,
               Component.translatableWithFallback("vanilla_timber.preset." + id + ".note", "").getString());
         // "chop", "tidy" and "fallen" get their own scenes. Any other id, such as "default" or
         // "instant", shows the plain fall scene with v pinned.
         m.scene("preset." + id, d -> switch (id) {
            case "chop" -> new ChopScene().pin(v);
            case "tidy" -> new FallScene(FallScene.Topic.REPLANT).pin(v);
            case "fallen" -> new FallScene(FallScene.Topic.LAND).pin(v);
            default -> new FallScene(FallScene.Topic.FALL).pin(v);
         });
      }
   }

   static void register(ModDef m) {
      // These ids match the names passed to preview() in TimberSettings.create.
      m.scene("fall", d -> new FallScene(FallScene.Topic.FALL))
            .scene("drops", d -> new FallScene(FallScene.Topic.DROPS))
            .scene("land", d -> new FallScene(FallScene.Topic.LAND))
            .scene("replant", d -> new FallScene(FallScene.Topic.REPLANT))
            .scene("knock", d -> new KnockScene())
            .scene("durability", d -> new DurabilityScene())
            .scene("chop", d -> new ChopScene())
            .scene("sneak", d -> new RoundScene(RoundScene.Topic.SNEAK))
            .scene("tool", d -> new RoundScene(RoundScene.Topic.TOOL))
            .scene("protect", d -> new RoundScene(RoundScene.Topic.PROTECT))
            .scene("feedback", d -> new RoundScene(RoundScene.Topic.FEEDBACK));
   }
}
