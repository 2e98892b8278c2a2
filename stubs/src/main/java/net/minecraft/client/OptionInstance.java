// Stand-in for Minecraft's OptionInstance: only the members corewithstuff calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    /**
     * Fixed here; the game's option can be set.
     */
    public T m_231551_() { return value; }
}
