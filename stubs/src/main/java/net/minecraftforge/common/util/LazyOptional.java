// Stand-in for Forge's LazyOptional: only the members corewithstuff calls.
package net.minecraftforge.common.util;

/** A value made on first use, which its owner can invalidate (then it reads as empty). */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private java.util.function.Supplier<? extends T> supplier;
    private T value;
    private boolean resolved;
    /**
     * This stub has no addListener, unlike Forge, so this list stays empty and invalidate notifies
     * nobody.
     */
    private final java.util.List<java.util.function.Consumer<LazyOptional<T>>> listeners = new java.util.ArrayList<>();

    private LazyOptional(java.util.function.Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(java.util.function.Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Resolves without any lock, unlike Forge, which synchronizes the first supplier call.
     */
    private T get() {
        if (supplier == null) return null;
        if (!resolved) {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public boolean isPresent() {
        return get() != null;
    }

    public java.util.Optional<T> resolve() {
        return java.util.Optional.ofNullable(get());
    }

    public void ifPresent(java.util.function.Consumer<? super T> consumer) {
        T v = get();
        if (v != null) consumer.accept(v);
    }

    public <U> java.util.Optional<U> map(java.util.function.Function<? super T, ? extends U> mapper) {
        return resolve().map(mapper);
    }

    public T orElse(T other) {
        T v = get();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(java.util.function.Supplier<? extends X> exception) throws X {
        T v = get();
        if (v == null) throw exception.get();
        return v;
    }

    public T orElseThrow() {
        T v = get();
        if (v == null) throw new java.util.NoSuchElementException("No value present");
        return v;
    }

    public void invalidate() {
        if (supplier == null) return;
        supplier = null;
        value = null;
        for (var l : new java.util.ArrayList<>(listeners)) l.accept(this);
        listeners.clear();
    }
}
