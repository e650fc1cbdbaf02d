// Stand-in for Minecraft's BlockItem (host API): the item of a block, named as the block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** {@code block.<namespace>.<path>}, translated. */
    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return Component.translatable(id == null ? "block.unknown" : "block." + id.getNamespace() + "." + id.getPath());
    }
}
