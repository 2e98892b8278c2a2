package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import java.nio.ByteBuffer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;

/**
 * Voxel occupancy volume used for shadowing.
 *
 * <p>The scene around the viewer is rasterised into a 128³ RGBA8 3D texture at
 * {@code VOXEL_SIZE = 0.5} block sub-voxels. Alpha holds the sub-voxel's opacity;
 * {@code RGB} holds the colour-transmission tint.
 *
 * <h3>Streaming</h3>
 * {@link #tick} stamps only {@link #SLICES_PER_TICK} Z-slices of the 128³ grid per call,
 * so a full rebuild is spread over {@link #GRID}/{@link #SLICES_PER_TICK} ticks.
 *
 * <h3>Double-buffered rebuild</h3>
 * Each rebuild stamps into the <em>back</em> texture while the GPU keeps sampling
 * the <em>front</em> one, which is only swapped in once its stamp is complete, so a
 * half-written volume is never sampled. Small block edits are written straight into
 * the front texture via {@link #markDirty} and {@link #applyPendingEdits}.
 */
public final class VoxelShadowVolume {

    /** Edge length in sub-voxels. */
    public static final int GRID = 128;
    /** Sub-voxels per block — 128/64 ⇒ 0.5 block per voxel. */
    private static final int SUBDIVISION = 2;
    /** Linear voxel size in blocks. */
    public static final float VOXEL_SIZE = 1f / SUBDIVISION;
    /** Solid blocks covered per axis. */
    private static final int BLOCKS = GRID / SUBDIVISION;
    /** Texture unit owned by the volume. */
    public static final int TEXTURE_UNIT = 4;
    /** Z-slices of sub-voxels stamped per client tick (16 blocks = 32 slices). */
    private static final int SLICES_PER_TICK = 32;
    /**
     * Edits spanning this many blocks or more on any axis are dropped and left to the
     * next full rebuild.
     */
    private static final int MAX_EDIT_SPAN = 18;
    /**
     * Rebuild only after the viewer has drifted this many blocks on some axis, not
     * every block.
     */
    private static final int RECENTRE_DISTANCE = 8;

    /** Alpha written for blocks rendered in the translucent layer. */
    private static final byte TRANSLUCENT_OPACITY = 70;

    /** Front texture id, sampled by the G-buffer pass. {@code -1} until first {@link #ensureTextures allocation}. */
    private static int frontTexture = -1;
    /** Back texture id, the stamp target while the front is being sampled. */
    private static int backTexture = -1;
    /** Whether the back buffer contains a coloured translucent block. */
    private static boolean backTinted;
    /** Colour-tint flag for the <em>front</em> texture; transmission resolve runs only when set. */
    private static boolean frontTinted;
    /** World-space minimum corner of the front texture. */
    private static BlockPos frontOrigin;
    /** World-space minimum corner of the currently-stamping back buffer. */
    private static BlockPos backOrigin;
    /** Next Z-slice of the current back buffer to stamp; once it reaches {@code GRID} the texture is complete and swapped in. */
    private static int cursor;
    /** Set once the first back buffer finishes its rebuild; gate for binding the volume. */
    private static boolean frontReady;
    /**
     * True while {@link #backOrigin} stamping is in flight — a rebuild must run to
     * completion before the front is swapped, so a partial back buffer is never sampled.
     */
    private static boolean rebuilding;
    /** Pending sub-volume dirty regions (inclusive block-space {@code [xMin,yMin,zMin,xMax,yMax,zMax]}). */
    private static final java.util.ArrayDeque<int[]> PENDING_EDITS = new java.util.ArrayDeque<>();
    /** Staging buffer for sub-volume edit uploads (separate from the full-rebuild {@link #SLICE_BUFFER}). */
    private static java.nio.ByteBuffer editBuffer;

    /** Set when any GL step fails; the volume stays inert. */
    private static boolean failed;

