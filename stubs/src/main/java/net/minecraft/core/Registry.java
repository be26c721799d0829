// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a registry of ids to values, in the order they were registered.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceLocation id) {
        this.key = ResourceKey.createRegistryKey(id);
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation id, T value) {
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        }
        entries.put(id, value);
        return value;
    }

    /** keySet(): every id in the registry. */
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    /** containsKey(ResourceLocation). */
    public boolean m_7804_(ResourceLocation id) {
        return entries.containsKey(id);
    }

    /** get(ResourceLocation): the value, or null when absent. */
    public T m_7745_(ResourceLocation id) {
        return id == null ? null : entries.get(id);
    }
}
