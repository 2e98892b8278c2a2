// Stand-in for Minecraft's RenderType: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
    private static final java.util.Map<String, RenderType> SHARED = new java.util.HashMap<>();
    final com.mojang.blaze3d.vertex.VertexFormat format;
    final com.mojang.blaze3d.vertex.VertexFormat.Mode mode;

    public RenderType(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode,
                      int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // Buffer size, crumbling and sort flags are dropped, where the game keeps them for buffer
        // allocation and translucent sorting.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    /** The game's composite render type: the state shards are set up around each draw. */
    public static RenderType m_173215_(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode,
                                      int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::m_110185_),
                () -> state.shards.forEach(RenderStateShard::m_110188_)) { };
    }

    private static RenderType shared(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode) {
        // Its shader is a vanilla one, which is not loaded here.
        return SHARED.computeIfAbsent(name, n -> new RenderType(n, format, mode, 256, false, false,
                () -> com.mojang.blaze3d.systems.RenderSystem.setShader(() -> null), () -> { }) { });
    }

    public static RenderType m_110451_() { return shared("solid", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110457_() { return shared("cutout_mipped", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110463_() { return shared("cutout", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110466_() { return shared("translucent", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110502_() { return shared("lightning", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110504_() { return shared("lines", com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_, com.mojang.blaze3d.vertex.VertexFormat.Mode.LINES); }
    /**
     * The texture only names the type and is never bound, unlike the game's entity types, which
     * bind it on setup.
     */
    public static RenderType m_110452_(net.minecraft.resources.ResourceLocation texture) { return shared("entity_solid:" + texture, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110458_(net.minecraft.resources.ResourceLocation texture) { return shared("entity_cutout_no_cull:" + texture, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_110470_(net.minecraft.resources.ResourceLocation texture) { return shared("entity_translucent:" + texture, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }
    public static RenderType m_234338_(net.minecraft.resources.ResourceLocation texture) { return shared("entity_translucent_emissive:" + texture, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85812_, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS); }

    public static final class CompositeState {
        final java.util.List<RenderStateShard> shards = new java.util.ArrayList<>();
        boolean outline;

        private CompositeState() {
        }

        public static CompositeState m_110628_() {
            return new CompositeState();
        }

        private CompositeState with(RenderStateShard shard) {
            // Shards run in call order, and a repeated setter adds a second shard, while the game
            // keeps one slot per kind in a fixed order, so a later call replaces the earlier one.
            shards.add(shard);
            return this;
        }

        public CompositeState m_173292_(RenderStateShard shader) { return with(shader); }
        public CompositeState m_173290_(RenderStateShard texture) { return with(texture); }
        public CompositeState m_110685_(RenderStateShard transparency) { return with(transparency); }
        public CompositeState m_110687_(RenderStateShard writeMask) { return with(writeMask); }
        public CompositeState m_110661_(RenderStateShard cull) { return with(cull); }
        public CompositeState m_110671_(RenderStateShard lightmap) { return with(lightmap); }
        public CompositeState m_110677_(RenderStateShard overlay) { return with(overlay); }
        public CompositeState m_110663_(RenderStateShard depthTest) { return with(depthTest); }

        public CompositeState m_110691_(boolean outline) {
            this.outline = outline;
            return this;
        }
    }
}
