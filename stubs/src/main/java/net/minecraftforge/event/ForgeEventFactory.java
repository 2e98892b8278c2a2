// Stand-in for Forge's ForgeEventFactory: only the members corewithstuff calls.
package net.minecraftforge.event;

public class ForgeEventFactory {
    /** Whether a listener cancels the impact; the stand-in has no impact event, so none does. */
    public static boolean onProjectileImpact(net.minecraft.world.entity.projectile.Projectile projectile, net.minecraft.world.phys.HitResult ray) {
        // Always false here; Forge posts an impact event that listeners may cancel.
        return false;
    }
}
