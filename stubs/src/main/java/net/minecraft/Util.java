// Stand-in for Minecraft's Util: only the members corewithstuff calls.
package net.minecraft;

public class Util {
    /** Milliseconds of a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
    /**
     * Always UNKNOWN here, unlike Minecraft, which reports the platform it runs on.
     */
    public static OS m_137581_() { return OS.UNKNOWN; }

    /** The background worker pool. */
    public static java.util.concurrent.ExecutorService m_183991_() { return java.util.concurrent.ForkJoinPool.commonPool(); }

    /** The desktop: opening files and links is left to the OS, which the stand-in host has not. */
    public enum OS {
        UNKNOWN;

        public void m_137644_(java.io.File file) { }

        public void m_137648_(java.net.URI uri) { }
    }
}
