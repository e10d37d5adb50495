// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public final Map<String, Integer> stats = new HashMap<>();
    private final Inventory inventory = new Inventory();
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return mainHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        mainHand = stack;
    }

    /**
     * This does nothing here; Minecraft sends the pickup animation to nearby players.
     */
    public void take(Entity entity, int amount) {
    }

    public void awardStat(String stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    public void onItemPickup(ItemEntity item) {
    }
}
