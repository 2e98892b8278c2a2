// Stand-in for Minecraft's RenderSystem: only the members corewithstuff calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final int[] shaderTextures = new int[12];
    private static final java.util.Map<Integer, net.minecraft.resources.ResourceLocation> shaderTextureIds = new java.util.HashMap<>();
    private static final com.mojang.blaze3d.vertex.PoseStack modelViewStack = new com.mojang.blaze3d.vertex.PoseStack();
    private static final org.joml.Matrix4f modelViewMatrix = new org.joml.Matrix4f();
    private static org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
    private static org.joml.Matrix4f savedProjectionMatrix = new org.joml.Matrix4f();
    private static java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float shaderGameTime;

    // GL state calls: nothing is drawn here.
    public static void depthMask(boolean flag) { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void blendFunc(int src, int dst) { }
    public static void blendFunc(com.mojang.blaze3d.platform.GlStateManager.SourceFactor src, com.mojang.blaze3d.platform.GlStateManager.DestFactor dst) { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void depthFunc(int func) { }
    public static void enablePolygonOffset() { }
    public static void disablePolygonOffset() { }
    public static void polygonOffset(float factor, float units) { }
    public static void lineWidth(float width) { }
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) { }
    public static void bindTexture(int id) { com.mojang.blaze3d.platform.GlStateManager._bindTexture(id); }
    public static void assertOnRenderThread() { }
    /**
     * Empty, so getModelViewMatrix stays identity; the game copies the model-view stack's top pose
     * into it.
     */
    public static void applyModelViewMatrix() { }
    public static void setShaderLights(org.joml.Vector3f light0, org.joml.Vector3f light1) { }
    /**
     * Just runs the action; the game switches to fancy graphics around it.
     */
    public static void runAsFancy(Runnable action) { action.run(); }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) {
        shader = supplier;
    }

    /** The shader the next draw uses (null: none, or a vanilla one, which is not loaded here). */
    public static net.minecraft.client.renderer.ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static void setShaderTexture(int unit, int textureId) {
        shaderTextures[unit] = textureId;
        shaderTextureIds.remove(unit);
    }

    /**
     * Only records the location, so getShaderTexture keeps the old id; the game binds the texture
     * and stores its id.
     */
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {
        shaderTextureIds.put(unit, texture);
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static float getShaderGameTime() {
        return shaderGameTime;
    }

    public static com.mojang.blaze3d.vertex.PoseStack getModelViewStack() {
        return modelViewStack;
    }

    public static org.joml.Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * Drops the sorting argument, which the game stores.
     */
    public static void setProjectionMatrix(org.joml.Matrix4f matrix, com.mojang.blaze3d.vertex.VertexSorting sorting) {
        projectionMatrix = new org.joml.Matrix4f(matrix);
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }
}
