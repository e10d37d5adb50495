/*
 * Stops a shear from affecting every mob in a stacked sheep. One member is split off through
 * MobStack.splitOne, and shear runs on that split sheep, with the original call cancelled.
 */
package com.obvaren.mergestacks.mixin;

import com.obvaren.mergestacks.stack.MobStack;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shears one sheep split off a stack rather than the whole stack.
 */
@Mixin(Sheep.class)
public abstract class SheepMixin {

    @Inject(method = "shear", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$shearOneFromStack(ServerLevel level, SoundSource soundSource, ItemStack tool,
            CallbackInfo ci) {
        Sheep self = (Sheep) (Object) this;
        if (MobStack.getStackSize(self) <= 1) {
            return;
        }

        Animal split = MobStack.splitOne(self);
        // If the split fails or yields something other than a sheep, the original shear runs on
        // the whole stack.
        if (split instanceof Sheep splitSheep) {
            // This call passes through the same hook again, which splits only while the stack size
            // exceeds 1.
            splitSheep.shear(level, soundSource, tool);
            ci.cancel();
        }
    }
}
