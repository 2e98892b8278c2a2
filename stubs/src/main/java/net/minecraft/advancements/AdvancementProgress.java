// Stand-in for Minecraft's AdvancementProgress: only the members corewithstuff calls.
package net.minecraft.advancements;

/** One player's progress on one advancement: done or not. */
public class AdvancementProgress {
    /**
     * A plain flag set by hand, unlike Minecraft, which works it out from the criteria.
     */
    private boolean done;

    public boolean m_8193_() { return done; }

    public void setDone(boolean done) { this.done = done; }
}
