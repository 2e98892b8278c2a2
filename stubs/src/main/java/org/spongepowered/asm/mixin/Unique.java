// Stand-in for Mixin's Unique: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Unique {
}
