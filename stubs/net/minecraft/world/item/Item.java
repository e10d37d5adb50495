// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    private final int maxStackSize;

    /**
     * The item registers itself by path; Minecraft items take properties and are registered
     * separately.
     */
    public Item(String path, int maxStackSize) {
        this.maxStackSize = maxStackSize;
        BuiltInRegistries.ITEM.register(path, this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public Component getName() {
        return title(BuiltInRegistries.ITEM.getKey(this).path());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** "white_wool" reads "White wool". */
    public static Component title(String path) {
        return Component.empty().append(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }
}
