package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.client.ChopClient;
import io.github.evmefen.vanillatimber.client.TimberScreen;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Config;
import io.github.evmefen.vanillatimber.server.Config.Key;

import net.minecraft.network.chat.Component;
import net.minecraft.client.multiplayer.ClientPacketListener;

// The Timber side of the settings screen. All the settings knowledge
// lives here; the screen and the scenes know only the generic model.
public final class TimberSettings {
   // When set, overrides the mode resolved from the connection.
   public static volatile TimberScreen.Mode forced;

   private TimberSettings() {}

   // Every change this screen applies, as key=value, in order.
   public static final java.util.List<String> applied
         = new java.util.concurrent.CopyOnWriteArrayList<>();

   // The mode the last create() resolved.
   public static volatile TimberScreen.Mode lastMode;

   // The values behind the most recently built screen.
   static volatile Values live;

   // Builds the settings model; rebuilt on every open since the editable
   // scope depends on the mode.
   public static ModDef create() {
      net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
      Settings remote = ChopClient.server();
      TimberScreen.Mode mode = forced != null
            ? forced : modeOf(mc, remote);
      lastMode = mode;
      if (mode == TimberScreen.Mode.LOCAL && mc.getSingleplayerServer() == null)
         Config.load(); // no integrated server: read the file from disk
      Values v = new Values(mode, remote);
      live = v;
      String lock = switch (mode) {
         case READ_ONLY -> t("config.read_only", "This server's settings: only operators can change them");
         case ABSENT -> t("config.absent", "This server doesn't run Timber");
         default -> null;
      };
      ModDef b = new ModDef(
            "vanilla_timber", "Profet's Timber", "Timber",
            ProfetSettings.modVersion("vanilla_timber"),
            mode == TimberScreen.Mode.OPERATOR
                  ? t("config.operator", "This server's settings: changes run /timber config")
                  : t("settings.tagline", "Chop one log and the whole tree comes down"),
            "vanilla_timber:icon.png"
      ).issues("EvmeFen/timber")
            .diagnostics(() -> "Settings mode: " + mode
                  + (remote != null ? ", server sent " + remote.names().length + " values" : ""))
            .locked(() -> lock);
      // The values are captured when snapshot is called; the returned action restores them later.
      b.snapshot = () -> {
         java.util.Map<Key, Integer> before = new java.util.EnumMap<>(Key.class);
         for (Key k : Key.values()) before.put(k, v.get(k));
         // Puts back the values shown at open, touching only those that
         // changed since.
         return () -> before.forEach((k, old) -> {
            // The restore goes through set, so it is clamped, skipped for keys that aren't
            // editable, sent as a command when remote, and recorded in applied.
            if (v.get(k) != old) v.set(k, old);
         });
      };
      b.group(t("config.section.felling", "Felling"),
            v.bool(Key.CHOPS).preview("chop"),
            v.range(Key.CHOP_CURVE).preview("chop"),
            v.choice(Key.SNEAK).preview("sneak"),
            v.bool(Key.PROTECT).preview("protect"));
      b.group(t("config.section.fall", "Fall"),
            v.bool(Key.ANIMATION).preview("fall"),
            v.choice(Key.STYLE).preview("fall"),
            v.range(Key.LAND_BLOCKS).preview("land"),
            v.choice(Key.DROPS).preview("drops"),
            v.bool(Key.KNOCKBACK).preview("knock"),
            v.range(Key.TRUNK_DAMAGE).preview("knock"),
            v.bool(Key.REPLANT).preview("replant"));
      b.group(t("config.section.axe", "Tool"),
            v.bool(Key.REQUIRE_AXE).preview("tool"),
            v.bool(Key.DURABILITY).preview("durability"));
      b.group(t("config.section.server", "Server"),
            v.range(Key.MAX_LOGS),
            v.range(Key.MAX_BLOCKS),
            v.range(Key.RADIUS),
            v.bool(Key.FEEDBACK).preview("feedback"),
            v.range(Key.DISPLAY_CAP),
            v.range(Key.SLICE_MS));
      Scenes.register(b);
      b.preset(t("preset.default", "Default"));
      // Arguments after the name are key and value pairs.
      b.preset(t("preset.chop", "Chop mode"), Key.CHOPS.json, true);
      b.preset(t("preset.tidy", "Tidy"),
            Key.REPLANT.json, true, Key.DROPS.json, 1);
      b.preset(t("preset.fallen", "Stays fallen"), Key.LAND_BLOCKS.json, 60);
      b.preset(t("preset.instant", "Instant"), Key.ANIMATION.json, false);
      // Each preset gets a preview scene built from its own values.
      Scenes.presets(b, new String[] {"default", "chop", "tidy", "fallen", "instant"});
      return b;
   }

   private static String t(String key, String fallback) {
      return Component.translatableWithFallback("vanilla_timber." + key, fallback).getString();
   }

