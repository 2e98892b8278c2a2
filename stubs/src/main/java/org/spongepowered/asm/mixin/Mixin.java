// Stand-in for Mixin's Mixin: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Mixin {
}
