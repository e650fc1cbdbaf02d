package com.dorrinex.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.DorriNex;
import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.DriverInputPacket;
import com.dorrinex.registry.SpecRegistries;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Parts on a sub-level make a car that drives on the stand-in host's physics. */
class CarTest {

    /** A passenger car facing north (-z) above flat ground: axles with two tires each, the rear one driven. */
    private static final class Car {
        final ServerLevel level = TestHost.level();
        final ServerSubLevel body;
        final BlockPos front, rear, engine, tank, seat;
        final double startZ;

        Car() {
            level.fillGround(Blocks.STONE.defaultBlockState(), 0, 120);
            final ServerPlayer player = TestHost.join(level);
            body = SubLevelContainer.getContainer(level).allocate(new Vector3d(0.0, 1.4, 60.0));
            final BlockPos o = body.getPlot().origin();
            for (int x = 0; x < 5; x++) for (int z = 0; z < 9; z++) level.setBlock(o.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            for (int x = 1; x < 4; x++) for (int z = 2; z < 7; z++) level.setBlock(o.offset(x, 1, z), Blocks.STONE.defaultBlockState(), 3);
            front = o.offset(2, 0, 1);
            rear = o.offset(2, 0, 7);
            engine = o.offset(2, 1, 5);
            tank = o.offset(2, 1, 6);
            seat = o.offset(2, 1, 2);
            final ResourceLocation tire = ResourceLocation.fromNamespaceAndPath("dorrinex", "passenger_car_70");
            for (BlockPos axle : new BlockPos[] {front, rear}) {
                level.setBlock(axle, DorriNex.PASSENGER_SUSPENSION.get().defaultBlockState(), 3);
                for (int side = 0; side < 2; side++) {
                    player.setItemInHand(InteractionHand.MAIN_HAND,
                            level.registryAccess().registry(SpecRegistries.TIRE).orElseThrow().get(tire).asStack(tire));
                    level.useBlock(player, InteractionHand.MAIN_HAND, axle);
                }
            }
            level.setBlock(engine, DorriNex.PASSENGER_ENGINE_BLOCK.get().defaultBlockState(), 3);
            level.setBlock(tank, FluidTankBlock.FLUID_TANK.defaultBlockState(), 3);
            level.setBlock(seat, DorriNex.STEERING_WHEEL.get().defaultBlockState(), 3);
            axle(rear).toggleAxleEnd();
            axle(rear).toggleSteering();
            axle(rear).toggleDriven();
            startZ = body.getMassTracker().getCenterOfMass().z() - o.getZ() + 60.0;
        }

        SuspensionBlockEntity axle(BlockPos pos) {
            return (SuspensionBlockEntity) level.getBlockEntity(pos);
        }

        void fuel(int millibuckets) {
            ((IFluidHandler) level.getBlockEntity(tank)).fill(new FluidStack(Fluids.LAVA, millibuckets), IFluidHandler.FluidAction.EXECUTE);
        }

        AssembledCar car() {
            return CarAssembler.of(level, body);
        }

        /** Game ticks of driving with these pedals, the ignition key held for the first second if {@code key}. */
        void drive(int ticks, boolean key, float throttle, float brake) {
            final float[] input = new float[SteeringWheelBlockEntity.CONTROLS.length];
            for (int i = 0; i < ticks; i++) {
                input[SteeringControl.IGNITION.ordinal()] = key && i < 20 ? 1.0F : 0.0F;
                input[SteeringControl.THROTTLE.ordinal()] = throttle;
                input[SteeringControl.BRAKE.ordinal()] = brake;
                PacketDistributor.sendToServer(new DriverInputPacket(seat, true, input));
                level.getServer().tickServer();
            }
        }

        double speed() {
            return car().state().body(body.getUniqueId()).speed();
        }

        /** Blocks travelled north (the way the axles face) from the start. */
        double north() {
            return startZ - body.logicalPose().position().z;
        }
    }

