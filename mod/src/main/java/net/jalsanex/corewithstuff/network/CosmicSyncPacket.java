/*
 * Carries the full set of universe and galaxy definitions in one packet and, on arrival, replaces
 * the client's copies in CosmicManager.CLIENT_UNIVERSES and CLIENT_GALAXIES. The sending side uses
 * the map constructor, and toBytes writes the universes first, then the galaxies. The buffer
 * constructor reads the same fields back in exactly that order, and bounded rejects an
 * out-of-range count before its map or list is allocated. readStringList, readIdList, readVec3 and
 * writeVec3 keep the per-field encoding the same on both sides.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;

public final class CosmicSyncPacket {
    private final Map<ResourceLocation, UniverseDefinition> universes;
    private final Map<ResourceLocation, GalaxyDefinition> galaxies;

    public CosmicSyncPacket(Map<ResourceLocation, UniverseDefinition> universes,
                            Map<ResourceLocation, GalaxyDefinition> galaxies) {
        // The maps are copied into LinkedHashMaps, so the packet keeps the caller's iteration
        // order and later changes to the caller's maps do not change what is sent.
        this.universes = new LinkedHashMap<>(universes);
        this.galaxies = new LinkedHashMap<>(galaxies);
    }

    public CosmicSyncPacket(FriendlyByteBuf buf) {
        // Field order in this loop must match the universe loop in toBytes exactly. A count
        // outside 0..256, for example 300, makes bounded throw "Invalid universe count: 300" and
        // stops decoding.
        int universeCount = bounded(buf.m_130242_(), 0, 256, "universe count");
        Map<ResourceLocation, UniverseDefinition> universeMap = new LinkedHashMap<>();
        for (int i = 0; i < universeCount; i++) {
            ResourceLocation id = buf.m_130281_();
            String name = buf.m_130136_(256);
            ResourceLocation dimension = buf.m_130281_();
            double boundary = buf.readDouble();
            double transitionHeight = buf.readDouble();
            int ambientColor = buf.readInt();
            // Entries are keyed by the id read from the buffer, so a repeated id replaces the
            // earlier entry's value while keeping that entry's original position in the map.
            universeMap.put(id, new UniverseDefinition(
                    id,
                    name,
                    dimension,
                    boundary,
                    transitionHeight,
                    ambientColor
            ));
        }
        universes = universeMap;

        int galaxyCount = bounded(buf.m_130242_(), 0, 2048, "galaxy count");
        Map<ResourceLocation, GalaxyDefinition> galaxyMap = new LinkedHashMap<>();
        for (int i = 0; i < galaxyCount; i++) {
            ResourceLocation id = buf.m_130281_();
            String name = buf.m_130136_(256);
            ResourceLocation universe = buf.m_130281_();
            ResourceLocation spaceDimension = buf.m_130281_();
            // Each optional field is preceded by a boolean presence flag written in toBytes, and
            // false yields null here. renderDimension is fifth on the wire but is passed as the
            // last constructor argument.
            ResourceLocation renderDimension = buf.readBoolean() ? buf.m_130281_() : null;
            Vec3 position = readVec3(buf);
            Vec3 entryPosition = buf.readBoolean() ? readVec3(buf) : null;
            float size = buf.readFloat();
            int primary = buf.readInt();
            int secondary = buf.readInt();
            int core = buf.readInt();
            // Enum values travel as their name() text and are turned back into values with
            // Type.parse; systemExitMode below works the same way.
            GalaxyDefinition.Type type = GalaxyDefinition.Type.parse(buf.m_130136_(32));
            float rotationSpeed = buf.readFloat();
            float tilt = buf.readFloat();
            int armCount = buf.m_130242_();
            float brightness = buf.readFloat();
            float seed = buf.readFloat();
            double enterRadius = buf.readDouble();
            GalaxyDefinition.SystemExitMode systemExitMode = GalaxyDefinition.SystemExitMode.parse(buf.m_130136_(32));
            double systemExitRadius = buf.readDouble();
            double systemExitHeight = buf.readDouble();
            double systemEntryDistance = buf.readDouble();
            // Up to 256 system strings are read, each with a limit of 512. The planet and
            // planet-file id lists are each capped at 4096 entries.
            List<String> systems = readStringList(buf, 256, 512, "systems");
            List<ResourceLocation> planets = readIdList(buf, 4096, "planets");
            List<ResourceLocation> planetFiles = readIdList(buf, 4096, "planet files");

            galaxyMap.put(id, new GalaxyDefinition(
                    id,
                    name,
                    universe,
                    spaceDimension,
                    position,
                    entryPosition,
                    size,
                    primary,
                    secondary,
                    core,
                    type,
                    rotationSpeed,
                    tilt,
                    armCount,
                    brightness,
                    seed,
                    enterRadius,
                    systemExitMode,
                    systemExitRadius,
                    systemExitHeight,
                    systemEntryDistance,
                    systems,
                    planets,
                    planetFiles,
                    renderDimension
            ));
        }
        galaxies = galaxyMap;
    }

    /**
     * Writes the universe block, then the galaxy block; each count comes before its entries so the
     * reading constructor knows how many to expect.
     */
    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(universes.size());
        for (UniverseDefinition universe : universes.values()) {
            buf.m_130085_(universe.id);
            buf.m_130072_(universe.displayName, 256);
            buf.m_130085_(universe.dimension);
            buf.writeDouble(universe.boundaryRadius);
            buf.writeDouble(universe.transitionHeight);
            buf.writeInt(universe.ambientColor);
        }

        buf.m_130130_(galaxies.size());
        for (GalaxyDefinition galaxy : galaxies.values()) {
            buf.m_130085_(galaxy.id);
            buf.m_130072_(galaxy.displayName, 256);
            buf.m_130085_(galaxy.universe);
            buf.m_130085_(galaxy.spaceDimension);
            buf.writeBoolean(galaxy.renderDimension != null);
            if (galaxy.renderDimension != null) {
                buf.m_130085_(galaxy.renderDimension);
            }
            writeVec3(buf, galaxy.position);
            buf.writeBoolean(galaxy.entryPosition != null);
            if (galaxy.entryPosition != null) {
                writeVec3(buf, galaxy.entryPosition);
            }
            buf.writeFloat(galaxy.size);
            buf.writeInt(galaxy.primaryColor);
            buf.writeInt(galaxy.secondaryColor);
            buf.writeInt(galaxy.coreColor);
            buf.m_130072_(galaxy.type.name(), 32);
            buf.writeFloat(galaxy.rotationSpeed);
            buf.writeFloat(galaxy.tilt);
            buf.m_130130_(galaxy.armCount);
            buf.writeFloat(galaxy.brightness);
            buf.writeFloat(galaxy.seed);
            buf.writeDouble(galaxy.enterRadius);
            buf.m_130072_(galaxy.systemExitMode.name(), 32);
            buf.writeDouble(galaxy.systemExitRadius);
            buf.writeDouble(galaxy.systemExitHeight);
            buf.writeDouble(galaxy.systemEntryDistance);
            // The three lists are written with the same m_236828_ helper, each with its own
            // element writer, and are read back by readStringList and readIdList in the same
            // order.
            buf.m_236828_(galaxy.systems, (b, value) -> b.m_130072_(value, 256));
            buf.m_236828_(galaxy.planets, (b, id) -> b.m_130085_(id));
            buf.m_236828_(galaxy.planetFiles, (b, id) -> b.m_130085_(id));
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The swap runs in the queued main-thread task. Clearing before putAll means any
        // definition absent from this packet is dropped rather than kept from an earlier sync.
        ctx.get().enqueueWork(() -> {
            CosmicManager.CLIENT_UNIVERSES.clear();
            CosmicManager.CLIENT_UNIVERSES.putAll(universes);
            CosmicManager.CLIENT_GALAXIES.clear();
            CosmicManager.CLIENT_GALAXIES.putAll(galaxies);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Checks the count with bounded, sizes the list to that count and reads that many strings,
     * each with the caller's length limit.
     */
    private static List<String> readStringList(FriendlyByteBuf buf, int maxCount, int maxLength, String label) {
        int count = bounded(buf.m_130242_(), 0, maxCount, label + " count");
        List<String> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(buf.m_130136_(maxLength));
        }
        return out;
    }

    /**
     * Works like readStringList but reads ids; a count of 0 gives an empty list.
     */
    private static List<ResourceLocation> readIdList(FriendlyByteBuf buf, int maxCount, String label) {
        int count = bounded(buf.m_130242_(), 0, maxCount, label + " count");
        List<ResourceLocation> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(buf.m_130281_());
        }
        return out;
    }

    private static void writeVec3(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.f_82479_);
        buf.writeDouble(v.f_82480_);
        buf.writeDouble(v.f_82481_);
    }

    private static Vec3 readVec3(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three doubles are consumed in the same
        // order writeVec3 wrote them.
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Inclusive range check for the decoded map and list counts: both min and max are accepted,
     * and anything outside throws IllegalArgumentException with the caller's label in the message.
     */
    private static int bounded(int value, int min, int max, String label) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Invalid " + label + ": " + value);
        }
        return value;
    }
}
