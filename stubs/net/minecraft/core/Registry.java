// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public <V extends T> V register(String path, V value) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /**
     * Unknown values give null; Minecraft's item and entity-type registries give their default id.
     */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }
}
