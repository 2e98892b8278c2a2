// Stand-in for Minecraft's Holder: only the members corewithstuff calls.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    /** Forge's Supplier-style access to the value. */
    default T get() { return m_203334_(); }

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override
        public T m_203334_() { return value; }
    }
}
