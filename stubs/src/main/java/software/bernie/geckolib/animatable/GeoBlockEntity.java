// Stand-in for GeckoLib's GeoBlockEntity: only the members corewithstuff calls.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
}
