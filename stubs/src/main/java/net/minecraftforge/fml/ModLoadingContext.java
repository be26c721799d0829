// Stand-in for the Forge loader, which can't be had here: what the mod being loaded registers with the loader: configs and extension points.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final Map<String, Map<Class<?>, Supplier<?>>> extensionPoints = new HashMap<>();
    private String activeModId;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The loader names the mod whose code runs next. */
    public void setActiveMod(String modId) {
        this.activeModId = modId;
    }

    /** Opens <config dir>/<mod id>-<type>.toml and reads the spec's values from it. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // Loads the file at once, unlike Forge, which loads configs later in mod loading.
        spec.load(FMLPaths.CONFIGDIR.get().resolve(type.fileName(activeModId)));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.computeIfAbsent(activeModId, id -> new HashMap<>()).put(point, extension);
    }

    public <T> Optional<T> getExtensionPoint(String modId, Class<T> point) {
        Supplier<?> extension = extensionPoints.getOrDefault(modId, Map.of()).get(point);
        return extension == null ? Optional.empty() : Optional.of(point.cast(extension.get()));
    }
}
