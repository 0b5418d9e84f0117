package io.github.evmefen.harvestsweep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.github.evmefen.harvestsweep.net.ConfigPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The server's sweep rules, kept in config/harvestsweep.json; clients get them as a {@link ConfigPayload}. */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Config current = new Config();

    /** Right-clicking a ripe crop with a hoe sweeps the crops in front of the player. */
    public boolean sweep = true;
    /** Tall plants the sweep cuts down to their bottom block. */
    public boolean sugarCane = true, cactus = false, bamboo = false;
    /** With the hoe in the off hand, the main hand may hold the plant's own item (its seeds) and still sweep. */
    public boolean farmItems = true;
    /** Ticks from one sweep of a player to the next. */
    public int cooldownTicks = 10;
    /** Cells across and cells ahead, per hoe tier: wood and gold, stone, iron, diamond, netherite. */
    public int[] width = {3, 3, 5, 5, 7}, depth = {1, 1, 1, 2, 2};
    /** A cell's crop may stand this many blocks above or below the clicked one. */
    public int yRange = 1;
    /** The band starts in front of the player's feet instead of at the clicked crop. */
    public boolean originFeet = false;
    /** Where in the swing the first and the last column are cut, as fractions of the swing. */
    public float strikeStart = 0.35f, strikeEnd = 0.8f;

    public static Config get() {
        return current;
    }

    /** Reads the file, or writes it with the defaults when there is none; an unreadable file leaves the defaults. */
    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(HarvestSweep.ID + ".json");
        current = new Config();
        try {
            if (Files.exists(file)) {
                Config read = GSON.fromJson(Files.readString(file), Config.class);
                if (read != null) current = read;
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(current));
            }
        } catch (IOException | JsonParseException e) {
            HarvestSweep.LOG.warn("config {} not read, using the defaults: {}", file, e.toString());
        }
    }

    /** What the client's prediction needs of these rules. */
    public ConfigPayload payload() {
        return new ConfigPayload(sweep, sugarCane, cactus, bamboo, farmItems, cooldownTicks, width, depth, yRange,
                originFeet, strikeStart, strikeEnd);
    }
}
