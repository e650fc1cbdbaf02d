// Stand-in for Minecraft's NonNullList (host API): a fixed-size list whose clear() refills the default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public final class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    private final E defaultValue;

    private NonNullList(int size, E defaultValue) {
        this.items = new Object[size];
        this.defaultValue = defaultValue;
        Arrays.fill(items, defaultValue);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        return new NonNullList<>(size, defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public E set(int index, E value) {
        // Unlike Minecraft's NonNullList, whose set rejects a null value, this stub stores null
        // without a check.
        E old = get(index);
        items[index] = value;
        return old;
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public void clear() {
        Arrays.fill(items, defaultValue);
    }
}
