/*
 * Drives the mod end to end through a server that takes text commands: each test writes a config
 * file, starts a world, issues commands such as drop, summon, tick, touch, use and kill, and
 * checks the entities left in the level. start deletes the saved entities and the config before
 * restarting, so each test begins with no saved entities and only the config it passes in. restart
 * alone is used where saved entities must load back. Every command's output is checked for a
 * leading "Error", and summon reads the new entity's id from the text after '#'. Item piles are
 * measured with ItemGroundStack.getTotalCount and mob stacks with MobStack.getStackSize.
 */
package com.obvaren.mergestacks;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvaren.mergestacks.config.MergeStacksConfig;
import com.obvaren.mergestacks.mixin.ItemEntityAccessor;
import com.obvaren.mergestacks.stack.ItemGroundStack;
import com.obvaren.mergestacks.stack.MobStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Runs the stand-in server, which loads the mod with its mixins as the stand-in loader does. */
class MergeStacksTest {
    private static final Path CONFIG = Path.of("config", "merge-stacks.json");

    private Main server;

    /** Starts in a fresh world with this config file, or with none when it is null. */
    private void start(String config) throws IOException {
        Files.deleteIfExists(Path.of("world", "entities.json"));
        Files.deleteIfExists(CONFIG);
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        restart();
    }

    private void restart() throws IOException {
        Main.start("server");
        server = new Main();
    }

