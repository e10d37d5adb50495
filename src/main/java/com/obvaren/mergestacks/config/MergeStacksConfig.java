/*
 * Holds the mod's settings as a singleton stored in merge-stacks.json in the loader's config
 * directory, written with strict, pretty-printed Gson. load() writes the defaults when the file is
 * absent; otherwise it parses the file through read(). read() resets out-of-range numbers to their
 * defaults and throws on malformed ids. Any read or parse failure makes load() log the error and
 * fall back to defaults, and get() returns whatever the last load() installed.
 */
package com.obvaren.mergestacks.config;

import com.obvaren.mergestacks.MergeStacks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class MergeStacksConfig {
    /**
     * Strict mode makes malformed JSON throw a JsonParseException subtype, which load() catches.
     */
    private static final Gson GSON = new GsonBuilder()
            .setStrictness(Strictness.STRICT)
            .setPrettyPrinting()
            .create();

    public boolean itemMergeEnabled = true;
    public double mergeRangeHorizontal = 12.0D;
    public double mergeRangeVertical = 4.0D;
    /**
     * read() only accepts values from 1 to 1,000,000.
     */
    public int maxGroundStackSize = 2048;
    public boolean showNameTag = true;
    /**
     * When false (default), only stackable items merge on the ground.
     */
    public boolean mergeUnstackableItems = false;
    /** If non-empty, only these item ids may merge. */
    public List<String> itemWhitelist = new ArrayList<>();
    /** These item ids never merge. */
    public List<String> itemBlacklist = new ArrayList<>();

    public boolean mobMergeEnabled = true;
    public double mobMergeRange = 5.0D;
    /**
     * Accepted range is 1 to 1024; anything else reverts to 64.
     */
    public int maxMobStackSize = 64;
    /**
     * Default mob ids allowed to stack; read() substitutes this list when the file holds a null
     * here.
     */
    public List<String> mobWhitelist = new ArrayList<>(List.of(
            "minecraft:chicken",
            "minecraft:pig",
            "minecraft:cow",
            "minecraft:sheep"
    ));

    /**
     * Starts as defaults so get() works before load(). load() replaces the object instead of
     * mutating it, so a reference taken earlier keeps the old values.
     */
    private static MergeStacksConfig instance = new MergeStacksConfig();

    private MergeStacksConfig() {
    }

    public static MergeStacksConfig get() {
        return instance;
    }

    public static void load() {
        Path path = configPath();
        // On first run, the default file is written so there is something to edit.
        if (!Files.exists(path)) {
            instance = new MergeStacksConfig();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            instance = read(reader);
        } catch (IOException | JsonParseException e) {
            MergeStacks.LOGGER.error("Failed to load config, using defaults", e);
            instance = new MergeStacksConfig();
        }
    }

    /**
     * Gson fills only the fields present in the JSON and leaves the constructor defaults in the
     * rest; the checks below then correct bad values field by field.
     */
    static MergeStacksConfig read(Reader reader) {
        MergeStacksConfig loaded = GSON.fromJson(reader, MergeStacksConfig.class);
        // fromJson returns null for an empty file, which yields plain defaults.
        if (loaded == null) {
            return new MergeStacksConfig();
        }

        MergeStacksConfig defaults = new MergeStacksConfig();
        loaded.mergeRangeHorizontal = validRange(loaded.mergeRangeHorizontal, defaults.mergeRangeHorizontal);
        loaded.mergeRangeVertical = validRange(loaded.mergeRangeVertical, defaults.mergeRangeVertical);
        loaded.mobMergeRange = validRange(loaded.mobMergeRange, defaults.mobMergeRange);
        // For example, 0 and 2,000,000 both fall back to 2048.
        if (loaded.maxGroundStackSize < 1 || loaded.maxGroundStackSize > 1_000_000) {
            loaded.maxGroundStackSize = defaults.maxGroundStackSize;
        }
        if (loaded.maxMobStackSize < 1 || loaded.maxMobStackSize > 1024) {
            loaded.maxMobStackSize = defaults.maxMobStackSize;
        }
        // An invalid id throws here, so one bad entry makes load() discard the whole file and use
        // defaults.
        loaded.itemWhitelist = validIds(loaded.itemWhitelist, defaults.itemWhitelist);
        loaded.itemBlacklist = validIds(loaded.itemBlacklist, defaults.itemBlacklist);
        loaded.mobWhitelist = validIds(loaded.mobWhitelist, defaults.mobWhitelist);
        return loaded;
    }

    private static double validRange(double value, double fallback) {
        // Rejects NaN, infinities, negatives and anything above 128; for example, 200.0 becomes
        // the field's default. Zero is allowed.
        return Double.isFinite(value) && value >= 0.0D && value <= 128.0D ? value : fallback;
    }

    private static List<String> validIds(List<String> ids, List<String> fallback) {
        if (ids == null) {
            return new ArrayList<>(fallback);
        }
        for (String id : ids) {
            // Accepts an optional lowercase namespace with a colon followed by a lowercase path,
            // such as minecraft:pig or pig. Uppercase letters and spaces fail.
            if (id == null || !id.matches("(?:[a-z0-9_.-]+:)?[a-z0-9/._-]+")) {
                throw new JsonParseException("Invalid item/entity identifier in config: " + id);
            }
        }
        return new ArrayList<>(ids);
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(MergeStacks.MOD_ID + ".json");
    }

    public static void save() {
        Path path = configPath();
        try {
            // Creates the config directory if it is missing so the writer can open the file.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                // Serializes the current singleton in full, including default values.
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            MergeStacks.LOGGER.error("Failed to save config", e);
        }
    }
}