    /**
     * Four bytes per texel (RGBA8); every stride and buffer size in this class is derived from it.
     */
    private static final int CHANNELS = 4;
    /** {@link #SLICES_PER_TICK} Z-slices of RGBA8 — {@code 128·128·4·32 = 2 MB}. */
    private static final ByteBuffer SLICE_BUFFER = BufferUtils.createByteBuffer(GRID * GRID * CHANNELS * SLICES_PER_TICK);

    /** Scratch for the per-block transmission tint, reused inside the tick to avoid allocation. */
    private static final float[] TINT = new float[3];
    /**
     * 64×64×64 per-block solid grid (1 byte per block), set for every block whose
     * opacity is above 200 — not just translucent blocks. It is handed to the distance
     * and radiance fields after each rebuild.
     */
    private static final byte[] SOLID_BLOCKS = new byte[BLOCKS * BLOCKS * BLOCKS];
    /**
     * 4-channel (RGBA) per-block material volume. Unlike {@link #SOLID_BLOCKS} it
     * records every non-air block including translucents. Channels: R/G/B =
     * {@link BlockMaterials#f0} scaled 0..255, A = surface roughness
     * {@code 0.06 + 0.94·smoothness} × 255.
     */
    private static final byte[] MATERIAL = new byte[BLOCKS * BLOCKS * BLOCKS * 4];
    /**
     * Scratch for the per-block F0 written by recordMaterial, reused so no allocation happens per
     * block.
     */
    private static final float[] F0 = new float[3];

    /**
     * Single shared octant accumulator; octantsOf resets it before each use, so it is only valid
     * on one thread at a time.
     */
    private static final OctantMask OCTANTS = new OctantMask();

    private VoxelShadowVolume() {
    }

    /**
     * Tallies which sub-voxel octants a block's collision shape overlaps.
     *
     * <p>Partial blocks keep their true shape: a slab covers only its lower (or upper)
     * half of the octants rather than a full cube, and stairs keep their step.
     */
    private static final class OctantMask implements Shapes.DoubleLineConsumer {
        /** Bit {@code x + 2y + 4z} set ⇔ the shape overlaps octant {@code (x,y,z)}. */
        private int bits;

        void reset() { bits = 0; }

