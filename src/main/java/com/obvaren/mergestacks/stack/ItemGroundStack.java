/*
 * Keeps dropped item entities as oversized ground piles. The visible ItemStack holds at most its
 * max stack size, and a synced integer entity-data field holds the overflow, so a pile's total is
 * the stack count plus that extra count. mergeNearby gathers eligible neighbours and has the
 * larger pile absorb the smaller through merge, which moves counts with grow and refillItemStack
 * and refreshes the name tags that show totals. Every count accessor reads the key given to
 * setDataExtraCount, so that key has to be set first. The whitelist and blacklist are parsed from
 * config once and reused until invalidateItemLists clears them.
 */
package com.obvaren.mergestacks.stack;

import com.obvaren.mergestacks.config.MergeStacksConfig;
import com.obvaren.mergestacks.mixin.ItemEntityAccessor;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class ItemGroundStack {
    public static final String EXTRA_COUNT_TAG = "MergeStacksExtraCount";

    /**
     * Synced entity-data key for the count beyond the visible stack; stays null until
     * setDataExtraCount is called.
     */
    private static EntityDataAccessor<Integer> dataExtraCount;

    /**
     * Null means the list is parsed again from the current config on its next lookup.
     */
    private static Set<Identifier> whitelistCache;
    private static Set<Identifier> blacklistCache;

    private ItemGroundStack() {
    }

    /**
     * Only the first accessor is kept; later calls leave it in place.
     */
    public static void setDataExtraCount(EntityDataAccessor<Integer> accessor) {
        if (dataExtraCount == null) {
            dataExtraCount = accessor;
        }
    }

    /**
     * The next getWhitelist or getBlacklist call rebuilds its set from whatever the config holds
     * then.
     */
    public static void invalidateItemLists() {
        whitelistCache = null;
        blacklistCache = null;
    }

    public static int getExtraCount(ItemEntity entity) {
        return entity.getEntityData().get(dataExtraCount);
    }

    public static void setExtraCount(ItemEntity entity, int amount) {
        // Negative amounts are clamped to zero, so the extra count never goes below zero.
        entity.getEntityData().set(dataExtraCount, Math.max(0, amount));
    }

    /**
     * For example, 64 visible and 136 extra gives 200.
     */
    public static int getTotalCount(ItemEntity entity) {
        return Math.max(0, entity.getItem().getCount()) + getExtraCount(entity);
    }

    /**
     * The blacklist is checked before the whitelist, so it wins when an item is on both. An empty
     * whitelist allows every item, and an item with no registry key passes only in that case.
     */
    public static boolean isItemMergeEnabled(ItemEntity entity) {
        MergeStacksConfig config = MergeStacksConfig.get();
        if (!config.itemMergeEnabled) {
            return false;
        }

        ItemStack stack = entity.getItem();
        if (stack.getItem() == Items.AIR) {
            return false;
        }

        if (!config.mergeUnstackableItems && stack.getMaxStackSize() <= 1) {
            return false;
        }

        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null && getBlacklist().contains(id)) {
            return false;
        }

        Set<Identifier> whitelist = getWhitelist();
        return whitelist.isEmpty() || (id != null && whitelist.contains(id));
    }

    /**
     * A pile already at maxGroundStackSize is refused here, so a full pile neither absorbs nor
     * gives items.
     */
    public static boolean canMergeState(ItemEntity entity) {
        if (entity.level().isClientSide() || !entity.isAlive() || entity.isRemoved()) {
            return false;
        }

        ItemEntityAccessor accessor = (ItemEntityAccessor) entity;
        int pickupDelay = accessor.mergeStacks$getPickupDelay();
        int age = accessor.mergeStacks$getAge();
        // Skip items with infinite pickup delay, infinite lifetime, or about to despawn
        if (pickupDelay == 32767 || age == -32768 || age >= 6000) {
            return false;
        }

        return isItemMergeEnabled(entity) && getTotalCount(entity) < MergeStacksConfig.get().maxGroundStackSize;
    }

    /**
     * Objects.equals treats two null targets as equal, so two unowned drops can merge, but a drop
     * with a target cannot merge with one without.
     */
    public static boolean areMergable(ItemEntity first, ItemEntity second) {
        if (first == second || !canMergeState(first) || !canMergeState(second)) {
            return false;
        }

        UUID targetA = ((ItemEntityAccessor) first).mergeStacks$getTarget();
        UUID targetB = ((ItemEntityAccessor) second).mergeStacks$getTarget();
        if (!Objects.equals(targetA, targetB)) {
            return false;
        }

        return ItemStack.isSameItemSameComponents(first.getItem(), second.getItem());
    }

    public static void mergeNearby(ItemEntity self) {
        if (!canMergeState(self)) {
            return;
        }

        MergeStacksConfig config = MergeStacksConfig.get();
        // The box grows by the horizontal range on x and z and by the vertical range on y.
        AABB search = self.getBoundingBox().inflate(config.mergeRangeHorizontal, config.mergeRangeVertical, config.mergeRangeHorizontal);
        List<ItemEntity> nearby = self.level().getEntitiesOfClass(
            ItemEntity.class,
            search,
            candidate -> candidate != self && areMergable(self, candidate)
        );

        if (nearby.isEmpty()) {
            updateNameTag(self);
            return;
        }

        for (ItemEntity other : nearby) {
            if (self.isRemoved()) {
                break;
            }
            // Earlier merges in this loop may already have removed this entity or filled self, so
            // the pair is checked again.
            if (other.isRemoved() || !areMergable(self, other)) {
                continue;
            }

            // The larger pile absorbs the smaller one
            if (getTotalCount(other) > getTotalCount(self)) {
                merge(other, self);
            } else {
                // Equal totals leave self as the consumer.
                merge(self, other);
            }
        }

        if (!self.isRemoved()) {
            updateNameTag(self);
        }
    }

    /**
     * With a cap of 1000, a consumer of 900 and a supplier of 300 give room 100 and movable 100.
     * The 200 left on the supplier become 64 visible and 136 extra for an item that stacks to 64.
     */
    public static void merge(ItemEntity consumer, ItemEntity supplier) {
        if (consumer.isRemoved() || supplier.isRemoved() || consumer == supplier) {
            return;
        }

        ItemEntityAccessor consumerAccessor = (ItemEntityAccessor) consumer;
        ItemEntityAccessor supplierAccessor = (ItemEntityAccessor) supplier;

        int max = MergeStacksConfig.get().maxGroundStackSize;
        int supplierTotal = getTotalCount(supplier);
        int room = max - getTotalCount(consumer);
        int movable = Math.min(supplierTotal, room);
        if (movable <= 0) {
            return;
        }

        grow(consumer, movable);

        int remaining = supplierTotal - movable;
        if (remaining <= 0) {
            // Zeroing the extra count first makes tryRefillOnDiscard return false for this entity,
            // so the discard goes through.
            setExtraCount(supplier, 0);
            supplier.setItem(ItemStack.EMPTY);
            supplier.discard();
        } else {
            ItemStack template = supplier.getItem().copy();
            int visible = Math.min(remaining, template.getMaxStackSize());
            setExtraCount(supplier, remaining - visible);
            template.setCount(visible);
            supplier.setItem(template);
            updateNameTag(supplier);
        }

        // The merged pile keeps the longer pickup delay and the younger age, so it is not picked
        // up sooner or despawned earlier than either part.
        consumerAccessor.mergeStacks$setPickupDelay(Math.max(consumerAccessor.mergeStacks$getPickupDelay(), supplierAccessor.mergeStacks$getPickupDelay()));
        consumerAccessor.mergeStacks$setAge(Math.min(consumerAccessor.mergeStacks$getAge(), supplierAccessor.mergeStacks$getAge()));
        updateNameTag(consumer);
    }

    public static void grow(ItemEntity entity, int amount) {
        if (amount <= 0) {
            return;
        }
        // The whole amount goes into the extra count first, and refillItemStack then moves what
        // fits into the visible stack.
        setExtraCount(entity, getExtraCount(entity) + amount);
        refillItemStack(entity);
        updateNameTag(entity);
    }

    /**
     * Moves part of the extra count into the visible stack until that stack is full. For example,
     * with a max of 64, a count of 10 and 100 extra, 54 are refilled, leaving 64 visible and 46
     * extra.
     */
    public static void refillItemStack(ItemEntity entity) {
        int extra = getExtraCount(entity);
        if (extra <= 0) {
            return;
        }

        ItemStack stack = entity.getItem();
        if (stack.getItem() == Items.AIR) {
            return;
        }

        int maxSize = stack.getMaxStackSize();
        int count = Math.max(0, stack.getCount());
        if (count >= maxSize) {
            return;
        }

        int refill = Math.min(maxSize - count, extra);
        ItemStack updated = stack.copy();
        updated.setCount(count + refill);
        setExtraCount(entity, extra - refill);
        entity.setItem(updated);
    }

    // Replaces the visible stack with the next batch from the extra count; returns true if the entity should stay alive
    public static boolean tryRefillOnDiscard(Entity entity, Entity.RemovalReason reason) {
        // Only item entities removed with the DISCARDED reason are handled; any other reason lets
        // the removal proceed.
        if (!(entity instanceof ItemEntity itemEntity) || reason != Entity.RemovalReason.DISCARDED) {
            return false;
        }

        if (getExtraCount(itemEntity) <= 0) {
            return false;
        }

        ItemStack stack = itemEntity.getItem();
        if (stack.getItem() == Items.AIR) {
            return false;
        }

        ItemStack copied = stack.copy();
        // Setting the count to zero makes refillItemStack load a whole fresh batch. For example,
        // 100 extra with a max of 64 becomes 64 visible and 36 extra.
        copied.setCount(0);
        itemEntity.setItem(copied);
        refillItemStack(itemEntity);
        updateNameTag(itemEntity);
        return getTotalCount(itemEntity) > 0;
    }

    public static void updateNameTag(ItemEntity entity) {
        MergeStacksConfig config = MergeStacksConfig.get();
        int total = getTotalCount(entity);
        // The name is cleared when tags are disabled, the total is one or less, or the stack is
        // air.
        if (!config.showNameTag || total <= 1 || entity.getItem().getItem() == Items.AIR) {
            if (entity.hasCustomName()) {
                entity.setCustomName(null);
                entity.setCustomNameVisible(false);
            }
            return;
        }

        Component itemName = entity.getItem().getHoverName();
        Component desired = Component.empty().append(itemName).append(" x" + total);
        Component current = entity.getCustomName();
        // Only the plain text is compared, so the name is reset only when the item name or total
        // changes.
        if (current == null || !current.getString().equals(desired.getString())) {
            entity.setCustomName(desired);
        }
        entity.setCustomNameVisible(true);
    }

    public static void tryMergeNearbyOnSpawn(ItemEntity spawned) {
        mergeNearby(spawned);
    }

    private static Set<Identifier> getWhitelist() {
        if (whitelistCache == null) {
            whitelistCache = toIdSet(MergeStacksConfig.get().itemWhitelist);
        }
        return whitelistCache;
    }

    private static Set<Identifier> getBlacklist() {
        if (blacklistCache == null) {
            blacklistCache = toIdSet(MergeStacksConfig.get().itemBlacklist);
        }
        return blacklistCache;
    }

    /**
     * Entries that Identifier.tryParse rejects are dropped without error. Set.copyOf returns an
     * unmodifiable set, so the cached lists cannot be changed in place.
     */
    static Set<Identifier> toIdSet(Iterable<String> ids) {
        Set<Identifier> set = new HashSet<>();
        for (String id : ids) {
            Identifier parsed = Identifier.tryParse(id);
            if (parsed != null) {
                set.add(parsed);
            }
        }
        return Set.copyOf(set);
    }
}
