// Stand-in for Minecraft's Holder: only the members corewithstuff calls.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();

    /** Forge's Supplier-style access to the value. */
    default T get() { return m_203334_(); }

    /** Whether this is the registry entry under the key. */
    default boolean m_203565_(net.minecraft.resources.ResourceKey<T> key) { return false; }

    /** The registry key of the entry, when it is one. */
    default java.util.Optional<net.minecraft.resources.ResourceKey<T>> m_203543_() { return java.util.Optional.empty(); }

    class Reference<T> implements Holder<T> {
        private final T value;
        private final net.minecraft.resources.ResourceKey<T> key;

        public Reference(T value) { this(null, value); }

        public Reference(net.minecraft.resources.ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() { return value; }

        @Override
        public boolean m_203565_(net.minecraft.resources.ResourceKey<T> key) { return this.key != null && this.key.equals(key); }

        @Override
        public java.util.Optional<net.minecraft.resources.ResourceKey<T>> m_203543_() { return java.util.Optional.ofNullable(key); }
    }
}
