// The host's part (Forge's loader and Minecraft's single-player start), usable as a library: boot(Options) gives a Game.
package launcher;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandSource;
import net.minecraft.data.DataGenerator;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.GatherDataEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    /** The world type whose generator makes the overworld. */
    public static final ResourceLocation WORLD_TYPE = new ResourceLocation("opwllegacy", "one_piece");
    public static final String MINEMINENOMI_VERSION = "0.10.12";
    static final int TICKS_AFTER_COMMAND = 5;

    /**
     * settings: generator settings string ("" = defaults); world: world folder; seed; withMineminenomi: load the
     * mineminenomi stand-in as that mod; datagen: when set, run the data generator into this folder instead of playing.
     */
    public record Options(String settings, Path world, long seed, boolean withMineminenomi, Path datagen) {
        public static Options defaults() {
            return new Options("", Paths.get("run", "world"), 0L, false, null);
        }

        public Options withWorld(Path folder) {
            return new Options(settings, folder, seed, withMineminenomi, datagen);
        }

        public Options loadingMineminenomi() {
            return new Options(settings, world, seed, true, datagen);
        }
    }

    /** A running single-player game: the integrated server and its one player. */
    public static final class Game {
        public final MinecraftServer server;
        public final ServerPlayerEntity player;
        public final Minecraft client;
        public final CommandDispatcher<CommandSource> dispatcher;
        private boolean stopped;

        Game(MinecraftServer server, ServerPlayerEntity player, Minecraft client, CommandDispatcher<CommandSource> dispatcher) {
            this.server = server;
            this.player = player;
            this.client = client;
            this.dispatcher = dispatcher;
        }

        /** Runs one command line as the player (a leading "/" is dropped), ticks a few times, returns the messages it got. */
        public List<String> run(String line) {
            String command = line.strip();
            if (command.startsWith("/")) command = command.substring(1);
            // The online player with this UUID (a relogged player is a new object with its own messages).
            ServerPlayerEntity current = server.func_184103_al().func_177451_a(player.func_110124_au());
            List<String> messages = (current == null ? player : current).messages;
            int before = messages.size();
            if (!command.isEmpty()) server.runCommand(player, command);
            tick(TICKS_AFTER_COMMAND);
            return new ArrayList<>(messages.subList(before, messages.size()));
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tick();
                client.runTick();
            }
        }

        /** Stops the server as the game does (stopping events, saved data and players written). */
        public synchronized void stop() {
            if (!stopped) server.stop();
            stopped = true;
        }
    }

    private static Options booted;
    private static IEventBus modBus;
    private static Game game;

    private Launcher() {
    }

    /**
     * Loads the mod (once per JVM: its mixins and static state stay) and starts the game (null after a data
     * generator run). A second call with the same options gives the same game.
     */
    public static synchronized Game boot(Options options) {
        if (booted != null) {
            if (!booted.equals(options)) throw new IllegalStateException("this JVM already booted the mod with " + booted);
            return game;
        }
        booted = options;
        loadMod(options.withMineminenomi());
        if (options.datagen() != null) {
            runDataGenerator(options.datagen());
            return null;
        }
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runQueuedWork();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runQueuedWork();
        game = play(options);
        return game;
    }

    /** Constructs the mod (the agent found it, set the mod list and started Mixin) and fires the registry events. */
    private static void loadMod(boolean withMineminenomi) {
        ModScan mod = Agent.mod;
        if (mod == null) throw new IllegalStateException("start the JVM with -javaagent:<stubs jar> so the mod's mixins apply");
        if (withMineminenomi != Agent.withMineminenomi) {
            throw new IllegalStateException("the mod list is decided at JVM start: use -javaagent:<stubs jar>"
                    + (withMineminenomi ? "=mineminenomi" : "") + " for these options");
        }
        modBus = new EventBus();
        FMLJavaModLoadingContext.init(modBus);
        try {
            // The mineminenomi stand-in loads first, as a dependency would: its fruits, effect and capabilities.
            if (withMineminenomi) Class.forName("xyz.pixelatedw.mineminenomi.ModMain").getDeclaredConstructor().newInstance();
            Class.forName(mod.modClass).getDeclaredConstructor().newInstance();
            for (ModScan.Subscriber subscriber : mod.subscribers) {
                if (!subscriber.sides().isEmpty() && !subscriber.sides().contains("CLIENT")) continue;
                Class<?> type = Class.forName(subscriber.className());
                (subscriber.bus().equals("MOD") ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the mod " + mod.modId, e);
        }
        modBus.post(new RegistryEvent.Register<>(ForgeRegistries.BLOCKS));
        modBus.post(new RegistryEvent.Register<>(ForgeRegistries.ITEMS));
        modBus.post(new RegistryEvent.Register<>(ForgeRegistries.WORLD_TYPES));
    }

    private static void runDataGenerator(Path output) {
        DataGenerator generator = new DataGenerator(output);
        modBus.post(new GatherDataEvent(generator, true));
        try {
            generator.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Game play(Options options) {
        Minecraft client = Minecraft.create();
        ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue(WORLD_TYPE);
        if (type == null) throw new IllegalStateException("world type " + WORLD_TYPE + " is not registered");
        ChunkGenerator generator = type.createChunkGenerator(WorldGenRegistries.field_243657_i,
                WorldGenRegistries.field_243658_j, options.seed(), options.settings());
        List<CommandDispatcher<CommandSource>> dispatcher = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RegisterCommandsEvent.class,
                event -> dispatcher.add(event.getDispatcher()));
        MinecraftServer server = new MinecraftServer(options.world(), options.seed(), generator);
        server.start();
        ServerPlayerEntity player = server.login("Player");
        client.joinWorld(player);
        Game started = new Game(server, player, client, dispatcher.isEmpty() ? null : dispatcher.get(dispatcher.size() - 1));
        started.tick(1);
        return started;
    }
}
