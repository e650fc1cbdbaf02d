package example;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.physics.vehicle.CarState;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.vehicle.AssembledCar;
import com.dorrinex.vehicle.CarAssembler;
import com.mojang.blaze3d.platform.Window;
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

import org.joml.Vector3d;
import org.lwjgl.glfw.GLFW;

/**
 * The host's part and no more: loads the mod into the stand-in host, builds a car on a sub-level
 * above flat ground, drives it at full throttle for ten seconds and then brakes, printing what the
 * mod's classes make of it once a second.
 */
public final class DriveExample {

    public static void main(String[] args) {
        ModLoader.load(DorriNex.class);
        final RegistryAccess registries = ModLoader.loadData();
        final MinecraftServer server = new MinecraftServer(registries);
        final ServerLevel level = server.overworld();
        level.fillGround(Blocks.STONE.defaultBlockState(), 0, 400);
        final ServerPlayer player = server.connectLocalPlayer();

        // The car faces north: a stone body of about a passenger car's design mass (60 blocks), the
        // axles in its floor with two tires each, the engine with a tank of lava behind it, the wheel up front.
        final ServerSubLevel body = SubLevelContainer.getContainer(level).allocate(new Vector3d(0.0, 1.4, 350.0));
        final BlockPos o = body.getPlot().origin();
        for (int x = 0; x < 5; x++) for (int z = 0; z < 9; z++) level.setBlock(o.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        for (int x = 1; x < 4; x++) for (int z = 2; z < 7; z++) level.setBlock(o.offset(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
        final BlockPos front = o.offset(2, 0, 1), rear = o.offset(2, 0, 7), engine = o.offset(2, 1, 5), tank = o.offset(2, 1, 6);
        final BlockPos seat = o.offset(2, 1, 2);
        final ResourceLocation tire = ResourceLocation.fromNamespaceAndPath("dorrinex", "passenger_car_70");
        for (BlockPos axle : new BlockPos[] {front, rear}) {
            level.setBlock(axle, DorriNex.PASSENGER_SUSPENSION.get().defaultBlockState(), 3);
            for (int side = 0; side < 2; side++) {
                player.setItemInHand(InteractionHand.MAIN_HAND, registries.registry(SpecRegistries.TIRE).orElseThrow().get(tire).asStack(tire));
                level.useBlock(player, InteractionHand.MAIN_HAND, axle);
            }
        }
        level.setBlock(engine, DorriNex.PASSENGER_ENGINE_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(tank, FluidTankBlock.FLUID_TANK.defaultBlockState(), 3);
        ((IFluidHandler) level.getBlockEntity(tank)).fill(new FluidStack(Fluids.LAVA, 8000), IFluidHandler.FluidAction.EXECUTE);
        level.setBlock(seat, DorriNex.STEERING_WHEEL.get().defaultBlockState(), 3);

        // The rear axle, set up as a player would on its part screen: rear end, not steered, driven.
        final SuspensionBlockEntity rearAxle = (SuspensionBlockEntity) level.getBlockEntity(rear);
        rearAxle.toggleAxleEnd();
        rearAxle.toggleSteering();
        rearAxle.toggleDriven();

        // The player steps onto the car's floor beside the wheel, where the car carries them along.
        final Vec3 feet = body.logicalPose().transformPosition(new Vec3(o.getX() + 0.5, o.getY() + 1.0, o.getZ() + 2.5));
        player.setPos(feet.x, feet.y, feet.z);

        // The player clicks "Start Driving" on the wheel's part screen, then holds the wheel's default
        // keys on the client: Enter (ignition) for the first second, Up (throttle) for ten seconds,
        // then Down (brake).
        SteeringInputHandler.startDriving(seat);
        final Window keyboard = Minecraft.getInstance().getWindow();
        System.out.println("  t    speed km/h  gear   rpm");
        for (int tick = 0; tick <= 15 * 20; tick++) {
            if (tick == 0) {
                keyboard.press(GLFW.GLFW_KEY_ENTER);
                keyboard.press(GLFW.GLFW_KEY_UP);
            }
            if (tick == 20) keyboard.release(GLFW.GLFW_KEY_ENTER);
            if (tick == 200) {
                keyboard.release(GLFW.GLFW_KEY_UP);
                keyboard.press(GLFW.GLFW_KEY_DOWN);
            }
            server.tickServer();
            if (tick % 20 == 0) {
                final AssembledCar car = CarAssembler.of(level, body);
                final CarState.Body state = car.state().body(body.getUniqueId());
                final EngineBlockEntity motor = car.engine();
                System.out.printf("%3ds  %10.1f  %4s  %5d%n", tick / 20, state.speed() * 3.6,
                        motor.getDrivetrain().gearDisplay(), motor.getDisplayRpm());
            }
        }
    }
}
