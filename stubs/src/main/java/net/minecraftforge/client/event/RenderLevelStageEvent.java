// Stand-in for Forge's RenderLevelStageEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
    private final Stage stage;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final org.joml.Matrix4f projectionMatrix;
    private final float partialTick;
    private final net.minecraft.client.Camera camera;

    /**
     * Forge's constructor also takes the level renderer, render tick and frustum, which this stub
     * omits.
     */
    public RenderLevelStageEvent(Stage stage, com.mojang.blaze3d.vertex.PoseStack poseStack, org.joml.Matrix4f projectionMatrix,
                                 float partialTick, net.minecraft.client.Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }
    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() { return poseStack; }
    public org.joml.Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public float getPartialTick() { return partialTick; }
    public net.minecraft.client.Camera getCamera() { return camera; }

    /**
     * Only seven stages exist here; Forge defines more, such as AFTER_SOLID_BLOCKS.
     */
    public static class Stage {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_CUTOUT_BLOCKS = new Stage("after_cutout_blocks");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_BLOCK_ENTITIES = new Stage("after_block_entities");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
