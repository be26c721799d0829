// The example that plays the host: a single-player game (integrated server and client in one
// process) that loads the mod as the Forge loader would, then reads typed lines from standard input.
package example;

import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.Colony;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class ExampleGame {
    public final String modId;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.m_129783_();
    public final ServerPlayer player = new ServerPlayer(level, "Dev", 4);
    public final Minecraft client = Minecraft.m_91087_();
    private int mouseX;
    private int mouseY;

    private ExampleGame(String modId) {
        this.modId = modId;
    }

    public static void main(String[] args) throws Exception {
        ExampleGame game = start(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                game.handle(line.stripLeading());
            }
        }
    }

    /** Loads the mod from the classes beside its mods.toml, starts the server and the client. */
    public static ExampleGame start(Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        MineColonies.init();
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst().orElseThrow();
        ExampleGame game = new ExampleGame(modClass.getAnnotation(Mod.class).value());
        ModLoadingContext.get().setActiveMod(game.modId);
        modClass.getConstructor().newInstance();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each annotated class is registered on the bus it names without reading the annotation's
        // Dist or modid values, which Forge checks before it registers a class.
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        // Common setup is posted before the registry events, whereas Forge fires RegisterEvent
        // first, and only the entity type and colony event type registries get a RegisterEvent
        // here, where Forge fires one for every registry.
        modBus.post(new FMLCommonSetupEvent());
        for (Registry<?> registry : List.of(BuiltInRegistries.f_256780_, MineColonies.COLONY_EVENT_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }

        MineColonies.COLONY_MANAGER.register(new Colony(1, game.level, new BlockPos(0, 64, 0), 64, 100));
        MineColonies.COLONY_MANAGER.register(new Colony(2, game.level, new BlockPos(1000, 64, 1000), 48, 10));
        game.player.m_6034_(0.5, 64, 0.5);
        game.level.m_7967_(game.player);
        game.server.m_6846_().add(game.player);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(game.server.getCommands().getDispatcher()));
        game.client.f_91074_ = new LocalPlayer(new ClientPacketListener(
                command -> game.server.getCommands().performPrefixedCommand(game.player.createCommandSourceStack(), command)));
        return game;
    }

    /** Every class in the folder or jar that holds the mod's META-INF/mods.toml, not initialized. */
    private static List<Class<?>> modClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Path.of(ExampleGame.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ExampleGame.class.getClassLoader()));
            }
        }
        return classes;
    }

    public void handle(String line) {
        String[] words = line.split(" +");
        Screen screen = client.screen;
        switch (words[0]) {
            case "suggest" -> System.out.println("[suggest] " + server.getCommands().getDispatcher()
                    .getCompletionSuggestions(line.substring("suggest ".length()).replaceFirst("^/", ""), player.createCommandSourceStack()));
            case "tick" -> {
                for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                    server.tickServer();
                }
            }
            case "time" -> level.setDayTime(Long.parseLong(words[1]));
            case "tp" -> player.m_6034_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(words[1]));
                if (type == null) {
                    System.out.println("[game] Unknown entity " + words[1]);
                    return;
                }
                Entity entity = type.m_20615_(level);
                entity.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                level.m_7967_(entity);
                System.out.println("[game] Summoned " + words[1] + " at " + entity.m_20183_());
            }
            case "kill" -> {
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(words[1]));
                int killed = 0;
                for (Entity entity : level.getAllEntities()) {
                    if (entity.getType() == type && entity instanceof LivingEntity living && living.m_6084_()) {
                        living.kill();
                        killed++;
                    }
                }
                System.out.println("[game] Killed " + killed + " " + words[1]);
            }
            case "modconfig" -> ConfigScreenHandler.getScreenFactoryFor(modId)
                    .ifPresent(factory -> client.m_91152_(factory.apply(client, screen)));
            case "click" -> {
                mouse(words);
                if (screen != null) {
                    screen.mouseClicked(mouseX, mouseY);
                }
            }
            case "hover" -> mouse(words);
            case "type" -> {
                if (screen != null) {
                    screen.charTyped(line.substring("type ".length()));
                }
            }
            case "key" -> {
                if (screen != null) {
                    screen.m_7933_(Integer.parseInt(words[1]), 0, 0);
                }
            }
            case "scroll" -> {
                if (screen != null) {
                    screen.m_6050_(mouseX, mouseY, Double.parseDouble(words[1]));
                }
            }
            case "resize" -> client.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            default -> {
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    System.out.println("[game] Unknown line: " + line);
                }
                return;
            }
        }
        if (List.of("modconfig", "click", "hover", "type", "key", "scroll", "resize").contains(words[0])) {
            printScreen();
        }
    }

    private void mouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    /** Renders the open screen at the mouse and prints its title, text, tooltips and widgets. */
    public void printScreen() {
        Screen screen = client.screen;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, mouseX, mouseY, 0);
        System.out.println("[screen] " + screen.getTitle().getString());
        graphics.getTexts().forEach(text -> System.out.println("  text " + text));
        graphics.getTooltips().forEach(text -> System.out.println("  tooltip " + text));
        for (AbstractWidget widget : screen.getWidgets()) {
            System.out.println("  " + widget + (widget.f_93624_ ? "" : " (hidden)"));
        }
    }
}
