/*
 * Wraps a held tyre ItemStack as something tunable, with a tyre-fit section and a compound
 * section. Both sections read and write data components on the stack itself, so every edit stays
 * on the held item. The tyre section compares the stack's current fit with a base fit; applying
 * overrides writes the resulting fit back onto the stack. The compound section stores an overrides
 * tag, which onModelChange trims when the tyre model switches, and cycleCompound steps through the
 * compound registry. The access value may be null and is handed straight to SpecRegistries.
 */
package com.dorrinex.item;

import com.dorrinex.DorriNex;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.registry.SpecCodecs;
import com.dorrinex.registry.SpecOverrides;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.registry.TireEntry;
import com.dorrinex.registry.TireFit;
import com.dorrinex.tune.Tunable;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A tyre stack held in hand, tuned in place: its fit and its compound overrides are stored on the stack. */
public final class HeldTire implements Tunable {
    /**
     * This id is shown as the compound section's key when the stack has no compound component.
     */
    private static final ResourceLocation AXLE_DEFAULT = ResourceLocation.fromNamespaceAndPath("dorrinex", "axle_default");
    private final ItemStack stack;
    private final @Nullable RegistryAccess access;

    public HeldTire(ItemStack stack, @Nullable RegistryAccess access) {
        this.stack = stack;
        this.access = access;
    }

    /** Whether the stack can be tuned: a tyre item stamped with a design load. */
    public static boolean tunable(ItemStack stack) {
        return stack.getItem() instanceof TireItem
                && stack.has(DorriNex.TIRE_DESIGN_LOAD);
    }

    /**
     * The base fit is the registry entry named by the stack's TIRE id. Failing that, it is the fit
     * of a fresh stack of the same item, so overrides are measured against the defaults and not
     * against this stack's own components.
     */
    private TireFit pack() {
        TireEntry tire = SpecRegistries.resolve(access, SpecRegistries.TIRE, stack.get(DorriNex.TIRE), null);
        return tire != null ? TireFit.of(tire) : TireFit.of(new ItemStack(stack.getItem()));
    }

    /**
     * The tyre section passes null for cycling, so only the compound can be stepped through its
     * registry.
     */
    @Override
    public List<Section<?>> tuneSections() {
        TireFit pack = pack();
        ResourceLocation tire = stack.get(DorriNex.TIRE);
        ResourceLocation compound = stack.get(DorriNex.TIRE_COMPOUND);
        return List.of(
                new Section<>("tire", "Tyre", tire != null ? tire : BuiltInRegistries.ITEM.getKey(stack.getItem()),
                        SpecCodecs.TIRE_FIT, pack, SpecOverrides.diff(SpecCodecs.TIRE_FIT, pack, TireFit.of(stack)),
                        overrides -> SpecOverrides.apply(SpecCodecs.TIRE_FIT, pack, overrides).fit(stack), null),
                new Section<>("compound", "Compound", compound != null ? compound : AXLE_DEFAULT, SpecCodecs.TIRE_SPEC,
                        SpecRegistries.fittedCompound(access, stack, true),
                        stack.getOrDefault(DorriNex.TIRE_COMPOUND_OVERRIDES, new CompoundTag()),
                        this::storeCompoundOverrides, this::cycleCompound));
    }

    /**
     * A stack with no compound gets F1_SLICK_FRONT first, so compound overrides are never stored
     * without a compound key. An empty tag removes the component instead of storing an empty tag.
     */
    private void storeCompoundOverrides(CompoundTag overrides) {
        if (!stack.has(DorriNex.TIRE_COMPOUND))
            stack.set(DorriNex.TIRE_COMPOUND, SpecRegistries.F1_SLICK_FRONT.location());
        overrides = onModelChange(overrides);
        if (overrides.isEmpty()) stack.remove(DorriNex.TIRE_COMPOUND_OVERRIDES);
        else stack.set(DorriNex.TIRE_COMPOUND_OVERRIDES, overrides);
    }

    /** When the overrides switch the tyre model, drops the old model's fields (and the model key if it is the default again). */
    private CompoundTag onModelChange(CompoundTag overrides) {
        TireSpec pack = SpecRegistries.fittedCompound(access, stack, true);
        TireSpec.Model before = SpecOverrides.apply(SpecCodecs.TIRE_SPEC, pack,
                stack.getOrDefault(DorriNex.TIRE_COMPOUND_OVERRIDES, new CompoundTag())).model();
        TireSpec.Model after = SpecOverrides.apply(SpecCodecs.TIRE_SPEC, pack, overrides).model();
        if (before == after) return overrides;
        CompoundTag kept = overrides.copy();
        for (String field : SpecCodecs.modelFields(before)) kept.remove(field);
        if (after == pack.model()) kept.remove("model");
        return kept;
    }

    /** Steps the stack's compound through the registry and clears its overrides. */
    private void cycleCompound(int step) {
        ResourceLocation current = stack.get(DorriNex.TIRE_COMPOUND);
        ResourceKey<TireSpec> next = SpecRegistries.cycle(access, SpecRegistries.TIRE_COMPOUND,
                current == null ? null : ResourceKey.create(SpecRegistries.TIRE_COMPOUND, current), List.of(), step);
        if (next != null) {
            stack.set(DorriNex.TIRE_COMPOUND, next.location());
            stack.remove(DorriNex.TIRE_COMPOUND_OVERRIDES);
        }
    }
}
