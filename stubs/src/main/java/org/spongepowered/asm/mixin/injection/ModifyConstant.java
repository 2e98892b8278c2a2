// Stand-in for Mixin's ModifyConstant: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyConstant {
}
