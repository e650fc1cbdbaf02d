// Stand-in for Minecraft's BlockState (host API): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/** A block's state: one per combination of its property values. Every block but air is a full solid cube. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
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

    /**
     * Only Blocks.AIR counts as air in this stub, whereas in Minecraft any block whose properties
     * mark it as air, cave air and void air included, answers true.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) values.get(property);
    }

    /** The block's state with {@code property} set to {@code value}. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        if (changed.put(property, value) == null) throw new IllegalArgumentException("No property " + property + " on " + block);
        BlockState state = block.getStateDefinition().getState(Map.copyOf(changed));
        if (state == null) throw new IllegalArgumentException(value + " is not a value of " + property);
        return state;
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
