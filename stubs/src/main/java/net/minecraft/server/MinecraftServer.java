// Stand-in for Minecraft 1.16.5's net.minecraft.server.MinecraftServer (called members only) and the integrated game runtime.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import net.minecraft.command.Commands;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerProfile;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.loot.LootTableManager;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.SimpleRegistry;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.PlayerData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One single-player server in one thread: new MinecraftServer(folder, seed, generator), start(),
 * login(name), tick(), runCommand(player, line), stop(). The world folder keeps level.dat (seed,
 * overworld generator by its codec, the other dimensions with their type and generator, spawn,
 * time, game rules), playerdata/ and the worlds' data.
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LogManager.getLogger();
    /** In chunks: 48 blocks around a player are loaded. */
    private static final int VIEW_DISTANCE = 3;
    private static final Pattern DIMENSION_TYPE_FILE = Pattern.compile("data/([a-z0-9_.-]+)/dimension_type/([a-z0-9_./-]+)\\.json");

    private final Path worldDir;
    private final DynamicRegistries registries = new DynamicRegistries();
    private final DimensionGeneratorSettings generatorSettings;
    private final ServerConfiguration configuration;
    private final CompoundNBT levelData;
    private final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final LootTableManager lootTables = new LootTableManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCounter;
    private boolean running;
    private boolean stopped;

    /**
     * A server on the world folder. A folder with a level.dat keeps its seed, generator (the given
     * ones are then only a fallback) and other dimensions; otherwise the given seed and overworld
     * generator are used.
     */
    public MinecraftServer(Path worldDir, long seed, ChunkGenerator overworldGenerator) {
        try {
            this.worldDir = Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        loadDimensionTypes();
        levelData = readLevelData();
        ChunkGenerator generator = overworldGenerator;
        if (levelData != null) {
            seed = levelData.func_74763_f("Seed");
            generator = decodeGenerator(levelData.func_74779_i("Generator"), overworldGenerator);
        }
        if (generator == null) throw new IllegalArgumentException("No overworld generator for " + worldDir);
        SimpleRegistry<Dimension> dimensions = new SimpleRegistry<>(Registry.field_239700_af_, Lifecycle.stable());
        SimpleRegistry<DimensionType> types = registries.func_243612_b(Registry.field_239698_ad_);
        dimensions.func_218381_a(Dimension.field_236053_b_, new Dimension(() -> types.func_243576_d(DimensionType.field_235999_c_), generator), Lifecycle.stable());
        ListNBT saved = levelData == null ? new ListNBT() : levelData.func_150295_c("Dimensions", 10);
        for (int i = 0; i < saved.size(); i++) {
            CompoundNBT dimension = saved.func_150305_b(i);
            DimensionType type = types.func_243576_d(RegistryKey.func_240903_a_(Registry.field_239698_ad_, new ResourceLocation(dimension.func_74779_i("Type"))));
            dimensions.func_218381_a(RegistryKey.func_240903_a_(Registry.field_239700_af_, new ResourceLocation(dimension.func_74779_i("Id"))),
                    new Dimension(() -> type, decodeGenerator(dimension.func_74779_i("Generator"), null)), Lifecycle.stable());
        }
        generatorSettings = new DimensionGeneratorSettings(seed, true, false, dimensions);
        configuration = new ServerConfiguration(generatorSettings);
        playerList = new PlayerList(this, new PlayerData(this.worldDir.resolve("playerdata").toFile()));
    }

    // ---- the runtime ----

    /** AboutToStart, a ServerWorld per registered Dimension (Load each), the spawn of a new overworld, commands, Started. */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setServer(this);
        running = true;
        MinecraftForge.EVENT_BUS.post(new FMLServerAboutToStartEvent(this));
        for (Map.Entry<RegistryKey<Dimension>, Dimension> entry : new ArrayList<>(generatorSettings.func_236224_e_().func_239659_c_())) {
            RegistryKey<World> key = RegistryKey.func_240903_a_(Registry.field_239699_ae_, entry.getKey().func_240901_a_());
            Dimension dimension = entry.getValue();
            worlds.put(key, new ServerWorld(this, key, dimension.func_236059_a_().get(), dimension.func_236064_c_()));
        }
        ServerWorld overworld = func_241755_D_();
        if (overworld == null) throw new IllegalStateException("No overworld dimension registered");
        if (levelData != null) applyLevelData(overworld);
        for (ServerWorld world : worlds.values()) MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        if (levelData == null && !MinecraftForge.EVENT_BUS.post(new WorldEvent.CreateSpawnPosition(overworld))) {
            // A new world spawns one block above the highest motion-blocking block at x 0, z 0
            // here; Minecraft's server searches the generator's spawn biomes for a spot instead.
            overworld.func_241124_a__(new BlockPos(0, overworld.func_201676_a(Heightmap.Type.MOTION_BLOCKING, 0, 0) + 1, 0), 0.0F);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.dispatcher()));
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(this));
    }

    /** Logs a player in by name (offline profile); its saved data is read from the world folder. */
    public ServerPlayerEntity login(String name) {
        return playerList.login(PlayerProfile.offline(name));
    }

    /** One server tick: server, world and player tick events around the updates, then queued tasks; dead players respawn. */
    public void tick() {
        tickCounter++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerWorld world : new ArrayList<>(worlds.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, world));
            world.tick();
            for (Entity entity : world.entities()) if (!(entity instanceof ServerPlayerEntity)) entity.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, world));
        }
        for (ServerPlayerEntity player : playerList.func_181057_v()) {
            loadAround(player);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        runTasks();
        for (ServerPlayerEntity player : playerList.func_181057_v()) {
            // A dead player respawns at the end of this tick here; in Minecraft it waits until its
            // client asks to respawn.
            if (!player.func_70089_S() && !player.func_193105_t()) playerList.respawn(player);
        }
    }

    /** The chunks within the view distance of a player are loaded, as the game does. */
    private void loadAround(ServerPlayerEntity player) {
        int chunkX = player.func_233580_cy_().func_177958_n() >> 4, chunkZ = player.func_233580_cy_().func_177952_p() >> 4;
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++)
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++)
                player.func_71121_q().func_72863_F().getChunk(chunkX + dx, chunkZ + dz, ChunkStatus.field_222617_m, true);
    }

    /** Runs a command line as the player (the online player with its UUID); errors become red messages to it. */
    public int runCommand(ServerPlayerEntity player, String line) {
        ServerPlayerEntity current = playerList.func_177451_a(player.func_110124_au());
        int result = commands.run((current == null ? player : current).getCommandSource(), line);
        runTasks();
        return result;
    }

    /** Stopping event, players and worlds saved (logged out, unloaded), level.dat written, Stopped event. */
    public void stop() {
        if (stopped) return;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(this));
        runTasks();
        for (ServerPlayerEntity player : playerList.func_181057_v()) playerList.logout(player);
        for (ServerWorld world : worlds.values()) {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Save(world));
            world.save();
        }
        writeLevelData();
        for (ServerWorld world : worlds.values()) MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
        running = false;
        stopped = true;
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppedEvent(this));
        ServerLifecycleHooks.setServer(null);
    }

    @Override
    public void execute(Runnable task) {
        // Always queues, even on the server thread, until tick, runCommand or stop drains the
        // queue; Minecraft's server runs a task at once when called on its own thread.
        tasks.add(task);
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // ---- getters the mod calls ----
    public ServerWorld func_71218_a(RegistryKey<World> key) { return worlds.get(key); }
    public ServerWorld func_241755_D_() { return worlds.get(World.field_234918_g_); }
    public ServerConfiguration func_240793_aU_() { return configuration; }
    public DynamicRegistries func_244267_aX() { return registries; }
    public PlayerList func_184103_al() { return playerList; }
    public Commands func_195571_aL() { return commands; }
    public LootTableManager func_200249_aQ() { return lootTables; }
    public Path func_240776_a_(FolderName folder) { return worldDir.resolve(folder.getFileName()).normalize(); }
    public int func_71259_af() { return tickCounter; }
    public boolean func_213162_bc() { return Thread.currentThread() == serverThread; }
    public boolean func_71278_l() { return running; }
    public boolean func_71241_aa() { return stopped; }

    // ---- dimension types found on the class path ----
    private void loadDimensionTypes() {
        SimpleRegistry<DimensionType> types = registries.func_243612_b(Registry.field_239698_ad_);
        Map<String, URL> files = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) listDataFiles(roots.nextElement(), files);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not list data files", e);
        }
        for (Map.Entry<String, URL> file : files.entrySet()) {
            Matcher m = DIMENSION_TYPE_FILE.matcher(file.getKey());
            if (!m.matches()) continue;
            RegistryKey<DimensionType> key = RegistryKey.func_240903_a_(Registry.field_239698_ad_, new ResourceLocation(m.group(1), m.group(2)));
            if (types.func_230516_a_(key) != null) continue;
            try (InputStream in = file.getValue().openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                types.func_218381_a(key, DimensionType.fromJson(JsonParser.parseReader(reader).getAsJsonObject()), Lifecycle.stable());
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Bad dimension type file " + file.getKey(), e);
            }
        }
    }

    /** Adds every file under a "data" folder (directory or jar) by its path from the class-path root. */
    private static void listDataFiles(URL root, Map<String, URL> files) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(root.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            Path base = dir.getParent();
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.putIfAbsent(base.relativize(p).toString().replace(File.separatorChar, '/'), p.toUri().toURL());
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                String prefix = root.toString().substring(0, root.toString().indexOf("!/") + 2);
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (!entry.isDirectory() && entry.getName().startsWith("data/")) files.putIfAbsent(entry.getName(), new URL(prefix + entry.getName()));
                }
            }
        }
    }

    // ---- level.dat ----
    private File levelFile() { return worldDir.resolve("level.dat").toFile(); }

    private CompoundNBT readLevelData() {
        if (!levelFile().isFile()) return null;
        try {
            return CompressedStreamTools.func_244263_a(levelFile());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not read " + levelFile(), e);
        }
    }

    /** A saved generator from its codec (by the codec name it was saved under); the fallback if that fails (none: the start stops). */
    private static ChunkGenerator decodeGenerator(String json, ChunkGenerator fallback) {
        if (json.isEmpty()) return fallback;
        JsonElement element = JsonParser.parseString(json);
        return ChunkGenerator.field_235948_a_.parse(JsonOps.INSTANCE, element).resultOrPartial(error -> {
            if (fallback == null) throw new IllegalStateException("Could not decode the saved generator: " + error);
            LOGGER.warn("Could not decode the saved generator ({}); using the given one", error);
        }).orElse(fallback);
    }

    private void applyLevelData(ServerWorld overworld) {
        overworld.func_241124_a__(new BlockPos(levelData.func_74762_e("SpawnX"), levelData.func_74762_e("SpawnY"), levelData.func_74762_e("SpawnZ")),
                (float) levelData.func_74769_h("SpawnAngle"));
        CompoundNBT times = levelData.func_74775_l("Times");
        for (ServerWorld world : worlds.values()) {
            CompoundNBT time = times.func_74775_l(world.func_234923_W_().func_240901_a_().toString());
            world.setTimes(time.func_74763_f("Time"), time.func_74763_f("DayTime"));
        }
        overworld.func_82736_K().read(levelData.func_74775_l("GameRules"));
    }

    /**
     * level.dat is a flat compound here with the generators as JSON text; Minecraft's nests its
     * fields under a Data compound and stores the generator settings as NBT.
     */
    private void writeLevelData() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74772_a("Seed", generatorSettings.func_236221_b_());
        ChunkGenerator generator = generatorSettings.func_236225_f_();
        ChunkGenerator.field_235948_a_.encodeStart(JsonOps.INSTANCE, generator)
                .resultOrPartial(error -> LOGGER.error("Could not encode the overworld generator: {}", error))
                .ifPresent(json -> tag.func_74778_a("Generator", json.toString()));
        ListNBT dimensions = new ListNBT();
        SimpleRegistry<DimensionType> types = registries.func_243612_b(Registry.field_239698_ad_);
        for (Map.Entry<RegistryKey<Dimension>, Dimension> entry : generatorSettings.func_236224_e_().func_239659_c_()) {
            if (entry.getKey().equals(Dimension.field_236053_b_)) continue;
            ChunkGenerator.field_235948_a_.encodeStart(JsonOps.INSTANCE, entry.getValue().func_236064_c_())
                    .resultOrPartial(error -> LOGGER.error("Could not encode the generator of {}: {}", entry.getKey().func_240901_a_(), error))
                    .ifPresent(json -> {
                        CompoundNBT dimension = new CompoundNBT();
                        dimension.func_74778_a("Id", entry.getKey().func_240901_a_().toString());
                        dimension.func_74778_a("Type", types.nameOf(entry.getValue().func_236059_a_().get()).toString());
                        dimension.func_74778_a("Generator", json.toString());
                        dimensions.add(dimension);
                    });
        }
        tag.func_218657_a("Dimensions", dimensions);
        ServerWorld overworld = func_241755_D_();
        BlockPos spawn = overworld.func_241135_u_();
        tag.func_74768_a("SpawnX", spawn.func_177958_n());
        tag.func_74768_a("SpawnY", spawn.func_177956_o());
        tag.func_74768_a("SpawnZ", spawn.func_177952_p());
        tag.func_74780_a("SpawnAngle", overworld.spawnAngle());
        CompoundNBT times = new CompoundNBT();
        // Each world saves its own Time and DayTime here; in Minecraft the other dimensions read
        // the overworld's.
        for (ServerWorld world : worlds.values()) {
            CompoundNBT time = new CompoundNBT();
            time.func_74772_a("Time", world.func_82737_E());
            time.func_74772_a("DayTime", world.func_72820_D());
            times.func_218657_a(world.func_234923_W_().func_240901_a_().toString(), time);
        }
        tag.func_218657_a("Times", times);
        tag.func_218657_a("GameRules", overworld.func_82736_K().write());
        try {
            CompressedStreamTools.writeCompressed(tag, levelFile());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not write " + levelFile(), e);
        }
    }
}
