// Stand-in for Mixin's Inject: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
}
