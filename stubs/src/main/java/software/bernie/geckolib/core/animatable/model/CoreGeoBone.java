// Stand-in for GeckoLib's CoreGeoBone: only the members corewithstuff calls.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    void setRotX(float rotX);

    void setRotY(float rotY);
}
