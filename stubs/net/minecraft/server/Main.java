// Stand-in for Minecraft's dedicated server: one level, one player, world/, console commands.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Main {
    /**
     * Entities are kept in one JSON file here; Minecraft stores them in region files in the
     * world's entities folder.
     */
    private static final Path WORLD = Path.of("world", "entities.json");

    public final ServerLevel level = new ServerLevel();
    // Made first: it loads the entity types and items before any is looked up by id.
    public final ServerPlayer player = new ServerPlayer(level);

    public Main() throws IOException {
        if (Files.exists(WORLD)) {
            for (JsonElement saved : JsonParser.parseString(Files.readString(WORLD)).getAsJsonArray()) {
                Entity entity = create(saved.getAsJsonObject().get("id").getAsString());
                entity.load(new ValueInput(saved.getAsJsonObject()));
                level.addFreshEntity(entity);
            }
        }
    }

    /** Calls the mods' entrypoints: "main" on every start, then "client" or "fabric-datagen" on those starts. */
    public static void start(String mode) {
        // Minecraft's server never calls these itself; Fabric Loader runs the entrypoints while
        // the game starts.
        FabricLoader loader = FabricLoader.getInstance();
        loader.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        if (mode.equals("client")) {
            loader.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        } else if (mode.equals("datagen")) {
            loader.invokeEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class,
                    entrypoint -> entrypoint.onInitializeDataGenerator(new FabricDataGenerator()));
        }
    }

    public static void main(String[] args) throws IOException {
        String mode = args.length > 0 ? args[0] : "server";
        start(mode);
        if (!mode.equals("datagen")) {
            Main server = new Main();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
                System.out.println(server.run(line));
            }
            System.out.println(server.run("save"));
        }
    }

    /** Runs one console command and returns what it did, or a one-line error. */
    public String run(String line) {
        // Commands and their arguments differ from Minecraft's: summon takes only animals, and
        // touch, use, kill and tick act on entity ids.
        String[] args = line.trim().split("\\s+");
        try {
            switch (args[0]) {
                case "summon" -> {
                    if (!(create(args[1]) instanceof Animal animal)) {
                        throw new IllegalArgumentException("Not an animal: " + args[1]);
                    }
                    animal.setPos(number(args[2]), number(args[3]), number(args[4]));
                    animal.setAge(args.length > 5 && args[5].equals("baby") ? -24000 : 0);
                    level.addFreshEntity(animal);
                    return "Summoned #" + animal.getId();
                }
                case "drop" -> {
                    Item item = item(args[1]);
                    for (int left = Integer.parseInt(args[2]); left > 0; left -= item.getDefaultMaxStackSize()) {
                        ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
                        ItemEntity thrown = new ItemEntity(level, number(args[3]), number(args[4]), number(args[5]), stack);
                        thrown.setPickUpDelay(40);
                        level.addFreshEntity(thrown);
                    }
                }
                case "tick" -> {
                    for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) {
                        level.tick();
                    }
                }
                case "list" -> {
                    StringBuilder out = new StringBuilder();
                    for (Entity entity : level.getAllEntities()) {
                        out.append('#').append(entity.getId()).append(' ').append(save(entity))
                                .append(entity.isCustomNameVisible() ? " \"" + entity.getCustomName().getString() + "\"\n" : "\n");
                    }
                    return out + "Player: " + player.getInventory() + " " + player.stats;
                }
                case "touch" -> entity(args[1]).playerTouch(player);
                case "use" -> {
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(args[2])));
                    return line + ": " + ((Mob) entity(args[1])).mobInteract(player, InteractionHand.MAIN_HAND);
                }
                case "kill" -> {
                    LivingEntity mob = (LivingEntity) entity(args[1]);
                    mob.hurtServer(level, new DamageSource(player), Float.MAX_VALUE);
                    return line + ": " + (mob.isAlive() ? "still alive" : "dead");
                }
                case "save" -> {
                    JsonArray entities = new JsonArray();
                    level.getAllEntities().forEach(entity -> entities.add(save(entity)));
                    Files.createDirectories(WORLD.getParent());
                    Files.writeString(WORLD, entities.toString());
                }
                default -> throw new IllegalArgumentException("Unknown command: " + args[0]);
            }
            return line + ": done";
        } catch (RuntimeException | IOException e) {
            return "Error: " + e;
        }
    }

    private Entity create(String type) {
        return Objects.requireNonNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(type)), "Unknown entity: " + type).create(level);
    }

    private static JsonObject save(Entity entity) {
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
        entity.saveWithoutId(new ValueOutput(data));
        return data;
    }

    private Entity entity(String id) {
        return Objects.requireNonNull(level.getEntity(Integer.parseInt(id)), "No entity #" + id);
    }

    private static Item item(String id) {
        return Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id)), "Unknown item: " + id);
    }

    private static double number(String value) {
        return Double.parseDouble(value);
    }
}
