/*
 * Server-side entry point that loads the JSON config, then calls the item and mob stack classes to
 * clear their lists before any merging runs. It registers an entity-load hook so each item entity
 * appearing in a server level tries to merge with nearby items at once. All later stacking work is
 * driven by mixins on item and mob ticks.
 */
package com.obvaren.mergestacks;

import com.obvaren.mergestacks.config.MergeStacksConfig;
import com.obvaren.mergestacks.stack.ItemGroundStack;
import com.obvaren.mergestacks.stack.MobStack;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeStacks implements ModInitializer {
    public static final String MOD_ID = "merge-stacks";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        MergeStacksConfig.load();
        // Runs after the config load, so anything rebuilt later follows the settings just read.
        ItemGroundStack.invalidateItemLists();
        MobStack.invalidateMobLists();

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Keeps any client-side level out of the merge even though the event fires per loaded
            // entity.
            if (entity.level().isClientSide()) {
                return;
            }
            if (entity instanceof ItemEntity itemEntity) {
                ItemGroundStack.tryMergeNearbyOnSpawn(itemEntity);
            }
        });

        LOGGER.info("Merge Stacks ready (items + mobs; inventory stays at vanilla stack size)");
    }

    /**
     * Builds an identifier in the mod's namespace; for example, id("x") gives merge-stacks:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
