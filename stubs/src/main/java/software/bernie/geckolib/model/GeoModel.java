// Stand-in for GeckoLib's GeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.model;

public abstract class GeoModel<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final java.util.Map<net.minecraft.resources.ResourceLocation, software.bernie.geckolib.cache.object.BakedGeoModel> baked = new java.util.HashMap<>();

    public abstract net.minecraft.resources.ResourceLocation getModelResource(T animatable);

    public abstract net.minecraft.resources.ResourceLocation getTextureResource(T animatable);

    public abstract net.minecraft.resources.ResourceLocation getAnimationResource(T animatable);

    /** Runs after the animations each frame; the base adds nothing. */
    public void setCustomAnimations(T animatable, long instanceId, software.bernie.geckolib.core.animation.AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /**
     * The geo file at the location (assets/<ns>/<path>, read from the client's resources once), baked to its bones,
     * which become the processor's; throws when there is no such file.
     */
    public software.bernie.geckolib.cache.object.BakedGeoModel getBakedModel(net.minecraft.resources.ResourceLocation location) {
        // Baked once per location for this model's life; GeckoLib bakes its models anew on each
        // resource reload.
        software.bernie.geckolib.cache.object.BakedGeoModel model = baked.computeIfAbsent(location, l -> {
            var resource = net.minecraft.client.Minecraft.m_91087_().m_91098_().m_213713_(l)
                    .orElseThrow(() -> new IllegalArgumentException("Unable to find model: " + l));
            java.util.List<software.bernie.geckolib.cache.object.GeoBone> bones = new java.util.ArrayList<>();
            try (var reader = new java.io.InputStreamReader(resource.m_215507_(), java.nio.charset.StandardCharsets.UTF_8)) {
                var geometry = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                if (geometry.has("bones")) {
                    for (var bone : geometry.getAsJsonArray("bones")) bones.add(new software.bernie.geckolib.cache.object.GeoBone(bone.getAsJsonObject().get("name").getAsString()));
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return new software.bernie.geckolib.cache.object.BakedGeoModel(bones);
        });
        processor.bones.clear();
        for (var bone : model.topLevelBones()) processor.bones.put(bone.getName(), bone);
        return model;
    }

    /** The bones of the model baked last, by name. */
    public static class AnimationProcessor<T> {
        private final java.util.Map<String, software.bernie.geckolib.core.animatable.model.CoreGeoBone> bones = new java.util.HashMap<>();

        public software.bernie.geckolib.core.animatable.model.CoreGeoBone getBone(String name) {
            return bones.get(name);
        }
    }
}
