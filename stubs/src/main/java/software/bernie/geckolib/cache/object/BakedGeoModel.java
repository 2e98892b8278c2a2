// Stand-in for GeckoLib's BakedGeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
