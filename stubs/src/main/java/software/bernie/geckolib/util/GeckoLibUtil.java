// Stand-in for GeckoLib's GeckoLibUtil: only the members corewithstuff calls.
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
