// Stand-in for Minecraft's NonNullList: only the members corewithstuff calls.
package net.minecraft.core;

public class NonNullList<T> extends java.util.AbstractList<T> {
    private final java.util.List<T> list;
    private final T defaultValue;

    protected NonNullList(java.util.List<T> list, T defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> m_122779_() {
        return new NonNullList<>(new java.util.ArrayList<>(), null);
    }

    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        // This list can grow and shrink, unlike the game's fixed-size one, whose add and remove
        // throw UnsupportedOperationException.
        java.util.List<E> list = new java.util.ArrayList<>(java.util.Collections.nCopies(size, java.util.Objects.requireNonNull(defaultValue)));
        return new NonNullList<>(list, defaultValue);
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public T set(int index, T value) {
        return list.set(index, java.util.Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, T value) {
        list.add(index, java.util.Objects.requireNonNull(value));
    }

    @Override
    public T remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void clear() {
        if (defaultValue == null) super.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
