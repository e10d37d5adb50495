package com.obvaren.mergestacks.stack;

import com.obvaren.mergestacks.config.MergeStacksConfig;
import com.obvaren.mergestacks.mixin.LivingEntityInvoker;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.phys.AABB;

/**
 * A mob stack is one mob standing for several, with the count kept in synced entity data.
 */
public final class MobStack {
    private static EntityDataAccessor<Integer> dataStackSize;

    private static Set<Identifier> whitelistCache;

    private MobStack() {
    }

    public static void setDataStackSize(EntityDataAccessor<Integer> accessor) {
        // Only the first accessor given is kept, and later calls are ignored.
        if (dataStackSize == null) {
            dataStackSize = accessor;
        }
    }

    // The whitelist is rebuilt from config on the next lookup.
    public static void invalidateMobLists() {
        whitelistCache = null;
    }

    public static int getStackSize(Mob mob) {
        return mob.getEntityData().get(dataStackSize);
    }

    public static void setStackSize(Mob mob, int size) {
        mob.getEntityData().set(dataStackSize, Math.max(1, size));
    }

    public static boolean canMergeState(Mob mob) {
        MergeStacksConfig config = MergeStacksConfig.get();
        if (!config.mobMergeEnabled || mob.level().isClientSide() || !mob.isAlive()) {
            return false;
        }
        // A stack already at the configured maximum can neither absorb nor be absorbed.
        return getWhitelist().contains(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()))
                && getStackSize(mob) < config.maxMobStackSize;
    }

    public static boolean areMergable(Mob first, Mob second) {
        if (first == second || first.getType() != second.getType() || !canMergeState(first) || !canMergeState(second)) {
            return false;
        }
        // Members are alike in all that feeding and shearing act on one at a time.
        if (first instanceof Animal a && second instanceof Animal b
                && (a.isBaby() != b.isBaby() || a.isInLove() || b.isInLove())) {
            return false;
        }
        return !(first instanceof Sheep a && second instanceof Sheep b)
                || (a.getColor() == b.getColor() && a.isSheared() == b.isSheared());
    }

    public static void mergeNearby(Mob self) {
        if (!canMergeState(self)) {
            return;
        }

        double range = MergeStacksConfig.get().mobMergeRange;
        AABB search = self.getBoundingBox().inflate(range, range, range);
        List<Mob> nearby = self.level().getEntitiesOfClass(Mob.class, search, candidate -> areMergable(self, candidate));

        for (Mob other : nearby) {
            // Self is removed when it was the smaller stack and was fully absorbed.
            if (self.isRemoved()) {
                break;
            }
            if (!areMergable(self, other)) {
                continue;
            }

            // The larger stack absorbs the smaller one
            if (getStackSize(other) > getStackSize(self)) {
                merge(other, self);
            } else {
                merge(self, other);
            }
        }

        if (!self.isRemoved()) {
            updateNameTag(self);
        }
    }

    public static void merge(Mob consumer, Mob supplier) {
        int supplierSize = getStackSize(supplier);
        int movable = Math.min(supplierSize, MergeStacksConfig.get().maxMobStackSize - getStackSize(consumer));
        if (movable <= 0) {
            return;
        }

        setStackSize(consumer, getStackSize(consumer) + movable);
        if (movable == supplierSize) {
            supplier.discard();
        } else {
            setStackSize(supplier, supplierSize - movable);
            updateNameTag(supplier);
        }
        updateNameTag(consumer);
    }

    public static void updateNameTag(Mob mob) {
        int size = getStackSize(mob);
        String typeName = mob.getType().getDescription().getString();
        Component current = mob.getCustomName();
        if (!MergeStacksConfig.get().showNameTag || size <= 1) {
            // Only a name this class set is cleared, so a mob named otherwise keeps its name.
            if (current != null && current.getString().startsWith(typeName + " x")) {
                mob.setCustomName(null);
                mob.setCustomNameVisible(false);
            }
            return;
        }

        // Example: a stack of 5 cows reads "Cow x5".
        String desired = typeName + " x" + size;
        if (current == null || !current.getString().equals(desired)) {
            mob.setCustomName(Component.empty().append(desired));
        }
        mob.setCustomNameVisible(true);
    }

    // Takes one animal out of a stack of two or more, at the same place and age; null otherwise.
    public static Animal splitOne(Mob mob) {
        int size = getStackSize(mob);
        if (size < 2 || !(mob instanceof Animal animal) || !(mob.getType().create(mob.level()) instanceof Animal split)) {
            return null;
        }

        split.setPos(animal.getX(), animal.getY(), animal.getZ());
        split.setAge(animal.getAge());
        if (animal instanceof Sheep sheep && split instanceof Sheep splitSheep) {
            splitSheep.setColor(sheep.getColor());
            splitSheep.setSheared(sheep.isSheared());
        }
        setStackSize(mob, size - 1);
        updateNameTag(mob);
        mob.level().addFreshEntity(split);
        return split;
    }

    // One member of a stack of two or more dies in place of the mob; false when it dies as in vanilla.
    public static boolean dieOne(Mob mob, DamageSource source) {
        int size = getStackSize(mob);
        if (size < 2 || !(mob.level() instanceof ServerLevel level)) {
            return false;
        }

        ((LivingEntityInvoker) mob).mergeStacks$dropAllDeathLoot(level, source);
        setStackSize(mob, size - 1);
        mob.setHealth(mob.getMaxHealth());
        updateNameTag(mob);
        return true;
    }

    private static Set<Identifier> getWhitelist() {
        if (whitelistCache == null) {
            whitelistCache = ItemGroundStack.toIdSet(MergeStacksConfig.get().mobWhitelist);
        }
        return whitelistCache;
    }
}
