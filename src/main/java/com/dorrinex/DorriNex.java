/*
 * Entry point of the mod. When the class loads, its static fields create the deferred registers
 * and queue every component, item, block, block entity type, menu and creative tab in them. The
 * constructor then attaches those registers to the mod bus and hooks the datapack registries,
 * payloads, config and game events. The queued suppliers run only when the registries fill, so a
 * supplier may call get() on holders of earlier registry kinds: the block entity types read their
 * blocks this way. Client-only listeners are added only on the client dist.
 */
package com.dorrinex;

import com.dorrinex.block.PartBlock;
import com.dorrinex.block.SuspensionBlock;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.client.DashboardOverlay;
import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.client.screen.EngineScreen;
import com.dorrinex.client.screen.SteeringWheelScreen;
import com.dorrinex.client.screen.SuspensionScreen;
import com.dorrinex.item.TireItem;
import com.dorrinex.menu.EngineMenu;
import com.dorrinex.menu.SteeringWheelMenu;
import com.dorrinex.menu.SuspensionMenu;
import com.dorrinex.network.DashboardPacket;
import com.dorrinex.network.DriverInputPacket;
import com.dorrinex.network.OpenPartScreenPacket;
import com.dorrinex.network.OpenTuneHeldPacket;
import com.dorrinex.network.OpenWirelessPacket;
import com.dorrinex.network.PartStatusPacket;
import com.dorrinex.network.PartStatusRequestPacket;
import com.dorrinex.network.SetCarAidPacket;
import com.dorrinex.network.SetSteeringKeyPacket;
import com.dorrinex.network.TelemetryLinePacket;
import com.dorrinex.network.ToggleAxlePacket;
import com.dorrinex.network.ToggleEngineDirectionPacket;
import com.dorrinex.network.TuneHeldPacket;
import com.dorrinex.network.TunePacket;
import com.dorrinex.physics.world.Surfaces;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.telemetry.TelemetryCommand;
import com.dorrinex.vehicle.CarAssembler;
import com.mojang.serialization.Codec;

import dev.ryanhcode.sable.api.event.PhysicsSubstepEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod: its registrations, and the hooks that load its datapack registries, config and payloads. */
@Mod(DorriNex.MODID)
public final class DorriNex {
    /**
     * Namespaces every register below and forms the creative tab's title key "itemGroup.dorrinex".
     */
    public static final String MODID = "dorrinex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Static so the field initializers below can register into it while the class loads; entries
     * take effect only after the constructor attaches it to the mod bus.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    /** The part blocks' items, in the creative tab. */
    private static final List<DeferredHolder<Item, BlockItem>> BLOCK_ITEMS = new ArrayList<>();

    /** The tire entry ({@link SpecRegistries#TIRE}) a stack was fitted from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> TIRE =
            component("tire", ResourceLocation.CODEC);
    /** The tire compound ({@link SpecRegistries#TIRE_COMPOUND}) a stack runs. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> TIRE_COMPOUND =
            component("tire_compound", ResourceLocation.CODEC);
    /** Tuned values laid over the compound. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> TIRE_COMPOUND_OVERRIDES =
            component("tire_compound_overrides", CompoundTag.CODEC);
    /**
     * Each component built by component() is persistent with its codec, so these floats are stored
     * with the stack's data.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TIRE_DESIGN_LOAD =
            component("tire_design_load", Codec.FLOAT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TIRE_VERTICAL_DEFLECTION =
            component("tire_vertical_deflection", Codec.FLOAT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TIRE_VERTICAL_DAMPING =
            component("tire_vertical_damping", Codec.FLOAT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TIRE_MASS =
            component("tire_mass", Codec.FLOAT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> TIRE_WIDTH =
            component("tire_width", Codec.FLOAT);

    /**
     * Registered directly rather than through block(), so it is not in BLOCK_ITEMS; the creative
     * tab's tire stacks come from the datapack tire entries instead.
     */
    public static final DeferredHolder<Item, TireItem> RACING_TIRE =
            ITEMS.register("racing_tire", () -> new TireItem(new Item.Properties()));

