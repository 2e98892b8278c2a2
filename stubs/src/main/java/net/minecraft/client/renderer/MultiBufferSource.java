// Stand-in for Minecraft's MultiBufferSource: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    com.mojang.blaze3d.vertex.VertexConsumer m_6299_(RenderType type);

    /** Hands out one builder per render type; ending a batch draws nothing here. */
    class BufferSource implements MultiBufferSource {
        private final java.util.Map<RenderType, com.mojang.blaze3d.vertex.BufferBuilder> builders = new java.util.HashMap<>();

        @Override
        public com.mojang.blaze3d.vertex.VertexConsumer m_6299_(RenderType type) {
            // Each type keeps its own builder, so asking for another type never ends the current
            // batch, as the game's shared builder does.
            com.mojang.blaze3d.vertex.BufferBuilder builder = builders.computeIfAbsent(type, t -> new com.mojang.blaze3d.vertex.BufferBuilder());
            if (!builder.m_85732_()) builder.m_166779_(type.mode, type.format);
            return builder;
        }

        public void m_109911_() {
            builders.keySet().forEach(this::m_109912_);
        }

        public void m_109912_(RenderType type) {
            com.mojang.blaze3d.vertex.BufferBuilder builder = builders.get(type);
            if (builder != null && builder.m_85732_()) {
                type.m_110185_();
                com.mojang.blaze3d.vertex.BufferUploader.m_231202_(builder.m_231175_());
                type.m_110188_();
            }
        }
    }
}
