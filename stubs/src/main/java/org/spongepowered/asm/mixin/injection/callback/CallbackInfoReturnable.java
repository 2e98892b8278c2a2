// Stand-in for Mixin's CallbackInfoReturnable: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<T> {
}
