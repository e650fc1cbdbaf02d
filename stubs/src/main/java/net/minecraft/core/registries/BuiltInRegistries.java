// Stand-in for Minecraft's BuiltInRegistries (host API): only the registries the mod and stand-ins use.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * These are plain mapped registries, but in Minecraft the item, block and fluid registries are
 * defaulted and answer their default entry for an unknown id.
 */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);

    private BuiltInRegistries() {
    }
}
