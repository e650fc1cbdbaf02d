/*
 * Builds the mod's creative tab against the test registries and checks that its tire stacks match
 * the tire registry entry for entry. Each stack must carry its entry's compound and design load,
 * have a readable name, and expose a tire and a compound tune section. A second test checks the
 * naming of a stack that holds only a compound.
 */
package com.dorrinex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.DorriNex;
import com.dorrinex.TestHost;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.registry.TireEntry;
import com.dorrinex.tune.Tunable;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The creative tab is how a player gets a tire: one fitted, named, tunable stack per tire entry. */
class TireItemTest {

    @Test
    void eachTireEntryGivesANamedTunableStack() {
        RegistryAccess access = TestHost.registries();
        Registry<TireEntry> tires = access.registry(SpecRegistries.TIRE).orElseThrow();
        CreativeModeTab tab = DorriNex.TAB.get();
        // buildContents must run before getDisplayItems, which reads back what it filled in.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(access));
        // The part blocks' items share the tab; the tire stacks are the TireItem ones.
        List<ItemStack> stacks = tab.getDisplayItems().stream().filter(s -> s.getItem() instanceof TireItem).toList();
        assertFalse(stacks.isEmpty());

        // Comparing as sets means every registry key has a stack and no stack names a key outside
        // the registry.
        assertEquals(tires.keySet(), stacks.stream().map(s -> s.get(DorriNex.TIRE)).collect(Collectors.toSet()));
        for (ItemStack stack : stacks) {
            ResourceLocation id = stack.get(DorriNex.TIRE);
            TireEntry entry = tires.get(id);
            assertTrue(HeldTire.tunable(stack), id + " is not tunable");
            // Named by the tire, translated by the shipped language file.
            String name = stack.getHoverName().getString();
            // A name beginning with "tire." would be a translation key shown as is.
            assertFalse(name.isBlank() || name.startsWith("tire."), id + " is named " + name);
            assertEquals(entry.compound().location(), stack.get(DorriNex.TIRE_COMPOUND));
            assertEquals(entry.designLoad(), stack.get(DorriNex.TIRE_DESIGN_LOAD));

            // Its tune sections: the fit read back from the stack, and the entry's compound.
            List<Tunable.Section<?>> sections = new HeldTire(stack, access).tuneSections();
            assertEquals(Set.of("tire", "compound"), sections.stream().map(Tunable.Section::key).collect(Collectors.toSet()));
            // Index 1 is taken as the compound section, and both its spec id and its pack must be
            // the entry's compound.
            assertEquals(entry.compound().location(), sections.get(1).specId());
            assertEquals(access.registry(SpecRegistries.TIRE_COMPOUND).orElseThrow().get(entry.compound()),
                    sections.get(1).pack());
        }
        assertFalse(tab.getDisplayName().getString().startsWith("itemGroup."));
    }

    @Test
    void aCompoundOnlyStackIsNamedByItsCompound() {
        // Called only so the registries are set up before the stack is built and named.
        TestHost.registries();
        ItemStack stack = new ItemStack(DorriNex.RACING_TIRE.get());
        assertEquals("Racing Tire", stack.getHoverName().getString());
        stack.set(DorriNex.TIRE_COMPOUND, SpecRegistries.TRUCK_80.location());
        assertEquals("Truck Compound", stack.getHoverName().getString());
        // A compound alone does not make a stack tunable.
        assertFalse(HeldTire.tunable(stack));
    }
}
