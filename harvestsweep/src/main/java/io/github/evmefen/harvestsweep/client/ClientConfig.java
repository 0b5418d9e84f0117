package io.github.evmefen.harvestsweep.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.github.evmefen.harvestsweep.HarvestSweep;
import io.github.evmefen.harvestsweep.client.ui.FieldStage;
import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.Setting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** The client's own options, kept in config/harvestsweep-client.json, and their page in the settings hub. */
public final class ClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** How the stalks a sweep cuts are shown: they topple aside, pop up and burst, or are not animated. */
    public static final List<String> STYLES = List.of("cut", "pop", "off");
    private static ClientConfig current = new ClientConfig();

    /** The held hoe sweeps through the swing in first person. */
    public boolean firstPersonSweep = true;
    /** One of {@link #STYLES}. */
    public String stalks = "cut";

    public static ClientConfig get() {
        return current;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(HarvestSweep.ID + "-client.json");
    }

    /** Reads the file, or writes it with the defaults when there is none; an unreadable file leaves the defaults. */
    public static void load() {
        current = new ClientConfig();
        try {
            if (Files.exists(file())) {
                ClientConfig read = GSON.fromJson(Files.readString(file()), ClientConfig.class);
                if (read != null) current = read;
            } else {
                current.save();
            }
        } catch (IOException | JsonParseException e) {
            HarvestSweep.LOG.warn("client config {} not read, using the defaults: {}", file(), e.toString());
        }
    }

    public void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            HarvestSweep.LOG.warn("client config {} not written: {}", file(), e.toString());
        }
    }

    /** The mod's page in the settings hub; the stalk style is previewed on a field of wheat. */
    public static ModDef page() {
        ClientConfig c = get();
        ModDef m = new ModDef(HarvestSweep.ID, "Harvest Sweep", "Sweep", ProfetSettings.modVersion(HarvestSweep.ID),
                "Right-click ripe crops with a hoe to harvest the row in front", HarvestSweep.ID + ":icon.png");
        m.onChange = c::save;
        m.group("Animation",
                Setting.choice("stalks", "Cut stalks", "How the crops a sweep cuts are shown: they topple aside, pop up and burst, or are not animated",
                        new String[] {"Cut", "Pop", "Off"}, () -> Math.max(0, STYLES.indexOf(c.stalks)), i -> c.stalks = STYLES.get(i), 0)
                        .preview("stalks"),
                Setting.bool("firstPersonSweep", "First-person sweep", "The held hoe sweeps through the swing in first person",
                        () -> c.firstPersonSweep, b -> c.firstPersonSweep = b, true));
        m.scene("stalks", d -> new FieldStage());
        return m;
    }
}