    @Test
    void thePartsOnASubLevelAssembleIntoOneCarAndARemovedPartLeavesIt() {
        final Car c = new Car();
        final AssembledCar car = c.car();
        assertSame(car, CarAssembler.of(c.level.getBlockEntity(c.engine)));
        assertSame(car, CarAssembler.of(c.level.getBlockEntity(c.seat)));
        assertEquals(1, car.engines().size());
        assertEquals(2, car.suspensions().size());
        assertTrue(car.steps((SteeringWheelBlockEntity) c.level.getBlockEntity(c.seat)));

        final SuspensionBlockEntity front = c.axle(c.front);
        c.level.setBlock(c.front, Blocks.STONE.defaultBlockState(), 3);
        final AssembledCar after = c.car();
        assertEquals(1, after.suspensions().size());
        assertFalse(after.steps(front));
        assertTrue(after.steps(c.axle(c.rear)));
    }

    @Test
    void fullThrottleFromRestMovesTheCarForwardAndBrakingSlowsIt() {
        final Car c = new Car();
        c.fuel(8000);
        c.drive(20, true, 0.0F, 0.0F);
        final double start = c.north();
        c.drive(100, false, 1.0F, 0.0F);
        final double fast = c.speed();
        final EngineBlockEntity engine = (EngineBlockEntity) c.level.getBlockEntity(c.engine);
        System.out.printf("after 5 s of throttle: %.1f m/s, %.1f blocks north, gear %d at %d rpm%n",
                fast, c.north() - start, engine.getGearCode(), engine.getDisplayRpm());
        assertTrue(fast > 10.0, "the car gains speed: " + fast);
        assertTrue(c.north() - start > 20.0, "the car moves the way its axles face: " + (c.north() - start));
        assertTrue(engine.getGearCode() > 1, "the gearbox shifts up");

        c.drive(30, false, 0.0F, 1.0F);
        System.out.printf("after 1.5 s of braking: %.1f m/s%n", c.speed());
        assertTrue(c.speed() < fast - 8.0, "braking slows the car: " + c.speed());
    }

    @Test
    void aCarWithNoFuelInReachDoesNotDriveOff() {
        final Car c = new Car();
        final EngineBlockEntity engine = (EngineBlockEntity) c.level.getBlockEntity(c.engine);
        ((IFluidHandler) c.level.getBlockEntity(c.tank)).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        c.drive(60, true, 1.0F, 0.0F);
        assertFalse(engine.getDrivetrain().firing());
        assertTrue(Math.abs(c.north()) < 0.1, "water drives nothing: " + c.north());

        // A second tank beside the engine, with a little lava: the key starts it, until the lava is burnt.
        final BlockPos lava = c.engine.relative(Direction.EAST);
        c.level.setBlock(lava, FluidTankBlock.FLUID_TANK.defaultBlockState(), 3);
        ((IFluidHandler) c.level.getBlockEntity(lava)).fill(new FluidStack(Fluids.LAVA, 100), IFluidHandler.FluidAction.EXECUTE);
        c.drive(60, true, 1.0F, 0.0F);
        assertTrue(engine.getDrivetrain().firing());
        assertTrue(c.north() > 1.0, "fuel gets the car going: " + c.north());
        c.drive(80, false, 1.0F, 0.0F);
        assertEquals(0, ((IFluidHandler) c.level.getBlockEntity(lava)).getFluidInTank(0).getAmount());
        assertFalse(engine.getDrivetrain().firing(), "the engine stops with the lava gone");
    }

    @Test
    void aDrivenFlagChangeReachesTheDriveSplit() {
        final Car c = new Car();
        c.fuel(8000);
        c.drive(40, true, 1.0F, 0.0F);
        assertTrue(c.axle(c.rear).getDriveTorquePerWheel() > 0.0, "the driven rear axle takes drive");
        assertEquals(0.0, c.axle(c.front).getDriveTorquePerWheel());

        c.axle(c.rear).toggleDriven();
        c.axle(c.front).toggleDriven();
        c.drive(10, false, 1.0F, 0.0F);
        assertTrue(c.axle(c.front).getDriveTorquePerWheel() > 0.0, "the front axle now takes the drive");
        assertEquals(0.0, c.axle(c.rear).getDriveTorquePerWheel());
    }
}
