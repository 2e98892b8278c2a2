// Stand-in for GeckoLib's GeoBone: only the members corewithstuff (and its tests) call.
package software.bernie.geckolib.cache.object;

/** A bone of a baked model: its name and the rotation (radians) the model sets on it. */
public class GeoBone implements software.bernie.geckolib.core.animatable.model.CoreGeoBone {
    private final String name;
    private float rotX;
    private float rotY;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    @Override
    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }
}
