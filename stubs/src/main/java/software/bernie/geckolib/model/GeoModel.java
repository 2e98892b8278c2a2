// Stand-in for GeckoLib's GeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
