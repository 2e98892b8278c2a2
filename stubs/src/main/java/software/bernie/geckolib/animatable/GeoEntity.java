// Stand-in for GeckoLib's GeoEntity: only the members corewithstuff calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
}
