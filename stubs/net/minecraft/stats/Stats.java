// Stand-in for Minecraft's Stats.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up:");

    public record StatType<T>(String name) {
        /**
         * This gives a plain string key, where Minecraft gives a Stat object.
         */
        public String get(T value) {
            return name + value;
        }
    }
}
