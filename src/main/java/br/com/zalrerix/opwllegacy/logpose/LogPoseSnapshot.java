/*
 * Holds an unchangeable picture of one player's Log Pose state and carries it over a PacketBuffer.
 * That state is the player position, world bounds, an optional current island with tasks, two
 * island lists, quests, layer flags and a travel NBT compound. On the server, create combines two
 * snapshot helpers into one instance. encode writes every field in a fixed order and decode reads
 * them back in exactly that order, so a field added or moved must change both sides together. The
 * nested views encode themselves inline, and decode rejects list counts above fixed maxima through
 * boundedSize.
 */
package br.com.zalrerix.opwllegacy.logpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.common.util.Constants;

public final class LogPoseSnapshot {
    /**
     * Four distinct byte codes from 0 to 3, the same width as IslandView.state.
     */
    public static final byte RECOGNIZED = 0;
    public static final byte COMPLETED = 1;
    public static final byte ROUTE = 2;
    public static final byte CURRENT = 3;

    private final boolean onePieceWorld;
    private final int playerX;
    private final int playerY;
    private final int playerZ;
    private final int worldHalfWidth;
    private final int worldHalfHeight;
    private final int cornerRadius;
    private final int redLineHalfWidth;
    private final int grandLineHalfWidth;
    private final int calmBeltOuter;
    private final String location;
    private final CurrentIsland currentIsland;
    private final String activeDestination;
    private final List<IslandView> recognized;
    private final List<IslandView> routes;
    private final int completedIslands;
    private final boolean voyageComplete;
    private final boolean borderWrapping;
    private final int questSlots;
    private final int completedQuests;
    private final List<QuestView> quests;
    private final CompoundNBT travel;
    private final String layer;
    private final boolean canLayerUp;
    private final boolean canLayerDown;

    /**
     * Returns the result of func_74737_b on the stored compound rather than the field itself, the
     * same call the canonical constructor applies on the way in.
     */
    public CompoundNBT travel() { return travel.func_74737_b(); }
    public String layer() { return layer; }
    public boolean canLayerUp() { return canLayerUp; }
    public boolean canLayerDown() { return canLayerDown; }

    /**
     * Delegates with layer "minecraft:overworld" and both layer flags false. The next constructor
     * then supplies an empty travel compound.
     */
    public LogPoseSnapshot(boolean onePieceWorld, int playerX, int playerY, int playerZ,
                           int worldHalfWidth, int worldHalfHeight, int cornerRadius,
                           int redLineHalfWidth, int grandLineHalfWidth, int calmBeltOuter,
                           String location, CurrentIsland currentIsland, String activeDestination,
                           List<IslandView> recognized, List<IslandView> routes,
                           int completedIslands, boolean voyageComplete, boolean borderWrapping,
                           int questSlots, int completedQuests, List<QuestView> quests) {
        this(onePieceWorld, playerX, playerY, playerZ, worldHalfWidth, worldHalfHeight, cornerRadius,
                redLineHalfWidth, grandLineHalfWidth, calmBeltOuter, location, currentIsland,
                activeDestination, recognized, routes, completedIslands, voyageComplete, borderWrapping,
                questSlots, completedQuests, quests, "minecraft:overworld",
                false, false);
    }

    /**
     * Adds the layer name and layer flags, and delegates to the canonical constructor with a new
     * empty CompoundNBT as travel.
     */
    public LogPoseSnapshot(boolean onePieceWorld, int playerX, int playerY, int playerZ,
                           int worldHalfWidth, int worldHalfHeight, int cornerRadius,
                           int redLineHalfWidth, int grandLineHalfWidth, int calmBeltOuter,
                           String location, CurrentIsland currentIsland, String activeDestination,
                           List<IslandView> recognized, List<IslandView> routes,
                           int completedIslands, boolean voyageComplete, boolean borderWrapping,
                           int questSlots, int completedQuests, List<QuestView> quests,
                           String layer, boolean canLayerUp, boolean canLayerDown) {
        this(onePieceWorld, playerX, playerY, playerZ, worldHalfWidth, worldHalfHeight, cornerRadius,
                redLineHalfWidth, grandLineHalfWidth, calmBeltOuter, location, currentIsland,
                activeDestination, recognized, routes, completedIslands, voyageComplete, borderWrapping,
                questSlots, completedQuests, quests, layer, canLayerUp, canLayerDown, new CompoundNBT());
    }

