// Stand-in for Forge's Event: only the members corewithstuff calls.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    /** Cancelable events override this to answer true. */
    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    /**
     * Any event can be cancelled in this stub; Forge throws when the event is not cancelable.
     */
    public void setCanceled(boolean cancel) { this.canceled = cancel; }

    public Result getResult() { return result; }

    public void setResult(Result value) { this.result = value; }

}
