// Stand-in for Minecraft's BlockState (host API): only the members the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.BlockHitResult;

/** A block's state; here a block has exactly one. Every block but air is a full solid cube. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** Whether the block is in the tag, as last bound in {@link BuiltInRegistries#BLOCK}. */
    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getTag(tag).map(set -> set.contains(block)).orElse(false);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return block.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }
}
