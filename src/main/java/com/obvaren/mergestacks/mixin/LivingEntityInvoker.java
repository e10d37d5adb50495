/*
 * Exposes LivingEntity's protected dropAllDeathLoot through an invoker. Other code casts a living
 * entity to this interface to make it drop its death loot for a given level and damage source.
 */
package com.obvaren.mergestacks.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityInvoker {

    @Invoker("dropAllDeathLoot")
    void mergeStacks$dropAllDeathLoot(ServerLevel level, DamageSource source);
}