        @Override
        public void m_83161_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            // Each axis splits the unit block into halves [0,0.5) and [0.5,1). A box touching an
            // octant only at its boundary is excluded by the <= and >= tests, so a bottom slab
            // (maxY 0.5) sets only the four y = 0 bits (0x0F).
            for (int z = 0; z < SUBDIVISION; z++) {
                final double lz = z * 0.5d;
                final double hz = lz + 0.5d;
                if (maxZ <= lz || minZ >= hz) continue;

                for (int y = 0; y < SUBDIVISION; y++) {
                    final double ly = y * 0.5d;
                    final double hy = ly + 0.5d;
                    if (maxY <= ly || minY >= hy) continue;

                    for (int x = 0; x < SUBDIVISION; x++) {
                        final double lx = x * 0.5d;
                        final double hx = lx + 0.5d;
                        if (maxX <= lx || minX >= hx) continue;
                        // Bit index x + 2y + 4z; for example the octant (1,1,0) is bit 3.
                        bits |= 1 << (x + y * SUBDIVISION + z * SUBDIVISION * SUBDIVISION);
                    }
                }
            }
        }
    }

    /** Whether the front volume is allocated, fully stamped and safe to sample. */
    public static boolean isReady() { return !failed && frontReady && frontTexture != -1 && frontOrigin != null; }

    /**
     * Binds the <em>front</em> texture on {@link #TEXTURE_UNIT}, then returns the active
     * texture unit to {@code 0}. No-op until the volume is ready.
     */
    public static void bindForSampling() {
        // Binding before the first swap would expose a texture whose contents were never uploaded.
        if (!isReady()) return;
        beginVolumeOps(frontTexture);
        endVolumeOps();
    }

    /**
     * Buffers an edit for the sub-volume update next tick — no GPU work here.
     */
    public static void markDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Edits are mapped against the front origin, so nothing can be queued before the first
        // completed rebuild.
        if (failed || frontOrigin == null) return;
        // Clamp to the volume's coverage — anything outside the AABB is dropped (a full rebuild on the next recentre
        // will catch up).
        final int clampMinX = Math.max(minX, frontOrigin.m_123341_());
        final int clampMinY = Math.max(minY, frontOrigin.m_123342_());
        final int clampMinZ = Math.max(minZ, frontOrigin.m_123343_());

        // The coverage is inclusive: origin .. origin + 63 blocks on each axis.
        final int clampMaxX = Math.min(maxX, frontOrigin.m_123341_() + BLOCKS - 1);
        final int clampMaxY = Math.min(maxY, frontOrigin.m_123342_() + BLOCKS - 1);
        final int clampMaxZ = Math.min(maxZ, frontOrigin.m_123343_() + BLOCKS - 1);
        // An empty intersection means the edit lies wholly outside the volume.
        if (clampMinX > clampMaxX || clampMinY > clampMaxY || clampMinZ > clampMaxZ) return;

        // Drop large regions — it is cheaper to leave them to the next rebuild than to enqueue most of the volume.
        if ((clampMaxX - clampMinX) >= MAX_EDIT_SPAN || (clampMaxY - clampMinY) >= MAX_EDIT_SPAN
            || (clampMaxZ - clampMinZ) >= MAX_EDIT_SPAN) return;

        // The queue holds at most 64 regions, so an edit burst cannot grow memory without bound.
        if (PENDING_EDITS.size() >= 64) {
            // Bound the queue by dropping the oldest entry; the next rebuild catches up.
            PENDING_EDITS.pollFirst();
        }
        PENDING_EDITS.addLast(new int[] {clampMinX, clampMinY, clampMinZ, clampMaxX, clampMaxY, clampMaxZ});
    }

    /**
     * Drains the sub-volume edit queue: for each pending region, re-reads block
     * shapes & opacity from the level, packs them into a temporary slab, and
     * uploads via {@code glTexSubImage3D}. No-op when nothing is pending.
     */
    public static void applyPendingEdits(final ClientLevel level) {
        if (failed || level == null || PENDING_EDITS.isEmpty()) return;

        if (!isReady()) {
            // No volume yet — the next full rebuild will catch up the edits. Drop the queue so it can't accumulate.
            PENDING_EDITS.clear();
            return;
        }

        // Allocate (once) a scratch buffer sized for the largest possible edit (MAX_EDIT_SPAN³ blocks, SUBDIVISION³ texels each).
        // Reused across drains; no per-tick realloc.
        if (editBuffer == null) {
            // (18·2)³ = 46 656 voxels, or about 182 KB at 4 bytes each. Spans up to 17 are
            // accepted, so this always fits.
            final int maxVoxels = (MAX_EDIT_SPAN * SUBDIVISION) * (MAX_EDIT_SPAN * SUBDIVISION) * (MAX_EDIT_SPAN * SUBDIVISION);
            editBuffer = BufferUtils.createByteBuffer(maxVoxels * CHANNELS);
        }

        // Only update the SOLID_BLOCKS grid if frontOrigin and backOrigin are aligned (after recentre+swap).
        // If they're not, the next full rebuild catches up.
        final boolean coarseAligned = backOrigin != null && backOrigin.equals(frontOrigin);

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        beginVolumeOps(frontTexture);
        GlUploads.beginUpload();
        while (!PENDING_EDITS.isEmpty()) {
            final int[] region = PENDING_EDITS.pollFirst();
            final int bMinX = region[0];
            final int bMinY = region[1];
            final int bMinZ = region[2];
            final int bMaxX = region[3];
            final int bMaxY = region[4];
            final int bMaxZ = region[5];
            // Edit extents in blocks, then in sub-voxels.
            final int texX = bMaxX - bMinX + 1;
            final int texY = bMaxY - bMinY + 1;
            final int texZ = bMaxZ - bMinZ + 1;
            final int texXS = texX * SUBDIVISION;
            final int texYS = texY * SUBDIVISION;
            final int texZS = texZ * SUBDIVISION;

            // Fully clear the scratch slab, then stamp every cell from the level.
            editBuffer.clear();
            // The slab is zeroed over exactly this region's bytes, because stampInto writes only
            // the filled octants and stale texels from an earlier region would otherwise survive.
            final int editBytes = (texXS * texYS * texZS) * CHANNELS;
            for (int i = 0; i < editBytes; i++) editBuffer.put(i, (byte) 0);

            for (int z = 0; z < texZ; z++) {
                for (int y = 0; y < texY; y++) {
                    for (int x = 0; x < texX; x++) {
                        final int bx = bMinX + x;
                        final int by = bMinY + y;
                        final int bz = bMinZ + z;
                        pos.m_122178_(bx, by, bz);
                        final BlockState state = level.m_8055_(pos);
                        // Air keeps its texels clear and clears its solid cell below.
                        final byte opacity = state.m_60795_() ? (byte) 0 : opacityOf(state);
                        // Zero opacity skips the shape lookup entirely, leaving the texels at
                        // zero.
                        final int mask = opacity == 0 ? 0 : octantsOf(state, level, pos);

                        if (mask != 0) {
                            // Stamp into the scratch slab at the edit-local block position.
                            BlockMaterials.transmissionTint(state, TINT);
                            final int A = opacity & 0xff;
                            // Alpha in 2..250 is treated as partially transmissive; 255 (opaque)
                            // and 0 carry no tint.
                            if (A > 1 && A <= 250) {
                                final float mn = Math.min(TINT[0], Math.min(TINT[1], TINT[2])), mx = Math.max(TINT[0], Math.max(TINT[1], TINT[2]));
                                // A channel spread above 0.02 counts as coloured; a grey tint does
                                // not enable the transmission resolve.
                                if (mx - mn > 0.02f) {
                                    // Coloured → both tiers get the transmission resolve.
                                    frontTinted = true;
                                    // The back flag is raised as well, so the next swap does not
                                    // clear the tint flag this edit introduced.
                                    backTinted  = true;
                                }
                            }
                            stampInto(editBuffer, mask, opacity, TINT, x, y, z, texXS, texYS);
                        }

                        // Per-block solid grid — only if the back buffer's origin matches front's (otherwise the next full rebuild fixes it).
                        if (coarseAligned) {
                            final int cx = bx - frontOrigin.m_123341_();
                            final int cy = by - frontOrigin.m_123342_();
                            final int cz = bz - frontOrigin.m_123343_();
                            // Only A>200 = genuinely opaque (see the matching full-rebuild block below).
                            SOLID_BLOCKS[(cz * BLOCKS + cy) * BLOCKS + cx] = (byte) ((opacity & 0xff) > 200 ? 1 : 0);
                        }
                    }
                }
            }

            // Upload just this region to the front texture. (texXS,texYS,texZS in TEXELS = blocks·SUBDIVISION.)
            editBuffer.position(0);
            // The limit bounds the upload to this region; the buffer's capacity is larger.
            editBuffer.limit((texXS * texYS * texZS) * CHANNELS);
            GL12.glTexSubImage3D(
                GL12.GL_TEXTURE_3D, 0,
                (bMinX - frontOrigin.m_123341_()) * SUBDIVISION,
                (bMinY - frontOrigin.m_123342_()) * SUBDIVISION,
                (bMinZ - frontOrigin.m_123343_()) * SUBDIVISION,
                texXS, texYS, texZS,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, editBuffer);
        }
        GlUploads.endUpload();
        endVolumeOps();
    }

    /** Opacity byte for a non-air state: translucent-layer blocks get {@link #TRANSLUCENT_OPACITY}, everything else is fully opaque. */
    private static byte opacityOf(final BlockState state) {
        // m_60815_ short-circuits to fully opaque before the render layer is consulted.
        if (state.m_60815_()) return (byte) 0xFF;
        final net.minecraft.client.renderer.RenderType layer = net.minecraft.client.renderer.ItemBlockRenderTypes.m_109282_(state);
        // Only the translucent layer gets partial alpha; cutout and other layers stay 255.
        if (layer == net.minecraft.client.renderer.RenderType.m_110466_()) return TRANSLUCENT_OPACITY;
        return (byte) 0xFF;
    }

    /**
     * Stamps a block's occupancy into a small local slab of {@code texX × texY} sub-voxels per Z-slice,
     * at slab-local block position {@code (bx,by,bz)}. Used by the sub-volume updater, which uploads the
     * slab via {@code glTexSubImage3D}.
     */
    private static void stampInto(final java.nio.ByteBuffer buf, final int mask, final byte opacity, final float[] tint, final int bx, final int by, final int bz, final int texX, final int texY) {
        // Same per-octant gating as stamp(): only the collision octants a block actually fills are written,
        // so a slab/stair/farmland isn't filled in like a wall.
        final int stride = (texX * texY) * CHANNELS;
        final byte r = channel(tint[0]);
        final byte g = channel(tint[1]);
        final byte b = channel(tint[2]);
        for (int z = 0; z < SUBDIVISION; z++) {
            final int vz = bz * SUBDIVISION + z;
            for (int y = 0; y < SUBDIVISION; y++) {
                final int vy = by * SUBDIVISION + y;
                for (int x = 0; x < SUBDIVISION; x++) {
                    if ((mask & (1 << (x + y * SUBDIVISION + z * SUBDIVISION * SUBDIVISION))) == 0) continue;
                    final int vx = bx * SUBDIVISION + x;
                    // Slab layout is z-major, then y, then x, with texX/texY given in sub-voxels.
                    // For example, a 2×2-block slab has texX = 4, so one z-slice is 4·4·4 = 64
                    // bytes.
                    final int c = vz * stride + (vy * texX + vx) * CHANNELS;
                    buf.put(c,         r);
                    buf.put(c + 1,     g);
                    buf.put(c + 2,     b);
                    buf.put(c + 3,     opacity);
                }
            }
        }
    }

    /** Records ONE block's F0 and roughness into the MATERIAL volume; positions outside the volume are ignored. */
    private static void recordMaterial(final BlockState state, final net.minecraft.world.level.BlockGetter chunk, final BlockPos pos, final int localX, final int localY, final int localZ) {
        // Callers pass back-buffer-local block coordinates, so this guard keeps the index within
        // 0..63.
        if (localX < 0 || localY < 0 || localZ < 0 || localX >= BLOCKS || localY >= BLOCKS || localZ >= BLOCKS) return;

        BlockMaterials.f0(state, chunk, pos, F0);
        final float smooth = BlockMaterials.smoothness(state, chunk, pos);
        // Smoothness 0..1 maps to roughness 0.06..1.0; for example 0.5 gives 0.53, stored as 135.
        final float rough = 0.06f + smooth * 0.94f;
        // Stored at block resolution.
        final int cell = ((localZ * BLOCKS + localY) * BLOCKS + localX) * CHANNELS;
        MATERIAL[cell] = channel(F0[0]);
        MATERIAL[cell + 1] = channel(F0[1]);
        MATERIAL[cell + 2] = channel(F0[2]);
        MATERIAL[cell + 3] = channel(rough);
    }

    private static byte channel(final float v) {
        // Input is clamped to [0,1] before scaling, so out-of-range values saturate instead of
        // wrapping the byte; 0.5 becomes 128.
        return (byte) Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    /** Bind the volume texture on the volume unit, in order to upload its texels. Leaves the unit bound; pair with {@link #endVolumeOps()}. */
    private static void beginVolumeOps(final int id) {
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + TEXTURE_UNIT);
        GL11.glBindTexture(GL12.GL_TEXTURE_3D, id);
    }
    /** Return the active texture unit to {@code 0}. */
    private static void endVolumeOps() { GlStateManager._activeTexture(GL13.GL_TEXTURE0); }

    /** Front 3D texture id. */
    public static int texture() { return frontTexture; }

    /** The front volume's origin relative to {@code cam}, in blocks; zero when there is no volume. */
    public static Vec3 originRelativeTo(final Vec3 cam) {
        // Vec3.f_82478_ is used as the zero vector.
        if (frontOrigin == null) return Vec3.f_82478_;
        return new Vec3(frontOrigin.m_123341_() - cam.f_82479_, frontOrigin.m_123342_() - cam.f_82480_, frontOrigin.m_123343_() - cam.f_82481_);
    }

    /** Called on world leave / dimension change: drops pending edits and forces a clean rebuild. The GL textures are kept. */
    public static void discard() {
        // frontTinted is deliberately left unchanged here; the next swap overwrites it from
        // backTinted.
        PENDING_EDITS.clear();
        frontReady = false;
        cursor = 0;
        backTinted = false;
        frontOrigin = null;
        backOrigin = null;
        rebuilding = false;
    }

    /** Whether any in-region voxel carries a translucent (coloured) block. Front-texture flag. */
    public static boolean hasColouredTransmission() { return frontTinted; }

    /** Tint the back flag when {@code stamp()} encounters a translucent block. */
    private static void noteTint(final int opacity, final float[] tint) {
        final int A = opacity & 0xff;
        // Same 2..250 window and 0.02 spread as the edit path, so both paths agree on what counts
        // as coloured.
        if (A <= 1 || A > 250) return; // opaque or empty
        final float mn = Math.min(tint[0], Math.min(tint[1], tint[2]));
        final float mx = Math.max(tint[0], Math.max(tint[1], tint[2]));
        if (mx - mn > 0.02f) backTinted = true;
    }

    /**
     * Called once per client tick: recentres the back buffer on the viewer when it has drifted, fills up to
     * {@link #SLICES_PER_TICK} more Z-slices, and — when all {@code GRID} are present — swaps the back in as the
     * front texture.
     */
    public static void tick(final ClientLevel level, final BlockPos viewer) {
        ensureTextures();
        // After a GL failure both ids are -1 and ensureTextures returns early, so tick never runs
        // again.
        if (frontTexture == -1 || backTexture == -1) return; // GL not ready / failed

        if (!rebuilding) {
            final BlockPos desired = centreOn(viewer);
            // Rebuilds start only between completed rebuilds, so backOrigin never moves while
            // slices are half stamped.
            if (frontOrigin == null || drifted(desired, frontOrigin)) {
                backOrigin = desired;
                cursor = 0;
                backTinted = false;
                rebuilding = true;
            }
            else return;
        }
        // A rebuild spans GRID / SLICES_PER_TICK = 4 ticks; the viewer may move meanwhile, and the
        // next check then uses the new front origin.
        fillSlices(level);

        if (cursor >= GRID) {
            // Back buffer fully stamped — publish the derived fields, then SWAP front/back so the
            // fully-stamped texture goes live and the old front becomes the next back buffer.
            VoxelDistanceField.submit(SOLID_BLOCKS, backOrigin);
            VoxelRadianceField.submit(SOLID_BLOCKS, backOrigin);
            VoxelMaterialVolume.submit(MATERIAL, backOrigin);
            final int tmp = frontTexture;
            frontTexture = backTexture;
            backTexture = tmp;
            frontOrigin = backOrigin;
            frontReady = true;
            frontTinted = backTinted;
            // The origins now match, which enables the coarseAligned path in applyPendingEdits
            // until the next recentre.
            backOrigin = frontOrigin; // keeps the origins aligned so edits also update SOLID_BLOCKS
            rebuilding = false;
        }
    }

    /** Centres the volume on the viewer. */
    private static BlockPos centreOn(final BlockPos viewer) {
        // The viewer sits at block 32 of 64, so it can drift 7 blocks before a rebuild is
        // triggered; at 8 blocks it still has a 24-block margin.
        final int margin = BLOCKS / 2; // 32 blocks
        return new BlockPos(viewer.m_123341_() - margin, viewer.m_123342_() - margin, viewer.m_123343_() - margin);
    }

    private static boolean drifted(final BlockPos a, final BlockPos b) {
        return Math.abs(a.m_123341_() - b.m_123341_()) >= RECENTRE_DISTANCE
            || Math.abs(a.m_123342_() - b.m_123342_()) >= RECENTRE_DISTANCE
            || Math.abs(a.m_123343_() - b.m_123343_()) >= RECENTRE_DISTANCE;
    }

    /** Stamps up to {@link #SLICES_PER_TICK} Z-slices of the <em>back</em> texture, starting at {@link #cursor}. */
    private static void fillSlices(final ClientLevel level) {
        final int sliceCount = Math.min(SLICES_PER_TICK, GRID - cursor);
        if (sliceCount <= 0) return;

        // A new rebuild starts with empty CPU-side grids.
        if (cursor == 0) {
            java.util.Arrays.fill(SOLID_BLOCKS, (byte) 0);
            java.util.Arrays.fill(MATERIAL, (byte) 0);
        }
        final int stride = (GRID * GRID) * CHANNELS;
        SLICE_BUFFER.clear();
        // Only the sliceCount slices actually uploaded are zeroed.
        for (int i = 0, n = stride * sliceCount; i < n; i++) SLICE_BUFFER.put(i, (byte) 0);
        // Cache the LevelChunk so voxels within the same X-span reuse the fetch.
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final int minY = level.m_141937_();
        final int maxY = level.m_151558_();
        final int firstBlockZ = cursor / SUBDIVISION;
        // SLICES_PER_TICK is even, and so is GRID - cursor, so sliceCount always covers whole
        // blocks: 32 slices = 16 blocks.
        final int lastBlockZ = firstBlockZ + sliceCount / SUBDIVISION;

        for (int bz = firstBlockZ; bz < lastBlockZ; bz++) {
            final int wz = backOrigin.m_123343_() + bz;
            // Block-to-chunk conversion by arithmetic shift, which also floors negative
            // coordinates correctly.
            final int cz = wz >> 4;
            for (int by = 0; by < BLOCKS; by++) {
                final int wy = backOrigin.m_123342_() + by;
                // Blocks outside the dimension's height range are left at zero occupancy.
                if (wy < minY || wy >= maxY) continue; // outside the dimension's block range

                LevelChunk chunk = null;
                // MIN_VALUE forces a chunk lookup on the first x of each row.
                int chunkX = Integer.MIN_VALUE;
                for (int bx = 0; bx < BLOCKS; bx++) {
                    final int wx = backOrigin.m_123341_() + bx;
                    if ((wx >> 4) != chunkX) {
                        chunkX = wx >> 4;
                        // ChunkStatus.f_62326_ with false requests an already-present chunk
                        // without loading it; a missing chunk yields null.
                        chunk = level.m_7726_().m_7587_(chunkX, cz, ChunkStatus.f_62326_, false);
                    }
                    if (chunk == null) continue; // unloaded chunk — translucent (no shadow)
                    pos.m_122178_(wx, wy, wz);
                    final BlockState state = chunk.m_8055_(pos);
                    if (state.m_60795_()) continue; // air — no occlusion
                    // Material record BEFORE the opacity/shape tests, so every non-air block is recorded.
                    recordMaterial(state, chunk, pos, bx, by, bz);
                    final byte opacity = opacityOf(state);
                    if (opacity == 0) continue;

                    // Only the collision octants the block actually fills, so slabs, stairs and similar
                    // partial blocks don't occlude like full cubes.
                    final int mask = octantsOf(state, chunk, pos);
                    if (mask == 0) continue;

                    // Translucent blocks carry their transmission tint into the RGB channels.
                    BlockMaterials.transmissionTint(state, TINT);
                    noteTint(opacity, TINT);
                    // The z index is made slice-buffer-relative, because SLICE_BUFFER holds only
                    // this tick's slices.
                    stamp(mask, opacity, TINT, bx, by, bz - firstBlockZ);
                    // Per-block solid grid: only genuinely opaque blocks (A > 200) are marked; translucent ones
                    // (A = 70) stay 0.
                    if ((opacity & 0xff) > 200) SOLID_BLOCKS[((bz) * BLOCKS + by) * BLOCKS + bx] = 1;
                }
            }
        }

        // Upload the filled Z-range into the back texture.
        SLICE_BUFFER.position(0);
        SLICE_BUFFER.limit(stride * sliceCount);
        beginVolumeOps(backTexture);
        GlUploads.beginUpload();
        // The Z offset is cursor in sub-voxel slices, matching the slices just stamped.
        GL12.glTexSubImage3D(GL12.GL_TEXTURE_3D, 0, 0, 0, cursor, GRID, GRID, sliceCount, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, SLICE_BUFFER);
        GlUploads.endUpload();
        endVolumeOps();
        cursor += sliceCount;
    }

    /**
     * Writes the opacity byte + RGB tint into the (up to eight) sub-voxels a block covers, at block
     * position {@code (bx,by,bz)} relative to the first slice in {@link #SLICE_BUFFER}.
     *
     * <p>{@code mask} : bit {@code (x + 2y + 4z)} set ⇔ the block's collision shape overlaps that sub-voxel
     * octant. An <em>empty</em> octant is left untouched — it already holds {@code 0} from the
     * clear at the start of {@link #fillSlices}.
     */
    private static void stamp(final int mask, final byte opacity, final float[] tint, final int bx, final int by, final int bz) {
        final int stride = (GRID * GRID) * CHANNELS;
        final byte r = channel(tint[0]);
        final byte g = channel(tint[1]);
        final byte b = channel(tint[2]);
        for (int z = 0; z < SUBDIVISION; z++) {
            final int localZ = bz * SUBDIVISION + z;
            for (int y = 0; y < SUBDIVISION; y++) {
                final int localY = by * SUBDIVISION + y;
                for (int x = 0; x < SUBDIVISION; x++) {
                    if ((mask & (1 << (x + y * SUBDIVISION + z * SUBDIVISION * SUBDIVISION))) == 0) continue;
                    final int localX = bx * SUBDIVISION + x;
                    final int cell = (localZ * stride)
                        + (localY * GRID + localX) * CHANNELS;
                    SLICE_BUFFER.put(cell,         r);
                    SLICE_BUFFER.put(cell + 1,     g);
                    SLICE_BUFFER.put(cell + 2,     b);
                    SLICE_BUFFER.put(cell + 3,     opacity);
                }
            }
        }
    }

    /**
     * The bitmask of 1/2-block sub-voxel octants {@code state}'s collision shape overlaps within {@code pos} — bit
     * {@code (x + 2y + 4z)} set per octant. Empty and full collision shapes both yield {@code 255}.
     */
    private static int octantsOf(final BlockState state, final BlockGetter level, final BlockPos pos) {
        final net.minecraft.world.phys.shapes.VoxelShape shape;
        try {
            shape = state.m_60808_(level, pos);
        } catch (final RuntimeException ex) {
            // A shape that throws is treated as full, so the block still casts a shadow.
            return 0xFF; // A block that throws in its collision-shape lookup is treated as full.
        }
        // An empty collision shape (for example a flower) returns 255, so such blocks occlude as
        // full cubes.
        if (shape.m_83281_()) return 255;
        if (shape == net.minecraft.world.phys.shapes.Shapes.m_83144_()) return 255;

        OCTANTS.reset();
        shape.m_83286_(OCTANTS);
        return OCTANTS.bits;
    }

    private static void ensureTextures() {
        if (failed || (frontTexture != -1 && backTexture != -1)) return;
        // Drain any GL error already raised, so a stale one isn't blamed on the allocation below.
        while (GL11.glGetError() != GL11.GL_NO_ERROR);
        frontTexture = createVolume();
        backTexture = createVolume();
        frontReady = false;
        cursor = 0;
        // One check covers both allocations; on failure both ids are deleted and the volume stays
        // permanently inert.
        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            failed = true;
            GlUploads.deleteTexture(frontTexture);
            GlUploads.deleteTexture(backTexture);
            frontTexture = -1;
            backTexture = -1;
        }
    }

    private static int createVolume() {
        final int id = TextureUtil.generateTextureId();
        beginVolumeOps(id);
        GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL12.GL_CLAMP_TO_EDGE);
        GlUploads.beginUpload();
        // Storage is allocated with undefined contents; it is only sampled after a full stamp.
        GL12.glTexImage3D(GL12.GL_TEXTURE_3D, 0, GL11.GL_RGBA8, GRID, GRID, GRID, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GlUploads.endUpload();
        endVolumeOps();
        return id;
    }
}
