// Stand-in for Mixin's Constant: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Constant {
}
