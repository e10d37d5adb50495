/*
 * Lets one item entity stand for more items than its visible stack by keeping a synced extra count
 * beside the normal ItemStack. On each server tick, the entity is passed to ItemGroundStack to
 * refill; on every fifth tick it also scans for merge partners. Vanilla merging is switched off
 * while the feature is enabled or extra remains. Pickups, empty setItem calls and removal are
 * intercepted so a pile drains into inventories in pieces instead of vanishing. The extra count is
 * also written to and read from save data.
 */
package com.obvaren.mergestacks.mixin;

import com.obvaren.mergestacks.config.MergeStacksConfig;
import com.obvaren.mergestacks.stack.ItemGroundStack;
import com.obvaren.mergestacks.stack.ItemPilePickup;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin extends Entity {

    @Unique
    private static final EntityDataAccessor<Integer> MERGE_STACKS$EXTRA_COUNT =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.INT);

    static {
        // Hands the synced key to ItemGroundStack, which reads and writes this value through it.
        ItemGroundStack.setDataExtraCount(MERGE_STACKS$EXTRA_COUNT);
    }

    /**
     * Set when a removal was turned into a refill; it makes setItem and playerTouch ignore calls
     * until the start of the next tick clears it.
     */
    @Unique
    private boolean mergeStacks$suppressDiscard;

    public ItemEntityMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void mergeStacks$defineExtraCount(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(MERGE_STACKS$EXTRA_COUNT, 0);
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;tick()V", shift = At.Shift.AFTER))
    private void mergeStacks$onTick(CallbackInfo ci) {
        // Clears any refill flag left from the previous tick before the rest of this tick runs.
        mergeStacks$suppressDiscard = false;
        ItemEntity self = mergeStacks$self();
        if (self.level().isClientSide()) {
            return;
        }
        // Runs right after the base Entity tick, before the merge scan or name tag update.
        ItemGroundStack.refillItemStack(self);
        // Scan for merge partners every 5 ticks; otherwise only refresh the name tag
        if (self.tickCount % 5 == 0) {
            ItemGroundStack.mergeNearby(self);
        } else {
            ItemGroundStack.updateNameTag(self);
        }
    }

    @Inject(method = "isMergable", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$isMergable(CallbackInfoReturnable<Boolean> cir) {
        // Reporting the entity as not mergable stops other entities' vanilla merge from absorbing
        // it, because vanilla knows nothing of the extra count.
        if (MergeStacksConfig.get().itemMergeEnabled || ItemGroundStack.getExtraCount(mergeStacks$self()) > 0) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "mergeWithNeighbours", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$skipVanillaMerge(CallbackInfo ci) {
        // Also blocks this entity's own vanilla merge whenever extra remains, even with the
        // feature turned off.
        if (MergeStacksConfig.get().itemMergeEnabled || ItemGroundStack.getExtraCount(mergeStacks$self()) > 0) {
            ci.cancel();
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void mergeStacks$saveExtra(ValueOutput output, CallbackInfo ci) {
        int extra = ItemGroundStack.getExtraCount(mergeStacks$self());
        // Only piles write the tag, so plain items save as in vanilla.
        if (extra > 0) {
            output.putInt(ItemGroundStack.EXTRA_COUNT_TAG, extra);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void mergeStacks$readExtra(ValueInput input, CallbackInfo ci) {
        ItemEntity self = mergeStacks$self();
        // A missing tag leaves the synced extra at its default of 0; the stack and name tag are
        // then brought in line with the loaded count.
        input.getInt(ItemGroundStack.EXTRA_COUNT_TAG).ifPresent(extra -> ItemGroundStack.setExtraCount(self, extra));
        ItemGroundStack.refillItemStack(self);
        ItemGroundStack.updateNameTag(self);
    }

    @Inject(method = "setItem", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$blockEmptyWhileExtra(ItemStack item, CallbackInfo ci) {
        // A refill already happened this tick, so any further setItem is ignored, whether empty or
        // not.
        if (mergeStacks$suppressDiscard) {
            ci.cancel();
            return;
        }
        if (!item.isEmpty()) {
            return;
        }
        ItemEntity self = mergeStacks$self();
        if (ItemGroundStack.getExtraCount(self) <= 0) {
            return;
        }
        // While extra items remain, an empty stack is replaced by one of the same item from extra
        // (count 0 reads as air). If the current item is already air, the call is simply dropped.
        ItemStack current = self.getItem();
        if (current.getItem() != Items.AIR) {
            ItemStack copied = current.copy();
            copied.setCount(1);
            // Trace: a stack being emptied with extra 10 becomes a stack of 1 with extra 9.
            ItemGroundStack.setExtraCount(self, ItemGroundStack.getExtraCount(self) - 1);
            // This nested call is not empty, so it passes this hook and reaches the vanilla
            // method.
            self.setItem(copied);
        }
        ci.cancel();
    }

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$cancelTouchWhileRefilling(Player player, CallbackInfo ci) {
        if (mergeStacks$suppressDiscard) {
            ci.cancel();
            return;
        }
        ItemEntity self = mergeStacks$self();
        if (ItemGroundStack.getExtraCount(self) <= 0) {
            return;
        }

        // Any pile is handled here instead of by vanilla, which would only see the visible stack.
        ci.cancel();
        ItemEntityAccessor accessor = (ItemEntityAccessor) self;
        // Same gates as a vanilla pickup: server side, entity not removed, pickup delay expired.
        if (self.level().isClientSide() || self.isRemoved() || accessor.mergeStacks$getPickupDelay() != 0) {
            return;
        }
        // An item tied to a target player can be picked up only by that player.
        if (accessor.mergeStacks$getTarget() != null
                && !accessor.mergeStacks$getTarget().equals(player.getUUID())) {
            return;
        }

        ItemStack template = self.getItem().copy();
        if (template.isEmpty()) {
            return;
        }

        int total = ItemGroundStack.getTotalCount(self);
        // The whole pile, visible plus extra, is offered through the inventory's add method, and
        // pickedUp is the count the transfer reports as taken.
        int pickedUp = ItemPilePickup.transfer(template, total, player.getInventory()::add);
        if (pickedUp <= 0) {
            return;
        }

        int remaining = total - pickedUp;
        // Trace: with total 200, a maximum stack size of 64 and 100 picked up, remaining is 100,
        // visible is 64 and extra becomes 36.
        int visible = Math.min(remaining, template.getMaxStackSize());
        ItemGroundStack.setExtraCount(self, remaining - visible);
        // When nothing remains, the old count is kept so setItem never receives an empty stack
        // before the discard.
        self.setItem(template.copyWithCount(remaining > 0 ? visible : template.getCount()));
        // Sends the pickup animation with the number of items taken.
        player.take(self, pickedUp);

        if (remaining == 0) {
            self.discard();
        }
        player.awardStat(Stats.ITEM_PICKED_UP.get(template.getItem()), pickedUp);
        player.onItemPickup(self);
        ItemGroundStack.updateNameTag(self);
    }

    /**
     * Re-syncs the item stack and name tag after a vanilla pickup.
     */
    @Inject(method = "playerTouch", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;onItemPickup(Lnet/minecraft/world/entity/item/ItemEntity;)V",
            shift = At.Shift.AFTER))
    private void mergeStacks$syncAfterPickup(Player player, CallbackInfo ci) {
        ItemEntity self = mergeStacks$self();
        ItemStack item = self.getItem();
        // Setting a copy instead of the same object makes the synced data see a new value and
        // resend it; an air stack is left alone.
        if (item.getItem() != Items.AIR) {
            self.setItem(item.copy());
        }
        ItemGroundStack.updateNameTag(self);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // If ItemGroundStack refills the entity instead of letting it go, the removal is undone
        // and the flag blocks this tick's remaining setItem and playerTouch calls; otherwise
        // normal removal proceeds.
        if (ItemGroundStack.tryRefillOnDiscard(mergeStacks$self(), reason)) {
            mergeStacks$suppressDiscard = true;
            unsetRemoved();
            return;
        }
        super.remove(reason);
    }

    @Unique
    private ItemEntity mergeStacks$self() {
        return (ItemEntity) (Object) this;
    }
}
