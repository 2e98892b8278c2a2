// Stand-in for GeckoLib's BakedGeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.cache.object;

/** A baked geo model; no geometry is loaded here. */
public class BakedGeoModel {
}