    /**
     * Canonical constructor: the other two constructors, withTravel and decode all end here. Every
     * list goes through immutable, so a null list fails with a NullPointerException from the
     * ArrayList copy.
     */
    public LogPoseSnapshot(boolean onePieceWorld, int playerX, int playerY, int playerZ,
                           int worldHalfWidth, int worldHalfHeight, int cornerRadius,
                           int redLineHalfWidth, int grandLineHalfWidth, int calmBeltOuter,
                           String location, CurrentIsland currentIsland, String activeDestination,
                           List<IslandView> recognized, List<IslandView> routes,
                           int completedIslands, boolean voyageComplete, boolean borderWrapping,
                           int questSlots, int completedQuests, List<QuestView> quests,
                           String layer, boolean canLayerUp, boolean canLayerDown, CompoundNBT travel) {
        this.travel = travel.func_74737_b();
        // The limit is checked on the argument, before any field is set. It applies to snapshots
        // built on the server and to those decoded from a packet. For example, 513 compound
        // entries under "destinations" rejects the whole snapshot with IllegalArgumentException,
        // while 512 is accepted.
        if (travel.func_150295_c("destinations", Constants.NBT.TAG_COMPOUND).size() > 512) {
            throw new IllegalArgumentException("Too many travel destinations");
        }
        this.layer = layer;
        this.canLayerUp = canLayerUp;
        this.canLayerDown = canLayerDown;
        this.onePieceWorld = onePieceWorld;
        this.playerX = playerX;
        this.playerY = playerY;
        this.playerZ = playerZ;
        this.worldHalfWidth = worldHalfWidth;
        this.worldHalfHeight = worldHalfHeight;
        this.cornerRadius = cornerRadius;
        this.redLineHalfWidth = redLineHalfWidth;
        this.grandLineHalfWidth = grandLineHalfWidth;
        this.calmBeltOuter = calmBeltOuter;
        this.location = location;
        this.currentIsland = currentIsland;
        this.activeDestination = activeDestination;
        // Each list is copied here, so later changes to the caller's list do not reach this
        // snapshot.
        this.recognized = immutable(recognized);
        this.routes = immutable(routes);
        this.completedIslands = completedIslands;
        this.voyageComplete = voyageComplete;
        this.borderWrapping = borderWrapping;
        this.questSlots = questSlots;
        this.completedQuests = completedQuests;
        this.quests = immutable(quests);
    }

    public boolean onePieceWorld() { return onePieceWorld; }
    public int playerX() { return playerX; }
    public int playerY() { return playerY; }
    public int playerZ() { return playerZ; }
    public int worldHalfWidth() { return worldHalfWidth; }
    public int worldHalfHeight() { return worldHalfHeight; }
    public int cornerRadius() { return cornerRadius; }
    public int redLineHalfWidth() { return redLineHalfWidth; }
    public int grandLineHalfWidth() { return grandLineHalfWidth; }
    public int calmBeltOuter() { return calmBeltOuter; }
    public String location() { return location; }
    public CurrentIsland currentIsland() { return currentIsland; }
    public String activeDestination() { return activeDestination; }
    public List<IslandView> recognized() { return recognized; }
    public List<IslandView> routes() { return routes; }
    public int completedIslands() { return completedIslands; }
    public boolean voyageComplete() { return voyageComplete; }
    public boolean borderWrapping() { return borderWrapping; }
    public int questSlots() { return questSlots; }
    public int completedQuests() { return completedQuests; }
    public List<QuestView> quests() { return quests; }