    /**
     * The three engine blocks share engineBlock and differ only by registry name; block() also
     * gives each one a block item. block() appends to BLOCK_ITEMS, which is declared above these
     * fields, so that list already exists when these initializers run.
     */
    public static final DeferredHolder<Block, PartBlock<EngineBlockEntity>> RACING_ENGINE_BLOCK = block("racing_engine", DorriNex::engineBlock);
    public static final DeferredHolder<Block, PartBlock<EngineBlockEntity>> PASSENGER_ENGINE_BLOCK = block("passenger_engine", DorriNex::engineBlock);
    public static final DeferredHolder<Block, PartBlock<EngineBlockEntity>> TRUCK_ENGINE_BLOCK = block("truck_engine", DorriNex::engineBlock);
    public static final DeferredHolder<Block, SuspensionBlock> RACING_SUSPENSION = block("racing_suspension", SuspensionBlock::new);
    public static final DeferredHolder<Block, SuspensionBlock> PASSENGER_SUSPENSION = block("passenger_suspension", SuspensionBlock::new);
    public static final DeferredHolder<Block, SuspensionBlock> TRUCK_SUSPENSION = block("truck_suspension", SuspensionBlock::new);
    /**
     * The lambda reads STEERING_WHEEL_BE only when called. That field is declared further down and
     * is still null here, so a bound reference such as DorriNex.STEERING_WHEEL_BE::get would fail
     * at class load.
     */
    public static final DeferredHolder<Block, PartBlock<SteeringWheelBlockEntity>> STEERING_WHEEL = block("steering_wheel",
            p -> new PartBlock<>(p, () -> DorriNex.STEERING_WHEEL_BE.get(), SteeringWheelBlockEntity::serverTick));

