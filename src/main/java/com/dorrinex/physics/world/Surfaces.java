package com.dorrinex.physics.world;

import com.dorrinex.DorriNex;
import com.dorrinex.physics.spec.SurfaceSpec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Maps the ground block under a probe point to a {@link SurfaceSpec}, driven by the
 * {@code surface/*} block tags.
 *
 * <p>Wetness comes from weather: {@link Level#isRaining()} plus the probe sitting under open sky
 * selects the {@code WET_*} variant, else {@code DRY_*}.
 */
public final class Surfaces {

    /**
     * BlockTags.DIRT is used only for its registry key, so all three are block tags under
     * dorrinex:surface/.
     */
    public static final TagKey<Block> DIRT =
        TagKey.create(BlockTags.DIRT.registry(), ResourceLocation.fromNamespaceAndPath("dorrinex", "surface/dirt"));
    public static final TagKey<Block> GRAVEL =
        TagKey.create(BlockTags.DIRT.registry(), ResourceLocation.fromNamespaceAndPath("dorrinex", "surface/gravel"));
    public static final TagKey<Block> SAND =
        TagKey.create(BlockTags.DIRT.registry(), ResourceLocation.fromNamespaceAndPath("dorrinex", "surface/sand"));

    private Surfaces() {}

    /** Warns for each surface tag that is missing or empty. */
    public static void checkTags(TagsUpdatedEvent event) {
        for (TagKey<Block> tag : List.of(DIRT, GRAVEL, SAND)) {
            // A tag absent from the registry counts as empty, so it also triggers the warning.
            boolean empty = BuiltInRegistries.BLOCK.getTag(tag)
                .map(t -> t.size() == 0)
                .orElse(true);
            if (empty) {
                DorriNex.LOGGER.warn("Surface tag {} is empty or missing, mark it \"required\": false.", tag.location());
            }
        }
    }

    /** The surface under a contact probe: the block's tag, made wet by rain when open to the sky. */
    public static SurfaceSpec of(Level level, BlockPos pos, BlockState state) {
        // Without a level the surface is always dry. The sky test is made on the block above the
        // ground block.
        boolean wet = level != null && level.isRaining() && level.canSeeSky(pos.above());
        // Tags are checked in the order dirt, gravel, sand, so a block in several tags takes the
        // first match.
        if (state.is(DIRT)) return wet ? SurfaceSpec.WET_DIRT : SurfaceSpec.DRY_DIRT;
        if (state.is(GRAVEL)) return wet ? SurfaceSpec.WET_GRAVEL : SurfaceSpec.DRY_GRAVEL;
        if (state.is(SAND)) return wet ? SurfaceSpec.WET_SAND : SurfaceSpec.DRY_SAND;
        // Untagged blocks fall back to the default surface.
        return wet ? SurfaceSpec.WET_DEFAULT : SurfaceSpec.DRY_DEFAULT;
    }
}
