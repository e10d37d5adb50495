// Stand-in for Minecraft's ValueInput, on JSON.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

public class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    private Optional<JsonElement> get(String key) {
        return Optional.ofNullable(json.get(key));
    }

    public Optional<Integer> getInt(String key) {
        // A value that is not a number throws here, where Minecraft gives empty.
        return get(key).map(JsonElement::getAsInt);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key).map(JsonElement::getAsDouble).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return get(key).map(JsonElement::getAsString).orElse(fallback);
    }
}