    /**
     * Returns only the last command's output, and fails the test as soon as any command answers
     * with an error.
     */
    private String run(String... commands) {
        String out = "";
        for (String command : commands) {
            out = server.run(command);
            assertFalse(out.startsWith("Error"), out);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> T summon(String args) {
        // Takes the entity id from the summon output after its '#' and looks that entity up in the
        // level.
        String out = run("summon " + args);
        return (T) server.level.getEntity(Integer.parseInt(out.substring(out.indexOf('#') + 1)));
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        return server.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private List<Integer> piles(String config, String... commands) throws IOException {
        start(config);
        run(commands);
        // Sorting the totals lets tests compare piles without depending on entity order.
        return all(ItemEntity.class).stream().map(ItemGroundStack::getTotalCount).sorted().toList();
    }

    private ItemEntity pile(String drop) throws IOException {
        start("{}");
        run("drop " + drop);
        return all(ItemEntity.class).get(0);
    }

    /** Summons the mobs half a block apart ("summon" arguments, %s for x) and lets them merge. */
    private <T extends Animal> T stackOf(int size, String summon) {
        // The first mob summoned must end up holding the whole stack. With size 3, the others land
        // at x 0.5 and 1.0, and ten ticks must leave the first mob at 3.
        T stack = summon(String.format(summon, 0.0));
        for (int i = 1; i < size; i++) {
            run("summon " + String.format(summon, i * 0.5));
        }
        run("tick 10");
        assertEquals(size, MobStack.getStackSize(stack));
        return stack;
    }

    private List<String> drops() {
        return all(ItemEntity.class).stream().map(item -> item.getItem().toString()).toList();
    }

    @Test
    void firstStartWritesDefaultsAndStacksMergeAsTheyLand() throws Exception {
        // No tick runs, so the two 64-stone piles one block apart join into 128 as they spawn,
        // past the 64 that one item stack holds; with no config file the defaults are written out.
        assertEquals(List.of(128), piles(null, "drop minecraft:stone 64 0 64 0", "drop minecraft:stone 64 1 64 0"));
        assertTrue(Files.readString(CONFIG).contains("\"maxGroundStackSize\": 2048"));
    }

    @Test
    void configValuesFallBackAsTheRulesSay() throws Exception {
        start("{\"maxGroundStackSize\": 100, \"maxMobStackSize\": 5000, \"mergeRangeVertical\": -1}");
        assertEquals(100, MergeStacksConfig.get().maxGroundStackSize);
        // Rejected values fall back one by one: 5000 gives a mob cap of 64 and -1 gives a vertical
        // range of 4.0, while the valid 100 is kept.
        assertEquals(64, MergeStacksConfig.get().maxMobStackSize);
        assertEquals(4.0D, MergeStacksConfig.get().mergeRangeVertical);

        // One bad id, malformed JSON, an empty file: all defaults.
        for (String json : new String[] {"{\"maxGroundStackSize\": 100, \"itemBlacklist\": [\"Stone\"]}", "{\"maxGroundStackSize\": 100", ""}) {
            start(json);
            assertEquals(2048, MergeStacksConfig.get().maxGroundStackSize, json);
        }
    }

    @Test
    void clientAndDatagenStartsCallTheirEntrypoints() {
        assertDoesNotThrow(() -> Main.start("client"));
        assertDoesNotThrow(() -> Main.start("datagen"));
    }

    @Test
    void pilesInRangeMergeOnTheScan() throws Exception {
        ItemEntityAccessor small = (ItemEntityAccessor) pile("minecraft:stone 64 0 64 0");
        // The second pile lands 100 blocks away, so it cannot merge on spawning; once it is moved
        // next to the first, only the next tick's scan can join them.
        run("drop minecraft:stone 66 100 64 0", "tick 4");
        ItemEntity big = all(ItemEntity.class).get(1);
        big.setPos(1, 64, 0);
        small.mergeStacks$setPickupDelay(200);
        small.mergeStacks$setAge(10);
        ((ItemEntityAccessor) big).mergeStacks$setAge(1000);

        run("tick");
        // The 66-stone pile outlives the 64-stone one and holds 66 + 64 = 130.
        assertEquals(List.of(big), all(ItemEntity.class));
        assertEquals("Stone x130", big.getCustomName().getString());
        // The longer pickup delay and the lower age, each one tick on.
        assertEquals(199, ((ItemEntityAccessor) big).mergeStacks$getPickupDelay());
        assertEquals(11, ((ItemEntityAccessor) big).mergeStacks$getAge());
    }

    @Test
    void itemMergeRules() throws Exception {
        String[] eggs = {"drop minecraft:egg 8 0 64 0", "drop minecraft:egg 8 1 64 0"};
        assertEquals(List.of(16), piles("{}", eggs));
        // An item on both lists stays apart, so the blacklist wins over the whitelist.
        assertEquals(List.of(8, 8), piles("{\"itemWhitelist\": [\"egg\"], \"itemBlacklist\": [\"egg\"]}", eggs));
        assertEquals(List.of(8, 8), piles("{\"itemWhitelist\": [\"stone\"]}", eggs));
        // Two shears stay as two piles of one unless unstackable items are allowed to merge.
        assertEquals(List.of(1, 1), piles("{}", "drop minecraft:shears 2 0 64 0"));
        assertEquals(List.of(2), piles("{\"mergeUnstackableItems\": true}", "drop minecraft:shears 2 0 64 0"));
        // With a cap of 64, the 65 stones end as one pile of 64 and one of 1.
        assertEquals(List.of(1, 64), piles("{\"maxGroundStackSize\": 64}", "drop minecraft:stone 65 0 64 0"));
        // Single stones 13 blocks apart, or 5 blocks apart vertically, fall outside the horizontal
        // and vertical ranges and stay apart.
        assertEquals(List.of(1, 1, 1), piles("{}", "drop minecraft:stone 1 0 64 0", "drop minecraft:stone 1 13 64 0", "drop minecraft:stone 1 0 69 0"));
        // With the mod's merging off, vanilla merges up to a stack.
        assertEquals(List.of(16, 64), piles("{\"itemMergeEnabled\": false}", "drop minecraft:stone 80 0 64 0", "tick 40"));

        start("{}");
        for (int i = 0; i < 2; i++) {
            ItemEntity owned = new ItemEntity(server.level, 0, 64, 0, new ItemStack(Items.STONE));
            // Each pile gets its own random owner, so the two never merge, even at the same spot.
            owned.setTarget(UUID.randomUUID());
            server.level.addFreshEntity(owned);
        }
        assertEquals(2, all(ItemEntity.class).size(), "different owners");
    }

    @Test
    void playerTakesWhatTheInventoryHolds() throws Exception {
        ItemEntity pile = pile("minecraft:egg 600 0 64 0");
        String touch = "touch " + pile.getId();
        // The first touch comes during the pickup delay, and the 40 ticks after it let that delay
        // run out, so the next touch fails only because of the owner.
        run(touch, "tick 40");
        pile.setTarget(UUID.randomUUID());
        run(touch);
        assertEquals(600, ItemGroundStack.getTotalCount(pile), "pickup delay and owner");

        pile.setTarget(null);
        // With no owner the player takes 576, that is 36 stacks of 16 eggs; 600 - 576 = 24 stay,
        // 16 of them as the entity's own stack.
        run(touch);
        assertEquals(16, pile.getItem().getCount());
        assertEquals("Egg x24", pile.getCustomName().getString());
        assertEquals(576, server.player.stats.get(Stats.ITEM_PICKED_UP.get(Items.EGG)));
        server.player.getInventory().clearContent();
        run(touch);
        assertTrue(pile.isRemoved());
    }

    @Test
    void usedUpOrDespawnedPileRefillsUntilEmpty() throws Exception {
        ItemEntity pile = pile("minecraft:stone 200 0 64 0");
        pile.setItem(ItemStack.EMPTY);
        // Emptying the visible stack loses its 64; the tick then refills 64 from the rest, leaving
        // 200 - 64 = 136 in all.
        run("tick");
        assertEquals(64, pile.getItem().getCount());
        assertEquals(136, ItemGroundStack.getTotalCount(pile));

        ((ItemEntityAccessor) pile).mergeStacks$setAge(5999);
        // At age 6000 the pile loses its visible 64 and refills instead of despawning: 136 - 64 =
        // 72, with 64 shown again.
        run("tick");
        assertFalse(pile.isRemoved());
        assertEquals(72, ItemGroundStack.getTotalCount(pile));
        assertEquals(64, pile.getItem().getCount());
        run("tick 2");
        assertTrue(pile.isRemoved());
    }

    @Test
    void pilesAndMobStacksSurviveSaveAndRestart() throws Exception {
        pile("minecraft:stone 130 0 64 0");
        run("summon minecraft:cow 0 64 9", "summon minecraft:cow 1 64 9", "tick 10", "save");
        // restart, unlike start, keeps the saved entities file, so the pile and the cow stack load
        // back with their counts and names.
        restart();
        ItemEntity pile = all(ItemEntity.class).get(0);
        assertEquals(64, pile.getItem().getCount());
        assertEquals("Stone x130", pile.getCustomName().getString());
        assertEquals("Cow x2", all(Mob.class).get(0).getCustomName().getString());
    }

    @Test
    void nearbyMobsStackAsTheRulesSay() throws Exception {
        start("{\"maxMobStackSize\": 3, \"mobWhitelist\": [\"cow\", \"sheep\"]}");
        // Each entry becomes a summon at its x, y 64, z 0, keeping a trailing word such as baby;
        // groups sit 30 blocks apart and are checked in windows of 10.
        for (String mob : "cow 0,cow 1,cow 2,cow 3,cow 30,cow 37,pig 60,pig 61,cow 90 baby,cow 91,sheep 120,sheep 150,cow 180".split(",")) {
            summon("minecraft:" + mob.replaceFirst("(\\d+)", "$1 64 0"));
        }
        // Each of these three mobs sits beside an otherwise matching mob: a black sheep, a shorn
        // sheep and a cow in love.
        this.<Sheep>summon("minecraft:sheep 121 64 0").setColor(DyeColor.BLACK);
        this.<Sheep>summon("minecraft:sheep 151 64 0").setSheared(true);
        this.<Animal>summon("minecraft:cow 181 64 0").setInLove(server.player);
        run("tick 10");

        assertTrue(run("list").contains("\"Cow x3\""));
        // The cap leaves one cow out; range, whitelist, age, colour, wool and love keep pairs apart.
        for (int x = 0; x <= 180; x += 30) {
            int from = x;
            assertEquals(x == 0 ? List.of(1, 3) : List.of(1, 1), all(Mob.class).stream()
                    .filter(mob -> mob.getX() >= from && mob.getX() < from + 10).map(MobStack::getStackSize).sorted().toList(), "x=" + x);
        }
    }

    @Test
    void feedingSplitsOffOneMember() throws Exception {
        start("{}");
        Animal cows = stackOf(3, "minecraft:cow %s 64 0");
        Animal calves = stackOf(2, "minecraft:cow %s 64 50 baby");
        run("use " + cows.getId() + " minecraft:wheat", "use " + calves.getId() + " minecraft:wheat");

        assertEquals(2, MobStack.getStackSize(cows));
        // Feeding takes one animal from each stack, 3 to 2 and 2 to 1, and the food goes to the
        // animal split off.
        assertEquals(1, MobStack.getStackSize(calves));
        // The stack, the calves, then the cow split off and in love, and the calf split off and grown a tenth.
        assertEquals(List.of(0, -24000, 0, -21600), all(Animal.class).stream().map(Animal::getAge).toList());
        assertTrue(all(Animal.class).get(2).isInLove());
    }

    @Test
    void shearingSplitsOffOneSheep() throws Exception {
        start("{}");
        Sheep flock = stackOf(3, "minecraft:sheep %s 64 0");
        run("use " + flock.getId() + " minecraft:shears");

        assertEquals(2, MobStack.getStackSize(flock));
        // Only the sheep split off is shorn and drops its wool; the two left in the stack keep
        // theirs.
        assertEquals(List.of(false, true), all(Sheep.class).stream().map(Sheep::isSheared).toList());
        assertEquals(List.of("minecraft:white_wool x1"), drops());
    }

    @Test
    void killingTakesOneMemberAndASingleMobDies() throws Exception {
        start("{}");
        Animal cows = stackOf(3, "minecraft:cow %s 64 0");
        Animal single = summon("minecraft:cow 50 64 0");
        // Each kill drops one cow's loot: the stack loses a member and is healed, while the single
        // cow dies as normal.
        run("kill " + cows.getId(), "kill " + single.getId());

        assertTrue(cows.isAlive());
        assertEquals("Cow x2", cows.getCustomName().getString());
        assertTrue(single.isRemoved());
        assertEquals(List.of("minecraft:beef x1", "minecraft:beef x1"), drops());
    }
}
