/*
 * Builds one test car through TestHost and checks how its parts assemble and how it drives on the
 * physics. assembled looks the car up from its body through CarAssembler, speed reads the body's
 * speed from the assembled car's state, and north measures travel along -z from where the centre
 * of mass started. The tests cover assembly and the removal of a part, acceleration with gear
 * shifts and braking, and how the engine depends on fuel in a tank next to it.
 */
package com.dorrinex.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Parts on a sub-level make a car that drives on the stand-in host's physics. */
class CarTest {

    private final ServerLevel level = TestHost.level();
    private final ServerPlayer player = TestHost.join(level);
    /** Rear-driven and front-steered, facing north (-z), its tank behind the engine full of lava. */
    private final TestHost.Car car = TestHost.car(level, player);
    /** Where the body's centre of mass starts, along z. */
    private final double startZ = car.body().logicalPose()
            .transformPosition(new Vector3d(car.body().getMassTracker().getCenterOfMass())).z;

    private SuspensionBlockEntity axle(BlockPos pos) {
        // The cast throws if the block at pos has no suspension entity.
        return (SuspensionBlockEntity) level.getBlockEntity(pos);
    }

    private IFluidHandler tank(BlockPos pos) {
        // The tank's block entity is used directly as the fluid handler.
        return (IFluidHandler) level.getBlockEntity(pos);
    }

    private AssembledCar assembled() {
        return CarAssembler.of(level, car.body());
    }

    private double speed() {
        // Finds this body's entry by its unique id in the assembled car's state.
        return assembled().state().body(car.body().getUniqueId()).speed();
    }

    /** Blocks travelled north (the way the axles face) from the start. */
    private double north() {
        // North is -z, so a drop in z since the start gives a positive distance.
        return startZ - car.body().logicalPose().position().z;
    }

    @Test
    void thePartsOnASubLevelAssembleIntoOneCarAndARemovedPartLeavesIt() {
        final AssembledCar assembled = assembled();
        // Lookups from the engine and from the seat return the same instance as the lookup from
        // the body, so one AssembledCar is shared by all its parts.
        assertSame(assembled, CarAssembler.of(level.getBlockEntity(car.engine())));
        assertSame(assembled, CarAssembler.of(level.getBlockEntity(car.seat())));
        assertEquals(1, assembled.engines().size());
        assertEquals(2, assembled.suspensions().size());
        assertTrue(assembled.steps((SteeringWheelBlockEntity) level.getBlockEntity(car.seat())));

        // Keeps the old front axle entity, to check below that the rebuilt car no longer steps it.
        final SuspensionBlockEntity front = axle(car.front());
        level.setBlock(car.front(), Blocks.STONE.defaultBlockState(), 3);
        // A physics substep on the mapped body is handed the rebuilt car.
        assertEquals(1, CarAssembler.refreshed(level, car.body(), 0.0125).suspensions().size());
        // Later lookups return the rebuilt car, not the one read at the start of the test.
        final AssembledCar after = assembled();
        assertEquals(1, after.suspensions().size());
        assertFalse(after.steps(front));
        assertTrue(after.steps(axle(car.rear())));
    }

    @Test
    void fullThrottleFromRestMovesTheCarForwardAndBrakingSlowsIt() {
        // 20 ticks, one second, with the ignition and no pedals, so the engine is running before
        // start is measured.
        TestHost.drive(level, car, 20, true, 0.0F, 0.0F, 0.0F);
        final double start = north();
        // 100 ticks is 5 seconds; the first float is the throttle, and the ignition is no longer
        // held.
        TestHost.drive(level, car, 100, false, 1.0F, 0.0F, 0.0F);
        final double fast = speed();
        final EngineBlockEntity engine = (EngineBlockEntity) level.getBlockEntity(car.engine());
        System.out.printf("after 5 s of throttle: %.1f m/s, %.1f blocks north, gear %d at %d rpm%n",
                fast, north() - start, engine.getGearCode(), engine.getDisplayRpm());
        assertTrue(fast > 10.0, "the car gains speed: " + fast);
        assertTrue(north() - start > 20.0, "the car moves the way its axles face: " + (north() - start));
        // A gear code above 1 shows at least one upshift during the 5 seconds.
        assertTrue(engine.getGearCode() > 1, "the gearbox shifts up");

        // 30 ticks is 1.5 seconds with the second float, the brake, at full, which must take off
        // more than 8 m/s.
        TestHost.drive(level, car, 30, false, 0.0F, 1.0F, 0.0F);
        System.out.printf("after 1.5 s of braking: %.1f m/s%n", speed());
        assertTrue(speed() < fast - 8.0, "braking slows the car: " + speed());
    }

    @Test
    void aCarWithNoFuelInReachDoesNotDriveOff() {
        final EngineBlockEntity engine = (EngineBlockEntity) level.getBlockEntity(car.engine());
        // The tank behind the engine holds water instead of its lava.
        final IFluidHandler tank = tank(car.engine().relative(Direction.SOUTH));
        tank.drain(new FluidStack(Fluids.LAVA, 8000), IFluidHandler.FluidAction.EXECUTE);
        // The tank's 8000 units of lava are drained and replaced by the same amount of water.
        tank.fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        TestHost.drive(level, car, 60, true, 1.0F, 0.0F, 0.0F);
        assertFalse(engine.getDrivetrain().firing());
        // A tolerance of 0.1 block allows for small drift of a car that does not drive.
        assertTrue(Math.abs(north()) < 0.1, "water drives nothing: " + north());

        // A second tank beside the engine, with a little lava: the key starts it, until the lava is burnt.
        final BlockPos lava = car.engine().relative(Direction.EAST);
        // Flag 3 places the new tank and sends it to clients; it starts empty.
        level.setBlock(lava, FluidTankBlock.FLUID_TANK.defaultBlockState(), 3);
        // Only 100 units of lava, little enough to burn through in the ticks below.
        tank(lava).fill(new FluidStack(Fluids.LAVA, 100), IFluidHandler.FluidAction.EXECUTE);
        TestHost.drive(level, car, 60, true, 1.0F, 0.0F, 0.0F);
        assertTrue(engine.getDrivetrain().firing());
        assertTrue(north() > 1.0, "fuel gets the car going: " + north());
        // 80 more ticks at full throttle without the ignition.
        TestHost.drive(level, car, 80, false, 1.0F, 0.0F, 0.0F);
        // All 100 units are gone, which is why the engine stops firing.
        assertEquals(0, tank(lava).getFluidInTank(0).getAmount());
        assertFalse(engine.getDrivetrain().firing(), "the engine stops with the lava gone");
    }
}
