package com.obvaren.mergestacks.stack;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public final class ItemPilePickup {
    private ItemPilePickup() {
    }

    // Offers the pile in max-stack-sized batches until one is not fully accepted; returns the amount taken
    public static int transfer(ItemStack template, int total, Consumer<ItemStack> insert) {
        int remaining = total;
        while (remaining > 0) {
            int offered = Math.min(template.getMaxStackSize(), remaining);
            ItemStack batch = template.copyWithCount(offered);
            insert.accept(batch);
            // Insert must shrink the batch by what it takes. Example: 150 of a 64-stack item
            // offers 64, 64, then 22, stopping after the first partial take.
            int accepted = offered - batch.getCount();
            remaining -= accepted;
            if (accepted < offered) {
                break;
            }
        }
        return total - remaining;
    }
}
