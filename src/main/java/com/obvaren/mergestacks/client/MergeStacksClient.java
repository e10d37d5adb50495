package com.obvaren.mergestacks.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint with no setup; all settings come from the JSON file.
 */
public class MergeStacksClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // No client config screen — config file: config/merge-stacks.json
    }
}
