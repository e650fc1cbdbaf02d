// Stand-in for Minecraft's ItemStack (host API): only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

import org.jetbrains.annotations.Nullable;

/**
 * An item, a count and the stack's data components. Component accessors take the type itself or,
 * as NeoForge adds, a supplier of it (a registry holder).
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public net.minecraft.network.chat.Component getHoverName() {
        return getItem().getName(this);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Same item and equal components (the counts may differ). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @SuppressWarnings("unchecked")
    public @Nullable <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public @Nullable <T> T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    /** Sets the component (a null value removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public @Nullable <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public @Nullable <T> T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) {
        return set(type.get(), value);
    }

    @SuppressWarnings("unchecked")
    public @Nullable <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public @Nullable <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }
}
