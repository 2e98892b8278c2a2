// Stand-in for GeckoLib's GeoEntityRenderer: only the members corewithstuff calls.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T> {
}
