package com.dorrinex;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.DriverInputPacket;
import com.dorrinex.registry.SpecRegistries;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;

/** The host's part for tests: the mod loaded once with its shipped data, a server, and a connected player. */
public final class TestHost {
    private static RegistryAccess registries;

    private TestHost() {
    }

    /** Loads the mod (once per run) and the datapack registries and tags it ships. */
    public static synchronized RegistryAccess registries() {
        if (registries == null) {
            ModLoader.load(DorriNex.class);
            registries = ModLoader.loadData();
        }
        return registries;
    }

    /** The overworld of a fresh server running the shipped data. */
    public static ServerLevel level() {
        return new MinecraftServer(registries()).overworld();
    }

    /** A player joining {@code level}'s server from the client, with no screen open. */
    public static ServerPlayer join(ServerLevel level) {
        Minecraft.getInstance().setScreen(null);
        return level.getServer().connectLocalPlayer();
    }

    /** A car built by {@link #car}: its body and its parts' positions. */
    public record Car(ServerSubLevel body, BlockPos seat, BlockPos engine, BlockPos front, BlockPos rear) {
    }

    /**
     * The example's car above flat stone ground in {@code level}, fuelled: a passenger car facing
     * north (-z), front and rear axles with two tires each (the rear one driven), an engine with a
     * tank of lava behind it and a steering wheel up front. {@code player} fits the tires, then
     * stands on the car by the wheel.
     */
    public static Car car(ServerLevel level, ServerPlayer player) {
        level.fillGround(Blocks.STONE.defaultBlockState(), 0, 120);
        final ServerSubLevel body = SubLevelContainer.getContainer(level).allocate(new Vector3d(0.0, 1.4, 60.0));
        final BlockPos o = body.getPlot().origin();
        for (int x = 0; x < 5; x++) for (int z = 0; z < 9; z++) level.setBlock(o.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        for (int x = 1; x < 4; x++) for (int z = 2; z < 7; z++) level.setBlock(o.offset(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
        final Car car = new Car(body, o.offset(2, 1, 2), o.offset(2, 1, 5), o.offset(2, 0, 1), o.offset(2, 0, 7));
        final ResourceLocation tire = ResourceLocation.fromNamespaceAndPath("dorrinex", "passenger_car_70");
        for (BlockPos axle : new BlockPos[] {car.front(), car.rear()}) {
            level.setBlock(axle, DorriNex.PASSENGER_SUSPENSION.get().defaultBlockState(), 3);
            for (int side = 0; side < 2; side++) {
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        level.registryAccess().registry(SpecRegistries.TIRE).orElseThrow().get(tire).asStack(tire));
                level.useBlock(player, InteractionHand.MAIN_HAND, axle);
            }
        }
        level.setBlock(car.engine(), DorriNex.PASSENGER_ENGINE_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(o.offset(2, 1, 6), FluidTankBlock.FLUID_TANK.defaultBlockState(), 3);
        ((IFluidHandler) level.getBlockEntity(o.offset(2, 1, 6)))
                .fill(new FluidStack(Fluids.LAVA, 8000), IFluidHandler.FluidAction.EXECUTE);
        level.setBlock(car.seat(), DorriNex.STEERING_WHEEL.get().defaultBlockState(), 3);
        final SuspensionBlockEntity rear = (SuspensionBlockEntity) level.getBlockEntity(car.rear());
        rear.toggleAxleEnd();
        rear.toggleSteering();
        rear.toggleDriven();
        // The player stands on the car's floor beside the wheel, so the car carries them along.
        final Vec3 feet = body.logicalPose().transformPosition(new Vec3(o.getX() + 0.5, o.getY() + 1.0, o.getZ() + 2.5));
        player.setPos(feet.x, feet.y, feet.z);
        return car;
    }

    /**
     * Game ticks of driving {@code car} as its client does: these pedals and steer (positive left),
     * the ignition key held for the first second if {@code key}.
     */
    public static void drive(ServerLevel level, Car car, int ticks, boolean key, float throttle, float brake, float steerLeft) {
        final float[] input = new float[SteeringWheelBlockEntity.CONTROLS.length];
        for (int i = 0; i < ticks; i++) {
            input[SteeringControl.IGNITION.ordinal()] = key && i < 20 ? 1.0F : 0.0F;
            input[SteeringControl.THROTTLE.ordinal()] = throttle;
            input[SteeringControl.BRAKE.ordinal()] = brake;
            input[SteeringControl.STEER_LEFT.ordinal()] = steerLeft;
            PacketDistributor.sendToServer(new DriverInputPacket(car.seat(), true, input));
            level.getServer().tickServer();
        }
    }

    /** Moves the player {@code dx} blocks along x, off the car and back on as walking would. */
    public static void walk(ServerPlayer player, double dx) {
        player.setPos(player.position().x + dx, player.position().y, player.position().z);
    }

    /** Copies the player's hands to the client, as the host's inventory sync does after a change. */
    public static void syncHands(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            Minecraft.getInstance().player.setItemInHand(hand, player.getItemInHand(hand).copy());
        }
    }
}