   private static TimberScreen.Mode modeOf(net.minecraft.client.Minecraft mc, Settings remote) {
      ClientPacketListener net = mc.getConnection();
      // No connection, or an integrated server, counts as LOCAL even when forced is unset.
      if (net == null || mc.isLocalServer())
         return TimberScreen.Mode.LOCAL; // integrated counts: we run the server too
      if (remote == null)
         return TimberScreen.Mode.ABSENT; // the server sent no Timber settings
      // Operator status is read from whether the command tree this client received contains a
      // timber node.
      boolean op = net.getCommands().getRoot().getChild("timber") != null;
      return op ? TimberScreen.Mode.OPERATOR : TimberScreen.Mode.READ_ONLY;
   }

   // Reads and writes for the current mode, plus the option factories.
   static final class Values {
      final TimberScreen.Mode mode;
      final Settings remoteAtOpen;

      // Our own edits stay pinned until the stored value catches up, so a
      // slow round trip doesn't flash the old value.
      private final java.util.Map<Key, Integer> pending = new java.util.EnumMap<>(Key.class);

      Values(TimberScreen.Mode mode, Settings remote) {
         this.mode = mode;
         this.remoteAtOpen = remote;
      }

      private int stored(Key k) {
         if (mode == TimberScreen.Mode.LOCAL) return Config.get(k);
         // Prefers the server's latest settings and falls back to those present when the screen
         // opened.
         Settings r = ChopClient.server();
         if (r == null) r = remoteAtOpen;
         return r == null ? k.def : k.clamp(r.get(k.json, k.def)); // absent = running default, not 0
      }

      /**
       * A pin holds until a read sees the stored value equal to it; only then is it dropped.
       */
      synchronized int get(Key k) {
         int now = stored(k);
         Integer p = pending.get(k);
         if (p == null) return now;
         if (p == now) pending.remove(k); // confirmed
         else return p;
         return now;
      }

      /**
       * LOCAL edits everything and only OPERATOR edits remotely, limited to keys the server
       * listed, or all keys while no server settings are known.
       */
      boolean editable(Key k) {
         if (mode == TimberScreen.Mode.LOCAL) return true;
         if (mode != TimberScreen.Mode.OPERATOR) return false;
         Settings r = ChopClient.server();
         return r == null || r.has(k.json);
      }

      synchronized void set(Key k, int value) {
         int val = k.clamp(value); // typed-in values get the same range as slider/popup
         // Compared against what the screen shows, including a pin, so re-picking the shown value
         // sends nothing.
         if (!editable(k) || val == get(k)) return;
         var mc = net.minecraft.client.Minecraft.getInstance();
         if (mode == TimberScreen.Mode.LOCAL) {
            // With an integrated server running, write on its thread.
            net.minecraft.client.server.IntegratedServer srv = mc.getSingleplayerServer();
            if (srv != null) srv.execute(() -> Config.set(k, val));
            else Config.set(k, val);
         } else if (mc.getConnection() != null)
            mc.getConnection().sendCommand("timber config " + k.json + " " + val);
         else return; // disconnected mid-screen: nothing applied, nothing pinned
         // Pin to what we just applied until the stored value echoes it.
         pending.put(k, val);
         // Records only changes that were actually sent or written.
         applied.add(k.json + "=" + val);
      }

      private String label(Key k) {
         return t("config." + k.json, k.json);
      }

      // The description, plus the tools command hint for REQUIRE_AXE and
      // an operator note when the value can't be changed here.
      private String desc(Key k) {
         String base = t("config." + k.json + ".desc", TimberScreen.readable(k));
         if (k == Key.REQUIRE_AXE)
            base = base + " " + t("config.tools.command", "Change the list with /timber config tools.");
         if (!editable(k))
            base = base + " " + t("config.op_only", "Only operators can change this (/timber config)");
         return base;
      }

      Setting bool(Key k) {
         return Setting.bool(k.json, label(k), desc(k),
               () -> get(k) == 1, b -> set(k, b ? 1 : 0),
               k.def == 1);
      }

      Setting range(Key k) {
         return Setting.range(k.json, label(k), desc(k),
               k.min, k.max, () -> get(k), x -> set(k, x), k.def)
               .format(x -> TimberScreen.shown(k, x));
      }

      Setting choice(Key k) {
         String[] names = TimberScreen.choices(k);
         // Row names are translated per stored value, falling back to the raw name.
         String[] rows = new String[names.length];
         for (int i = 0; i < names.length; i++) {
            // Row i maps to stored value min + i; with min 1, row 0 uses the key ending in .1.
            int slot = k.min + i;
            rows[i] = t("config." + k.json + "." + slot, names[i]);
         }
         return Setting.choice(k.json, label(k), desc(k),
               rows, () -> get(k) - k.min,
               idx -> set(k, idx + k.min),
               k.def - k.min);
      }
   }
}
