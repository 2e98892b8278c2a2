// Stand-in for Minecraft's Fluids: only the members corewithstuff calls.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid("empty");
    public static final Fluid f_76193_ = new Fluid("water");
    public static final Fluid f_76195_ = new Fluid("lava");

    static {
        net.minecraft.tags.FluidTags.f_13131_.values.add(f_76193_);
        net.minecraft.tags.FluidTags.f_13132_.values.add(f_76195_);
    }
}
