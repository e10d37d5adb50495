// Stand-in for Minecraft's ValueOutput, on JSON.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

/**
 * Writes into a JsonObject; Minecraft's ValueOutput is an interface instead.
 */
public class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    public void putDouble(String key, double value) {
        json.addProperty(key, value);
    }

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }
}
