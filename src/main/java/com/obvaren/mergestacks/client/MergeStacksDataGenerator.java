/*
 * Data generation entry point whose hook does nothing, so a data generation run adds no files for
 * this mod.
 */
package com.obvaren.mergestacks.client;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class MergeStacksDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // Nothing to generate.
    }
}
