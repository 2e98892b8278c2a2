// Stand-in for Mixin's CallbackInfoReturnable: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection.callback;

/**
 * setReturnValue cancels without checking cancellable; Mixin throws there.
 */
public class CallbackInfoReturnable<T> extends CallbackInfo {
    private T returnValue;

    public CallbackInfoReturnable() {
    }

    public CallbackInfoReturnable(T returnValue) {
        this.returnValue = returnValue;
    }

    public T getReturnValue() {
        return this.returnValue;
    }

    public void setReturnValue(T returnValue) {
        this.returnValue = returnValue;
        this.cancel();
    }
}
