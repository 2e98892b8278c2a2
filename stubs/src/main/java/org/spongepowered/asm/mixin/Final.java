// Stand-in for Mixin's Final: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Final {
}
