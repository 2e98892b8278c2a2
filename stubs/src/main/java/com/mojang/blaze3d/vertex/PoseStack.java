// Stand-in for Minecraft's PoseStack: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final java.util.ArrayDeque<Pose> stack = new java.util.ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new org.joml.Matrix4f(), new org.joml.Matrix3f()));
    }

    public void m_85836_() {
        Pose top = stack.getLast();
        stack.addLast(new Pose(new org.joml.Matrix4f(top.pose), new org.joml.Matrix3f(top.normal)));
    }

    public void m_85849_() {
        stack.removeLast();
    }

    public Pose m_85850_() {
        return stack.getLast();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) top.normal.scale(-1.0F);
        } else {
            // Unequal factors scale normals by 1/x, 1/y, 1/z only; the game also multiplies by the
            // inverse cube root of their product.
            top.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void m_252781_(org.joml.Quaternionf rotation) {
        Pose top = stack.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void m_166856_() {
        Pose top = stack.getLast();
        top.pose.identity();
        top.normal.identity();
    }

    public static final class Pose {
        final org.joml.Matrix4f pose;
        final org.joml.Matrix3f normal;

        Pose(org.joml.Matrix4f pose, org.joml.Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public org.joml.Matrix4f m_252922_() {
            return pose;
        }

        public org.joml.Matrix3f m_252943_() {
            return normal;
        }
    }
}
