// Stand-in for GeckoLib's AnimatableManager: only the members corewithstuff calls.
package software.bernie.geckolib.core.animation;

public class AnimatableManager {
    /** Collects an animatable's controllers (none are run here). */
    public static class ControllerRegistrar {
    }
}
