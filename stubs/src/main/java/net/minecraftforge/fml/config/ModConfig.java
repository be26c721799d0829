// Stand-in for the Forge loader, which can't be had here: the kinds of config file.
package net.minecraftforge.fml.config;

import java.util.Locale;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        /** A mod's file of this type, for example mccustomraids-common.toml. */
        public String fileName(String modId) {
            return modId + "-" + name().toLowerCase(Locale.ROOT) + ".toml";
        }
    }
}
