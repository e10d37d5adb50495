/*
 * Gives every Mob a synced stack size, defaulting to 1, so one entity can stand for several mobs.
 * On each server tick the mob goes to MobStack, which looks for merge partners every tenth tick
 * and otherwise refreshes the name tag. The size is saved under MergeStacksMobCount when it
 * exceeds 1 and restored on load. Death is routed through MobStack.dieOne, so a stack can shed one
 * member instead of the whole entity dying.
 */
package com.obvaren.mergestacks.mixin;

import com.obvaren.mergestacks.stack.MobStack;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobMixin extends LivingEntity {

    /**
     * Defined on Mob so every subclass gets the slot; the static block gives MobStack the key it
     * uses to read and write it.
     */
    @Unique
    private static final EntityDataAccessor<Integer> MERGE_STACKS$STACK_SIZE =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.INT);

    static {
        MobStack.setDataStackSize(MERGE_STACKS$STACK_SIZE);
    }

    protected MobMixin(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void mergeStacks$defineStackSize(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // A default of 1 means an ordinary unstacked mob.
        builder.define(MERGE_STACKS$STACK_SIZE, 1);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void mergeStacks$onTick(CallbackInfo ci) {
        Mob self = mergeStacks$self();
        if (self.level().isClientSide()) {
            return;
        }
        // Ticks 10, 20, 30 and so on run the merge scan; all other ticks only refresh the label.
        if (self.tickCount % 10 == 0) {
            MobStack.mergeNearby(self);
        } else {
            MobStack.updateNameTag(self);
        }
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void mergeStacks$saveStack(ValueOutput output, CallbackInfo ci) {
        int size = MobStack.getStackSize(mergeStacks$self());
        // Size 1 is the default, so plain mobs add nothing to their save data.
        if (size > 1) {
            output.putInt("MergeStacksMobCount", size);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void mergeStacks$readStack(ValueInput input, CallbackInfo ci) {
        Mob self = mergeStacks$self();
        // Without the tag, the size stays at its synced default of 1.
        input.getInt("MergeStacksMobCount").ifPresent(size -> MobStack.setStackSize(self, size));
        MobStack.updateNameTag(self);
    }

    /**
     * A stack of two or more loses one member instead of dying; a single mob dies as in vanilla.
     */
    @Override
    public void die(DamageSource source) {
        // die is overridden instead of injected; when MobStack reports it did not handle the
        // death, the inherited LivingEntity.die runs.
        if (!MobStack.dieOne(mergeStacks$self(), source)) {
            super.die(source);
        }
    }

    @Unique
    private Mob mergeStacks$self() {
        return (Mob) (Object) this;
    }
}
