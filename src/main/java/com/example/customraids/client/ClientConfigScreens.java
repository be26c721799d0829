package com.example.customraids.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Client-only registration, run by CustomRaidsMod on the client: the Config button of the mod list
 * opens the general settings screen over the screen it was pressed on.
 */
public final class ClientConfigScreens {
    private ClientConfigScreens() {
    }

    /**
     * Must run while this mod is the active loading context; the parent is handed on so the
     * settings screen knows the screen it was opened over.
     */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new GeneralConfigScreen(parent)));
    }
}
