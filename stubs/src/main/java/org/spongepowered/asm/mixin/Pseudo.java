// Stand-in for Mixin's Pseudo: only the members corewithstuff calls.
package org.spongepowered.asm.mixin;

public @interface Pseudo {
}
