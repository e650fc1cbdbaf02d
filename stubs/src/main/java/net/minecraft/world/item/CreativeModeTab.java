// Stand-in for Minecraft's CreativeModeTab (host API): only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

/** A page of the creative inventory; the client fills it from its generator when it is shown. */
public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Runs the generator against the world's registries, replacing the tab's stacks. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        generator.accept(parameters, items::add);
        displayItems = List.copyOf(items);
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** What the generator may read: the registries of the world the player is in. */
    public record ItemDisplayParameters(HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private DisplayItemsGenerator generator = (parameters, output) -> { };

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, generator);
        }
    }
}
