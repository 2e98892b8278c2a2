// Stand-in for GeckoLib's AnimatableInstanceCache: only the members corewithstuff calls.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
    private final software.bernie.geckolib.core.animatable.GeoAnimatable animatable;

    public AnimatableInstanceCache(software.bernie.geckolib.core.animatable.GeoAnimatable animatable) {
        this.animatable = animatable;
    }
}
