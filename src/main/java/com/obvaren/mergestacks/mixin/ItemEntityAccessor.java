/*
 * Exposes ItemEntity's private pickup delay, age and owner target fields as interface methods.
 * Other code casts an item entity to this interface to read or set them.
 */
package com.obvaren.mergestacks.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    @Accessor("pickupDelay")
    int mergeStacks$getPickupDelay();

    @Accessor("pickupDelay")
    void mergeStacks$setPickupDelay(int delay);

    @Accessor("age")
    int mergeStacks$getAge();

    @Accessor("age")
    void mergeStacks$setAge(int age);

    @Accessor("target")
    UUID mergeStacks$getTarget();
}
