// Stand-in for Minecraft's ItemStack (host API): only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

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

    /**
     * Only the item's name is used here; Minecraft's stack returns a CUSTOM_NAME component first
     * when the stack has one.
     */
    public net.minecraft.network.chat.Component getHoverName() {
        return getItem().getName(this);
    }

    /** Shrinks the stack by {@code amount}, unless the player is in creative mode (never, here). */
    public void consume(int amount, @Nullable Player player) {
        count -= amount;
    }

    /** {@code {id, count, components}}, each component through its persistent codec. */
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written here as air with count 0, whereas Minecraft throws when asked
        // to save an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> save(saved, type, value));
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void save(CompoundTag into, DataComponentType<T> type, Object value) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null || type.codec() == null) return;
        type.codec().encodeStart(NbtOps.INSTANCE, (T) value).result().ifPresent(t -> into.put(id.toString(), t));
    }

    /** The stack {@link #save} wrote, or {@link #EMPTY} for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        // The saved count is taken as is, even zero or negative; Minecraft's codec rejects counts
        // outside 1 to 99 and gives EMPTY.
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            ResourceLocation typeId = ResourceLocation.tryParse(key);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type != null && type.codec() != null) {
                type.codec().parse(NbtOps.INSTANCE, saved.get(key)).result().ifPresent(v -> stack.components.put(type, v));
            }
        }
        return stack;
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
        // Only components set on this stack are seen, as items here have no default components,
        // which Minecraft's get falls back to.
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
