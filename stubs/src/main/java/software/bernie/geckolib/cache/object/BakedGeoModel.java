// Stand-in for GeckoLib's BakedGeoModel: only the members corewithstuff calls.
package software.bernie.geckolib.cache.object;

/** A baked geo model: its bones, listed flat (no parent links, no geometry). */
public class BakedGeoModel {
    private final java.util.List<GeoBone> bones;

    public BakedGeoModel(java.util.List<GeoBone> bones) {
        this.bones = bones;
    }

    /**
     * Gives every bone here; GeckoLib gives only the bones that have no parent.
     */
    public java.util.List<GeoBone> topLevelBones() {
        return bones;
    }
}