    /**
     * Only the blocks listed here may host this type. The get() calls inside run when the block
     * entity registry fills, which is after the blocks are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EngineBlockEntity>> ENGINE_BE =
            BLOCK_ENTITY_TYPES.register("engine", () -> BlockEntityType.Builder.of(EngineBlockEntity::new,
                    RACING_ENGINE_BLOCK.get(), PASSENGER_ENGINE_BLOCK.get(), TRUCK_ENGINE_BLOCK.get()).build(null));
    /**
     * The three suspension blocks share one block entity type, just as the engines do.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SuspensionBlockEntity>> SUSPENSION_BE =
            BLOCK_ENTITY_TYPES.register("suspension", () -> BlockEntityType.Builder.of(SuspensionBlockEntity::new,
                    RACING_SUSPENSION.get(), PASSENGER_SUSPENSION.get(), TRUCK_SUSPENSION.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteeringWheelBlockEntity>> STEERING_WHEEL_BE =
            BLOCK_ENTITY_TYPES.register("steering_wheel", () -> BlockEntityType.Builder.of(SteeringWheelBlockEntity::new,
                    STEERING_WHEEL.get()).build(null));

    /** The redstone-link menus; the client makes each from the extra data the server wrote. */
    public static final DeferredHolder<MenuType<?>, MenuType<EngineMenu>> ENGINE_MENU =
            MENUS.register("engine", () -> IMenuTypeExtension.create(EngineMenu::new));
    /**
     * The client builds this menu from the extra buffer data the server sends when it opens the
     * menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SuspensionMenu>> SUSPENSION_MENU =
            MENUS.register("suspension", () -> IMenuTypeExtension.create(SuspensionMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SteeringWheelMenu>> STEERING_WHEEL_MENU =
            MENUS.register("steering_wheel", () -> IMenuTypeExtension.create(SteeringWheelMenu::new));

    /**
     * displayItems runs each time the tab's contents are built, so the tire list follows the
     * datapacks of the current world.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(MODID, () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + MODID))
            .displayItems(DorriNex::tabItems)
            .build());

    /**
     * NeoForge supplies the mod bus and container. The static fields above have already queued
     * their entries by the time these register calls attach the registers.
     */
    public DorriNex(IEventBus modBus, ModContainer container) {
        COMPONENTS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        MENUS.register(modBus);
        // Creates the datapack registries that tabItems and the spec slots look up.
        modBus.addListener(DataPackRegistryEvent.NewRegistry.class, SpecRegistries::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, DorriNex::registerPayloads);
        // Without this registration, the values in Config.SPEC are never loaded from a file.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // These three listeners go on the game bus, not the mod bus, because they handle in-game
        // events: tag reloads, command registration and the physics library's substep.
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.class, Surfaces::checkTags);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, TelemetryCommand::register);
        NeoForge.EVENT_BUS.addListener(PhysicsSubstepEvent.Post.class, DorriNex::endPhysicsSubstep);
        // The guard makes sure the client-only handlers, screens and overlay are referenced only
        // on a client, never on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Driving from the client: the held controls each tick, and the cockpit overlay.
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, SteeringInputHandler::tick);
            modBus.addListener(RegisterGuiLayersEvent.class, DashboardOverlay::register);
            modBus.addListener(RegisterMenuScreensEvent.class, DorriNex::registerScreens);
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "1" must match on both sides of a connection. playToClient and
        // playToServer fix the direction each payload may travel: five go to the client and nine
        // to the server.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(OpenTuneHeldPacket.TYPE, OpenTuneHeldPacket.CODEC, OpenTuneHeldPacket::handle);
        registrar.playToServer(TuneHeldPacket.TYPE, TuneHeldPacket.CODEC, TuneHeldPacket::handle);
        registrar.playToServer(TunePacket.TYPE, TunePacket.CODEC, TunePacket::handle);
        registrar.playToServer(OpenWirelessPacket.TYPE, OpenWirelessPacket.CODEC, OpenWirelessPacket::handle);
        registrar.playToClient(OpenPartScreenPacket.TYPE, OpenPartScreenPacket.CODEC, OpenPartScreenPacket::handle);
        // The server answers this request with the PartStatusPacket registered on the next line.
        registrar.playToServer(PartStatusRequestPacket.TYPE, PartStatusRequestPacket.CODEC, PartStatusRequestPacket::handle);
        registrar.playToClient(PartStatusPacket.TYPE, PartStatusPacket.CODEC, PartStatusPacket::handle);
        registrar.playToServer(ToggleAxlePacket.TYPE, ToggleAxlePacket.CODEC, ToggleAxlePacket::handle);
        registrar.playToServer(ToggleEngineDirectionPacket.TYPE, ToggleEngineDirectionPacket.CODEC,
                ToggleEngineDirectionPacket::handle);
        registrar.playToServer(SetCarAidPacket.TYPE, SetCarAidPacket.CODEC, SetCarAidPacket::handle);
        registrar.playToServer(SetSteeringKeyPacket.TYPE, SetSteeringKeyPacket.CODEC, SetSteeringKeyPacket::handle);
        registrar.playToServer(DriverInputPacket.TYPE, DriverInputPacket.CODEC, DriverInputPacket::handle);
        registrar.playToClient(DashboardPacket.TYPE, DashboardPacket.CODEC, DashboardPacket::handle);
        registrar.playToClient(TelemetryLinePacket.TYPE, TelemetryLinePacket.CODEC, TelemetryLinePacket::handle);
    }

    /** The redstone-link menus' screens, on the client. */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        // Pairs each menu type registered above with the screen the client opens for it.
        event.register(ENGINE_MENU.get(), EngineScreen::new);
        event.register(SUSPENSION_MENU.get(), SuspensionScreen::new);
        event.register(STEERING_WHEEL_MENU.get(), SteeringWheelScreen::new);
    }

    /** The creative tab: the part blocks, then one fitted stack per tire entry of the world's datapacks. */
    private static void tabItems(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        // Adds part block items in the order block() registered them: the engines, then the
        // suspensions, then the steering wheel.
        for (DeferredHolder<Item, BlockItem> item : BLOCK_ITEMS) output.accept(new ItemStack(item.get()));
        // If the tire registry is not present in this lookup, no tire stacks are added. Otherwise
        // each entry's own id is passed to asStack, so every stack knows which entry it came from.
        parameters.holders().lookup(SpecRegistries.TIRE).ifPresent(tires -> tires.listElements()
                .forEach(tire -> output.accept(tire.value().asStack(tire.key().location()))));
    }

    /** Cars apply their forces at the end of each physics substep. */
    private static void endPhysicsSubstep(PhysicsSubstepEvent.Post event) {
        // Passes the level and the substep's time step on to every car handled by CarAssembler.
        CarAssembler.endPhysicsSubstep(event.getLevel(), event.getTimeStep());
    }

    /** A block and its block item. */
    private static <B extends Block> DeferredHolder<Block, B> block(String name, Function<BlockBehaviour.Properties, B> block) {
        // Each block starts from default properties. The supplier defers creating the block until
        // the block registry fills.
        final DeferredHolder<Block, B> holder = BLOCKS.register(name, () -> block.apply(BlockBehaviour.Properties.of()));
        // holder.get() runs inside the item supplier, after the block exists. Adding to
        // BLOCK_ITEMS here is what puts the block in the creative tab.
        BLOCK_ITEMS.add(ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties())));
        return holder;
    }

    private static PartBlock<EngineBlockEntity> engineBlock(BlockBehaviour.Properties properties) {
        // As with the steering wheel, the lambda reads ENGINE_BE lazily, because that field is
        // still null while the engine blocks are declared.
        return new PartBlock<>(properties, () -> DorriNex.ENGINE_BE.get(), EngineBlockEntity::serverTick);
    }

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> component(String name, Codec<T> codec) {
        // persistent(codec) saves the value with the item stack; no other builder options are set.
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder().persistent(codec).build());
    }
}
