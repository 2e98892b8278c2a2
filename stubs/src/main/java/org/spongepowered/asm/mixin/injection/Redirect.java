// Stand-in for Mixin's Redirect: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
}
