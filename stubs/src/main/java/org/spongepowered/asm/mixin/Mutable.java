// Stand-in for Mixin's Mutable: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Mutable {
}
