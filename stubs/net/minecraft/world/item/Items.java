// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

/**
 * Only thirteen items exist in this stub, unlike Minecraft, which registers hundreds.
 */
public final class Items {
    public static final Item AIR = new Item("air", 64);
    public static final Item STONE = new Item("stone", 64);
    public static final Item EGG = new Item("egg", 16);
    public static final Item SHEARS = new Item("shears", 1);
    public static final Item WHEAT = new Item("wheat", 64);
    public static final Item CARROT = new Item("carrot", 64);
    public static final Item WHEAT_SEEDS = new Item("wheat_seeds", 64);
    public static final Item BEEF = new Item("beef", 64);
    public static final Item PORKCHOP = new Item("porkchop", 64);
    public static final Item CHICKEN = new Item("chicken", 64);
    public static final Item MUTTON = new Item("mutton", 64);
    public static final Item WHITE_WOOL = new Item("white_wool", 64);
    public static final Item BLACK_WOOL = new Item("black_wool", 64);
}
