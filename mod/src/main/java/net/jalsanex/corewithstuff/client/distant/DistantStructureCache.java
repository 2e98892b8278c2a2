package net.jalsanex.corewithstuff.client.distant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.common.distant.DistantStructureSection;
import net.jalsanex.corewithstuff.network.DistantStructurePacket;

/**
 * Client-side mirror of the far structure sections streamed by the server.
 * Colours are resolved lazily from each section's palette.
 */
public final class DistantStructureCache {
    /** One far section plus its resolved render parameters. */
    public static final class Entry {
        /**
         * The streamed section; its key is a packed section position.
         */
        public final DistantStructureSection section;
        /** World-space of the section's min corner (not the bounds). */
        public final double originX;
        public final double originY;
        public final double originZ;
        /** Bounds centre in world-space, used for culling and the speck. */
        public final double centreX;
        public final double centreY;
        public final double centreZ;
        /** Bounding-sphere radius in blocks. */
        public final float radius;
        /** Per-palette-entry colours, filled on first use. */
        int[] paletteColors;
        /** Mean of the palette colours, used for specks and boxes. */
        int averageColor;
        boolean resolved;

        Entry(DistantStructureSection section) {
            this.section = section;
            // Section coordinates shifted left by 4 give block coordinates, e.g. section x 3 gives
            // origin x 48.
            this.originX = SectionPos.m_123213_(section.key) << 4;
            this.originY = SectionPos.m_123225_(section.key) << 4;
            this.originZ = SectionPos.m_123230_(section.key) << 4;
            // Bounds are inclusive local block indices, hence the + 1: min 2 and max 5 give a
            // width of 4 and a half-width of 2.
            double hx = (section.boundsMax(0) - section.boundsMin(0) + 1) * 0.5;
            double hy = (section.boundsMax(1) - section.boundsMin(1) + 1) * 0.5;
            double hz = (section.boundsMax(2) - section.boundsMin(2) + 1) * 0.5;
            // Centre of the occupied bounds, not of the whole 16-block section.
            this.centreX = originX + section.boundsMin(0) + hx;
            this.centreY = originY + section.boundsMin(1) + hy;
            this.centreZ = originZ + section.boundsMin(2) + hz;
            // Half the bounds diagonal, e.g. half-widths 2, 2, 2 give a radius of about 3.46.
            this.radius = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
        }

        /** Average colour of the section. */
        public int averageColor() {
            resolve();
            return averageColor;
        }

        /** Colour of one palette index, falling back to the average. */
        public int colorOf(int paletteIndex) {
            resolve();
            // An index past the palette falls back to the average rather than throwing; negative
            // indices are not guarded.
            if (paletteColors != null && paletteIndex < paletteColors.length) {
                return paletteColors[paletteIndex];
            }
            return averageColor;
        }

        private void resolve() {
            if (resolved) {
                return;
            }
            // Set before resolving, so colours are resolved at most once per entry even if a
            // lookup below fails midway.
            resolved = true;
            paletteColors = new int[section.palette.length];
            for (int i = 0; i < section.palette.length; i++) {
                paletteColors[i] = DistantBlockColors.of(section.palette[i]);
            }
            // A section with an empty palette takes its average from its dominant state alone.
            averageColor = section.palette.length == 0
                    ? DistantBlockColors.of(section.dominantState)
                    : average(paletteColors);
        }

        private static int average(int[] colours) {
            if (colours.length == 0) {
                // Only reached for an empty array, which resolve never passes in.
                return 0x808080;
            }
            long r = 0;
            long g = 0;
            long b = 0;
            for (int c : colours) {
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            // Integer means truncate, e.g. reds 10 and 11 average to 10.
            return (int) ((r / colours.length) << 16 | (g / colours.length) << 8 | (b / colours.length));
        }
    }

    /**
     * Keyed by packed section position; a later packet for the same key replaces the entry and its
     * resolved colours.
     */
    private static final Map<Long, Entry> ENTRIES = new HashMap<>();

    /**
     * One persistent list, re-copied only when the cache changes, so render
     * passes share it instead of copying the map each time.
     */
    private static List<Entry> snapshot = List.of();

    /**
     * Starts stale so the first read after any change copies the map.
     */
    private static boolean snapshotStale = true;

    private static ResourceLocation dimension;

    private DistantStructureCache() {
    }

    /** Applies one packet, clearing first on a dimension change or reset. */
    public static void accept(DistantStructurePacket packet) {
        // A packet for another dimension also clears, so sections from two dimensions never mix.
        if (packet.replace || !packet.dimension.equals(dimension)) {
            ENTRIES.clear();
            dimension = packet.dimension;
        }
        for (DistantStructureSection s : packet.sections) {
            ENTRIES.put(s.key, new Entry(s));
        }
        // Removals are applied after additions, so a key both sent and removed in one packet ends
        // up absent.
        for (long key : packet.removed) {
            ENTRIES.remove(key);
        }
        snapshotStale = true;
    }

    /** Drops everything, on world leave. */
    public static void clear() {
        ENTRIES.clear();
        dimension = null;
        snapshot = List.of();
        // The snapshot was just emptied along with the map, so there is nothing to recopy.
        snapshotStale = false;
    }

    /**
     * The live cached sections, as a snapshot re-copied only when the cache
     * changes; empty whenever the player is not in the streamed dimension.
     */
    public static List<Entry> current() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The dimension check keeps a stale cache from being drawn in the wrong world before the
        // next packet arrives.
        if (minecraft.f_91073_ == null || dimension == null) {
            return List.of();
        }
        if (!minecraft.f_91073_.m_46472_().m_135782_().equals(dimension)) {
            return List.of();
        }
        if (snapshotStale) {
            Collection<Entry> values = ENTRIES.values();
            // Copied so callers iterate a list that the next packet cannot change under them.
            snapshot = new ArrayList<>(values);
            snapshotStale = false;
        }
        return snapshot;
    }

    public static int size() {
        return ENTRIES.size();
    }

    public static ResourceLocation dimension() {
        return dimension;
    }
}
