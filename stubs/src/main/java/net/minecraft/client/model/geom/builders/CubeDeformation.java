// Stand-in for Minecraft's CubeDeformation: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    /** extend: grown by that much more. */
    public CubeDeformation m_171469_(float more) {
        return new CubeDeformation(grow + more);
    }
}
