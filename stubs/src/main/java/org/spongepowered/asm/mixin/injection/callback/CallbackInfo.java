// Stand-in for Mixin's CallbackInfo: only the members corewithstuff calls.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /**
     * Cancels whether or not the injection was declared cancellable; Mixin throws for one that was
     * not.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
