// Stand-in for the Forge loader, which can't be had here: the game folder and its config folder.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("run");

    /** The loader sets the game folder before any mod loads. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(CONFIGDIR.get());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
