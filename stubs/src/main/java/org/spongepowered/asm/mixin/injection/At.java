// Stand-in for Mixin's At: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface At {
    public static class Shift {
    }
}
