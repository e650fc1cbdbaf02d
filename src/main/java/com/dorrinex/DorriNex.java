package com.dorrinex;

import com.dorrinex.item.TireItem;
import com.dorrinex.network.OpenTuneHeldPacket;
import com.dorrinex.network.TuneHeldPacket;
import com.dorrinex.network.TunePacket;
import com.dorrinex.physics.world.Surfaces;
import com.dorrinex.registry.SpecRegistries;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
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
    public static final String MODID = "dorrinex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** The tire entry ({@link SpecRegistries#TIRE}) a stack was fitted from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> TIRE =
            component("tire", ResourceLocation.CODEC);
    /** The tire compound ({@link SpecRegistries#TIRE_COMPOUND}) a stack runs. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> TIRE_COMPOUND =
            component("tire_compound", ResourceLocation.CODEC);
    /** Tuned values laid over the compound. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> TIRE_COMPOUND_OVERRIDES =
            component("tire_compound_overrides", CompoundTag.CODEC);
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

    public static final DeferredHolder<Item, TireItem> RACING_TIRE =
            ITEMS.register("racing_tire", () -> new TireItem(new Item.Properties()));

    /** One fitted stack per tire entry of the world's datapacks. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(MODID, () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + MODID))
            .displayItems((parameters, output) -> parameters.holders().lookup(SpecRegistries.TIRE).ifPresent(tires ->
                    tires.listElements().forEach(tire -> output.accept(tire.value().asStack(tire.key().location())))))
            .build());

    public DorriNex(IEventBus modBus, ModContainer container) {
        COMPONENTS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
        modBus.addListener(DataPackRegistryEvent.NewRegistry.class, SpecRegistries::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, DorriNex::registerPayloads);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.class, Surfaces::checkTags);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(OpenTuneHeldPacket.TYPE, OpenTuneHeldPacket.CODEC, OpenTuneHeldPacket::handle);
        registrar.playToServer(TuneHeldPacket.TYPE, TuneHeldPacket.CODEC, TuneHeldPacket::handle);
        registrar.playToServer(TunePacket.TYPE, TunePacket.CODEC, TunePacket::handle);
    }

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> component(String name, Codec<T> codec) {
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder().persistent(codec).build());
    }
}
