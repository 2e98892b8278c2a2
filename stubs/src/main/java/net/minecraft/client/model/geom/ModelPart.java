// Stand-in for Minecraft's ModelPart: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final java.util.List<float[]> cubes;
    private final java.util.Map<String, ModelPart> children;

    public ModelPart(java.util.List<float[]> cubes, java.util.Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Takes over another part's pose (position and rotation). */
    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    /** Applies this part's offset (in 1/16 block), rotation (Z, Y, X) and scale to the pose. */
    public void m_104299_(com.mojang.blaze3d.vertex.PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104301_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Writes the part's cubes (eight corners each, posed) and then its children, if visible. */
    public void m_104306_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                          int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (float[] cube : cubes) {
            // The game writes four textured vertices per face, each with that face's normal. This
            // stub writes only the eight corners of each cube, with zero UVs and an upward normal
            // on every vertex.
            for (int corner = 0; corner < 8; corner++) {
                float x = (corner & 1) == 0 ? cube[0] : cube[3];
                float y = (corner & 2) == 0 ? cube[1] : cube[4];
                float z = (corner & 4) == 0 ? cube[2] : cube[5];
                consumer.m_252986_(pose, x / 16.0F, y / 16.0F, z / 16.0F).m_85950_(r, g, b, a).m_7421_(0.0F, 0.0F)
                        .m_86008_(overlay).m_85969_(light).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
            }
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        }
        poseStack.m_85849_();
    }
}
