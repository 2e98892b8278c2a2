// Stand-in for Mixin's Shadow: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Shadow {
}
