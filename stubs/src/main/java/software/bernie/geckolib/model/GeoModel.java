// Stand-in for GeckoLib's GeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.model;

public abstract class GeoModel<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract net.minecraft.resources.ResourceLocation getModelResource(T animatable);

    public abstract net.minecraft.resources.ResourceLocation getTextureResource(T animatable);

    public abstract net.minecraft.resources.ResourceLocation getAnimationResource(T animatable);

    /** Runs after the animations each frame; the base adds nothing. */
    public void setCustomAnimations(T animatable, long instanceId, software.bernie.geckolib.core.animation.AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** The model's bones by name; empty until a geo file is baked (none is, here). */
    public static class AnimationProcessor<T> {
        private final java.util.Map<String, software.bernie.geckolib.core.animatable.model.CoreGeoBone> bones = new java.util.HashMap<>();

        public software.bernie.geckolib.core.animatable.model.CoreGeoBone getBone(String name) {
            return bones.get(name);
        }
    }
}