    /**
     * Copies into a new ArrayList and then wraps it as unmodifiable. Accessors can therefore hand
     * out the field directly without callers being able to change it.
     */
    private static <T> List<T> immutable(List<T> value) {
        return Collections.unmodifiableList(new ArrayList<>(value));
    }

    /**
     * Optional nested view: the snapshot field may be null, which encode marks with a presence
     * flag. Its task list is capped at 32 entries on decode.
     */
    public static final class CurrentIsland {
        private final String name;
        private final String sea;
        private final int completedTasks;
        private final int requiredTasks;
        private final boolean completed;
        private final List<TaskView> tasks;

        public CurrentIsland(String name, String sea, int completedTasks, int requiredTasks,
                             boolean completed, List<TaskView> tasks) {
            this.name = name;
            this.sea = sea;
            this.completedTasks = completedTasks;
            this.requiredTasks = requiredTasks;
            this.completed = completed;
            this.tasks = immutable(tasks);
        }

        public String name() { return name; }
        public String sea() { return sea; }
        public int completedTasks() { return completedTasks; }
        public int requiredTasks() { return requiredTasks; }
        public boolean completed() { return completed; }
        public List<TaskView> tasks() { return tasks; }

        /**
         * Write order: name, sea, the two task counts, completed flag, task count, then each task.
         * decode reads in the same order.
         */
        private void encode(PacketBuffer buffer) {
            buffer.func_180714_a(name);
            buffer.func_180714_a(sea);
            buffer.func_150787_b(completedTasks);
            buffer.func_150787_b(requiredTasks);
            buffer.writeBoolean(completed);
            buffer.func_150787_b(tasks.size());
            tasks.forEach(task -> task.encode(buffer));
        }

