// Stand-in for Mixin's ModifyVariable: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyVariable {
}
