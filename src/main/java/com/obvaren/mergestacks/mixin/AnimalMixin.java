/*
 * On the server, intercepts feeding an animal that stands for two or more mobs. When the held item
 * is food and the animal could either breed as an adult or still grow up, MobStack splits one
 * member off and the interaction is replayed on that split animal. Its result becomes the result
 * for the stack, so the stack itself is not fed.
 */
package com.obvaren.mergestacks.mixin;

import com.obvaren.mergestacks.stack.MobStack;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Splits one animal off a stack and feeds that one instead of the whole stack.
 */
@Mixin(Animal.class)
public abstract class AnimalMixin {

    @Shadow
    public abstract boolean isFood(ItemStack stack);

    @Shadow
    public abstract boolean canFallInLove();

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void mergeStacks$feedFromStack(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        Animal self = (Animal) (Object) this;
        if (self.level().isClientSide()) {
            return;
        }

        // Single mobs keep the vanilla path untouched.
        if (MobStack.getStackSize(self) <= 1) {
            return;
        }

        ItemStack itemStack = player.getItemInHand(hand);
        if (!isFood(itemStack)) {
            return;
        }

        // An adult qualifies only with age 0, the ability to enter love mode and a server player
        // feeding it; a baby qualifies while it can still age up. If neither applies, no split is
        // made.
        boolean feedAdult = player instanceof ServerPlayer && self.getAge() == 0 && canFallInLove();
        boolean feedBaby = self.canAgeUp();
        if (!feedAdult && !feedBaby) {
            return;
        }

        Animal split = MobStack.splitOne(self);
        // Without a split animal, the vanilla interaction proceeds on the stack.
        if (split == null) {
            return;
        }

        // Setting the return value also cancels the original call on the stack.
        cir.setReturnValue(split.mobInteract(player, hand));
    }
}