        private static CurrentIsland decode(PacketBuffer buffer) {
            String name = buffer.func_218666_n();
            String sea = buffer.func_218666_n();
            int completed = buffer.func_150792_a();
            int required = buffer.func_150792_a();
            boolean done = buffer.readBoolean();
            // Accepts 0 to 32 tasks; a count of 33 or a negative count aborts the decode of the
            // whole snapshot.
            int size = boundedSize(buffer, 32);
            List<TaskView> tasks = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                tasks.add(TaskView.decode(buffer));
            }
            return new CurrentIsland(name, sea, completed, required, done, immutable(tasks));
        }
    }

    /**
     * Each field is stored exactly as passed, so completed is not worked out from progress and
     * target.
     */
    public static final class TaskView {
        private final String labelKey;
        private final int progress;
        private final int target;
        private final boolean completed;

        public TaskView(String labelKey, int progress, int target, boolean completed) {
            this.labelKey = labelKey;
            this.progress = progress;
            this.target = target;
            this.completed = completed;
        }

        public String labelKey() { return labelKey; }
        public int progress() { return progress; }
        public int target() { return target; }
        public boolean completed() { return completed; }

        /**
         * Fields go out as label, progress, target, flag. decode relies on Java's left-to-right
         * argument evaluation to read them back in that order.
         */
        private void encode(PacketBuffer buffer) {
            buffer.func_180714_a(labelKey);
            buffer.func_150787_b(progress);
            buffer.func_150787_b(target);
            buffer.writeBoolean(completed);
        }

        private static TaskView decode(PacketBuffer buffer) {
            return new TaskView(buffer.func_218666_n(), buffer.func_150792_a(),
                    buffer.func_150792_a(), buffer.readBoolean());
        }
    }

    /**
     * Server-side factory: the first snapshot's own travel compound is replaced by the one from
     * LegacyLogPoseTravel, so that second compound is what clients receive.
     */
    public static LogPoseSnapshot create(ServerPlayerEntity player) {
        return LegacyLogPose.snapshot(player).withTravel(LegacyLogPoseTravel.snapshot(player));
    }

    /**
     * Rebuilds through the canonical constructor with every field unchanged except travel. This
     * means the 512-destination limit is checked again on the new compound.
     */
    public LogPoseSnapshot withTravel(CompoundNBT travel) {
        return new LogPoseSnapshot(onePieceWorld, playerX, playerY, playerZ, worldHalfWidth,
                worldHalfHeight, cornerRadius, redLineHalfWidth, grandLineHalfWidth,
                calmBeltOuter, location, currentIsland, activeDestination, recognized, routes,
                completedIslands, voyageComplete, borderWrapping, questSlots, completedQuests,
                quests, layer, canLayerUp, canLayerDown, travel);
    }

    /**
     * Order on the wire: flag, nine ints, location, current-island presence flag and body, active
     * destination, two island lists, island counters and flags, quest counters, quests, layer,
     * layer flags and finally travel.
     */
    public void encode(PacketBuffer buffer) {
        buffer.writeBoolean(onePieceWorld);
        buffer.writeInt(playerX);
        buffer.writeInt(playerY);
        buffer.writeInt(playerZ);
        buffer.writeInt(worldHalfWidth);
        buffer.writeInt(worldHalfHeight);
        buffer.writeInt(cornerRadius);
        buffer.writeInt(redLineHalfWidth);
        buffer.writeInt(grandLineHalfWidth);
        buffer.writeInt(calmBeltOuter);
        buffer.func_180714_a(location);
        // The presence flag comes first so decode knows whether island data follows; a null island
        // writes only this flag.
        buffer.writeBoolean(currentIsland != null);
        if (currentIsland != null) {
            currentIsland.encode(buffer);
        }
        // The 128 passed here matches the 128 decode passes for the same field. Changing one
        // without the other breaks the pairing.
        buffer.func_211400_a(activeDestination, 128);
        writeIslandList(buffer, recognized);
        writeIslandList(buffer, routes);
        buffer.func_150787_b(completedIslands);
        buffer.writeBoolean(voyageComplete);
        buffer.writeBoolean(borderWrapping);
        buffer.func_150787_b(questSlots);
        buffer.func_150787_b(completedQuests);
        // The count precedes the entries. decode rejects any count above 5, so a snapshot must
        // hold at most five quests to survive the round trip.
        buffer.func_150787_b(quests.size());
        quests.forEach(quest -> quest.encode(buffer));
        buffer.func_211400_a(layer, 128);
        buffer.writeBoolean(canLayerUp);
        buffer.writeBoolean(canLayerDown);
        // Travel is the last item written, and decode reads it last through readTravel.
        buffer.func_150786_a(travel);
    }

    public static LogPoseSnapshot decode(PacketBuffer buffer) {
        boolean onePieceWorld = buffer.readBoolean();
        int playerX = buffer.readInt();
        int playerY = buffer.readInt();
        int playerZ = buffer.readInt();
        int worldHalfWidth = buffer.readInt();
        int worldHalfHeight = buffer.readInt();
        int cornerRadius = buffer.readInt();
        int redLineHalfWidth = buffer.readInt();
        int grandLineHalfWidth = buffer.readInt();
        int calmBeltOuter = buffer.readInt();
        String location = buffer.func_218666_n();
        // Reads the presence flag and decodes island data only when it is true, so a null island
        // round-trips as null.
        CurrentIsland currentIsland = buffer.readBoolean() ? CurrentIsland.decode(buffer) : null;
        String activeDestination = buffer.func_150789_c(128);
        List<IslandView> recognized = readIslandList(buffer);
        List<IslandView> routes = readIslandList(buffer);
        int completedIslands = buffer.func_150792_a();
        boolean voyageComplete = buffer.readBoolean();
        boolean borderWrapping = buffer.readBoolean();
        int questSlots = buffer.func_150792_a();
        int completedQuests = buffer.func_150792_a();
        // At most five quests; a count of 6 throws IllegalArgumentException("Invalid Log Pose list
        // size 6").
        int questCount = boundedSize(buffer, 5);
        List<QuestView> quests = new ArrayList<>(questCount);
        for (int index = 0; index < questCount; index++) {
            quests.add(QuestView.decode(buffer));
        }
        // Java evaluates arguments left to right, so the layer string, canLayerUp, canLayerDown
        // and travel are read in the order encode wrote them. Reordering these arguments would
        // read the stream out of step.
        return new LogPoseSnapshot(onePieceWorld, playerX, playerY, playerZ, worldHalfWidth,
                worldHalfHeight, cornerRadius, redLineHalfWidth, grandLineHalfWidth,
                calmBeltOuter, location, currentIsland, activeDestination, recognized,
                routes, completedIslands, voyageComplete, borderWrapping, questSlots,
                    completedQuests, immutable(quests), buffer.func_150789_c(128), buffer.readBoolean(), buffer.readBoolean(), readTravel(buffer));
    }

    /**
     * Turns a null compound into an explicit IllegalArgumentException instead of passing null on.
     * The canonical constructor calls methods on travel at once.
     */
    private static CompoundNBT readTravel(PacketBuffer buffer) {
        CompoundNBT travel = buffer.func_150793_b();
        if (travel == null) throw new IllegalArgumentException("Missing travel snapshot");
        return travel;
    }

    /**
     * The count comes first, then the entries; each list is written separately.
     */
    private static void writeIslandList(PacketBuffer buffer, List<IslandView> islands) {
        buffer.func_150787_b(islands.size());
        islands.forEach(island -> island.encode(buffer));
    }

    /**
     * Each list gets its own cap of 512, so recognized and routes together can reach 1024 islands.
     */
    private static List<IslandView> readIslandList(PacketBuffer buffer) {
        int size = boundedSize(buffer, 512);
        List<IslandView> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            values.add(IslandView.decode(buffer));
        }
        return immutable(values);
    }

    /**
     * Reads a count and checks it against the inclusive range 0 to maximum. With maximum 32, a
     * count of 32 is returned, but 33 or -1 throws and the rest of the packet is not read.
     */
    private static int boundedSize(PacketBuffer buffer, int maximum) {
        int size = buffer.func_150792_a();
        if (size < 0 || size > maximum) {
            throw new IllegalArgumentException("Invalid Log Pose list size " + size);
        }
        return size;
    }

    /**
     * Quest view with fixed string caps on the wire: id 64; label, description and island id 128;
     * island name 256; dimension 128. encode and decode use the same caps in the same order.
     */
    public static final class QuestView {
        private final String id;
        private final String labelKey;
        private final String descriptionKey;
        private final String islandId;
        private final String islandName;
        private final int x;
        private final int z;
        private final int progress;
        private final int target;
        private final double rewardDoriki;
        private final long rewardBelly;
        private final boolean ready;
        private final boolean rewardPending;
        private final boolean legacy;
        private final String dimension;
        public String dimension() { return dimension; }
        /**
         * Older form without a dimension, which defaults to "minecraft:overworld".
         */
        public QuestView(String id, String labelKey, String descriptionKey, String islandId,
                         String islandName, int x, int z, int progress, int target,
                         double rewardDoriki, long rewardBelly, boolean ready,
                         boolean rewardPending, boolean legacy) {
            this(id, labelKey, descriptionKey, islandId, islandName,
                    x, z, progress, target, rewardDoriki, rewardBelly,
                    ready, rewardPending, legacy,
                    "minecraft:overworld");
        }
        public QuestView(String id, String labelKey, String descriptionKey, String islandId,
                         String islandName, int x, int z, int progress, int target,
                         double rewardDoriki, long rewardBelly, boolean ready,
                         boolean rewardPending, boolean legacy, String dimension) {
            this.dimension = dimension;
            this.id = id;
            this.labelKey = labelKey;
            this.descriptionKey = descriptionKey;
            this.islandId = islandId;
            this.islandName = islandName;
            this.x = x;
            this.z = z;
            this.progress = progress;
            this.target = target;
            this.rewardDoriki = rewardDoriki;
            this.rewardBelly = rewardBelly;
            this.ready = ready;
            this.rewardPending = rewardPending;
            this.legacy = legacy;
        }

        public String id() { return id; }
        public String labelKey() { return labelKey; }
        public String descriptionKey() { return descriptionKey; }
        public String islandId() { return islandId; }
        public String islandName() { return islandName; }
        public int x() { return x; }
        public int z() { return z; }
        public int progress() { return progress; }
        public int target() { return target; }
        public double rewardDoriki() { return rewardDoriki; }
        public long rewardBelly() { return rewardBelly; }
        public boolean ready() { return ready; }
        public boolean rewardPending() { return rewardPending; }
        public boolean legacy() { return legacy; }

        private void encode(PacketBuffer buffer) {
            buffer.func_211400_a(id, 64);
            buffer.func_211400_a(labelKey, 128);
            buffer.func_211400_a(descriptionKey, 128);
            buffer.func_211400_a(islandId, 128);
            buffer.func_211400_a(islandName, 256);
            // The coordinates are written as fixed ints and the counters through func_150787_b.
            // decode must read each with the matching counterpart.
            buffer.writeInt(x);
            buffer.writeInt(z);
            buffer.func_150787_b(progress);
            buffer.func_150787_b(target);
            buffer.writeDouble(rewardDoriki);
            buffer.writeLong(rewardBelly);
            buffer.writeBoolean(ready);
            buffer.writeBoolean(rewardPending);
            buffer.writeBoolean(legacy);
            // The dimension is appended after the three flags and is read last in decode.
            buffer.func_211400_a(dimension, 128);
        }

        private static QuestView decode(PacketBuffer buffer) {
            return new QuestView(buffer.func_150789_c(64),
                    buffer.func_150789_c(128), buffer.func_150789_c(128),
                    buffer.func_150789_c(128), buffer.func_150789_c(256),
                    buffer.readInt(), buffer.readInt(), buffer.func_150792_a(),
                    buffer.func_150792_a(), buffer.readDouble(), buffer.readLong(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.func_150789_c(128));
        }
    }

    /**
     * Island entry used in both the recognized and routes lists; the state byte is stored and sent
     * unchanged.
     */
    public static final class IslandView {
        private final String id;
        private final String name;
        private final int x;
        private final int z;
        private final int distance;
        private final byte state;
        private final String dimension;
        public String dimension() { return dimension; }
        /**
         * Form without a dimension, which defaults to "minecraft:overworld".
         */
        public IslandView(String id, String name, int x, int z, int distance, byte state) {
            this(id, name, x, z, distance, state, "minecraft:overworld");
        }
        public IslandView(String id, String name, int x, int z, int distance, byte state, String dimension) {
            this.dimension = dimension;
            this.id = id;
            this.name = name;
            this.x = x;
            this.z = z;
            this.distance = distance;
            this.state = state;
        }

        public String id() { return id; }
        public String name() { return name; }
        public int x() { return x; }
        public int z() { return z; }
        public int distance() { return distance; }
        public byte state() { return state; }

        /**
         * The id and dimension carry a 128 cap while the name uses the uncapped call, mirrored by
         * func_218666_n in decode.
         */
        private void encode(PacketBuffer buffer) {
            buffer.func_211400_a(id, 128);
            buffer.func_180714_a(name);
            buffer.writeInt(x);
            buffer.writeInt(z);
            buffer.func_150787_b(distance);
            buffer.writeByte(state);
            buffer.func_211400_a(dimension, 128);
        }

        private static IslandView decode(PacketBuffer buffer) {
            return new IslandView(buffer.func_150789_c(128),
                    buffer.func_218666_n(), buffer.readInt(), buffer.readInt(),
                    buffer.func_150792_a(), buffer.readByte(), buffer.func_150789_c(128));
        }
    }
}
