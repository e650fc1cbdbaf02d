/*
 * Checks that frequency items placed through a part's link menu connect a steering wheel to an
 * engine or an axle built on a separate sub-level. Each test builds parts with part, then opens
 * and tunes their menus with open and tune. It then feeds wheel input through drive, ticks the
 * server and reads the receiving part's state. A channel's frequency is the pair of items in slots
 * 2c and 2c + 1, and the tests change one slot at a time to show when the signal passes and when
 * it stops.
 */
package com.dorrinex.redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.DorriNex;
import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.EngineBlockEntity.ControlChannel;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity.SteerChannel;
import com.dorrinex.client.screen.EngineScreen;
import com.dorrinex.client.screen.SteeringWheelScreen;
import com.dorrinex.client.screen.SuspensionScreen;
import com.dorrinex.network.OpenWirelessPacket;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The link menus set frequency items; the steering wheel transmits its controls and parts on other cars receive. */
class RedstoneLinkTest {
    private final ServerLevel level = TestHost.level();
    private final ServerPlayer player = TestHost.join(level);
    /**
     * Sized to the wheel's control count and indexed by SteeringControl ordinal. It is kept
     * between drive calls, so a value set once stays set until it is written again.
     */
    private final float[] input = new float[SteeringWheelBlockEntity.CONTROLS.length];

    /** A part block on a stone block of a sub-level of its own, so a car of its own. */
    private BlockPos part(Block block, double x) {
        // The part's position is in plot coordinates; only the world position passed here puts
        // parts built at x 0 and x 10 about ten blocks apart.
        final BlockPos o = SubLevelContainer.getContainer(level).allocate(new Vector3d(x, 3.0, 0.0)).getPlot().origin();
        // Flag 3 updates neighbours and sends the change to clients; the stone gives the part
        // block something to stand on.
        level.setBlock(o, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(o.above(), block.defaultBlockState(), 3);
        return o.above();
    }

    /** Walks up to the part and opens its link menu from the client, as its part screen's button does. */
    private AbstractContainerMenu open(BlockPos pos) {
        // The logical pose maps the block's plot-space centre into world space, so the player is
        // placed by where the car actually is.
        final Vec3 at = Sable.HELPER.getContaining(level, pos).logicalPose().transformPosition(Vec3.atCenterOf(pos));
        // Stands the player 2 blocks along x and 1 below the part, which is within reach of that
        // part only.
        player.setPos(at.x + 2.0, at.y - 1.0, at.z);
        PacketDistributor.sendToServer(new OpenWirelessPacket(pos));
        // If the server refused the request, this is still the menu that was open before, which
        // the out-of-reach check further down relies on.
        return player.containerMenu;
    }

    /** Sets a channel's two frequency slots through the menu (slots 2c and 2c + 1). */
    private static void tune(AbstractContainerMenu menu, int channel, String a, String b) {
        menu.slots.get(2 * channel).set(item(a));
        menu.slots.get(2 * channel + 1).set(item(b));
    }

    private static ItemStack item(String name) {
        // A null name gives an empty stack, so tune can leave one slot of a pair empty.
        return name == null ? ItemStack.EMPTY
                : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("dorrinex", name)));
    }

    private void drive(SteeringWheelBlockEntity wheel, SteeringControl control, float value, int ticks) {
        input[control.ordinal()] = value;
        // The whole array is sent each time, so earlier controls stay held. With ticks of 0 only
        // the input changes and nothing is simulated.
        wheel.setDriverInput(input);
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    @Test
    void theWheelsThrottleReachesAnEngineOnAnotherCarWhileTheirFrequenciesMatch() {
        final BlockPos seat = part(DorriNex.STEERING_WHEEL.get(), 0.0);
        final BlockPos motor = part(DorriNex.PASSENGER_ENGINE_BLOCK.get(), 10.0);
        final SteeringWheelBlockEntity wheel = (SteeringWheelBlockEntity) level.getBlockEntity(seat);
        final EngineBlockEntity engine = (EngineBlockEntity) level.getBlockEntity(motor);

        final AbstractContainerMenu wheelMenu = open(seat);
        assertInstanceOf(SteeringWheelScreen.class, Minecraft.getInstance().screen);
        // The wheel's throttle channel gets the ordered pair racing_tire, truck_engine, and the
        // engine gets the same pair below.
        tune(wheelMenu, SteeringControl.THROTTLE.ordinal(), "racing_tire", "truck_engine");
        PacketDistributor.sendToServer(new OpenWirelessPacket(motor));
        // The player still stands by the wheel, so the engine request is refused and the wheel's
        // menu stays open.
        assertSame(wheelMenu, player.containerMenu, "the engine ten blocks away is out of reach");
        tune(open(motor), ControlChannel.THROTTLE.ordinal(), "racing_tire", "truck_engine");
        final EngineScreen screen = assertInstanceOf(EngineScreen.class, Minecraft.getInstance().screen);
        // Reads the client screen's menu rather than the server's, so the slot change must have
        // reached the client.
        assertTrue(screen.getMenu().slots.get(1).getItem().is(item("truck_engine").getItem()), "the client's menu shows the frequency");

        // One tick is enough for the full value to arrive at the engine.
        drive(wheel, SteeringControl.THROTTLE, 1.0F, 1);
        assertEquals(1.0, engine.getThrottle(), "the wheel's throttle reaches the engine");

        // Empties only the second slot of the wheel's throttle pair, leaving the engine's pair
        // unmatched.
        wheelMenu.slots.get(2 * SteeringControl.THROTTLE.ordinal() + 1).set(ItemStack.EMPTY);
        drive(wheel, SteeringControl.THROTTLE, 1.0F, 1);
        assertEquals(0.0, engine.getThrottle(), "an emptied slot stops the signal");

        wheelMenu.slots.get(2 * SteeringControl.THROTTLE.ordinal() + 1).set(item("racing_engine"));
        drive(wheel, SteeringControl.THROTTLE, 1.0F, 1);
        assertEquals(0.0, engine.getThrottle(), "a different frequency does not reach the engine");

        wheelMenu.slots.get(2 * SteeringControl.THROTTLE.ordinal() + 1).set(item("truck_engine"));
        drive(wheel, SteeringControl.THROTTLE, 0.5F, 1);
        // Half of the 15-step signal range is 7.5, which arrives as strength 8, so the engine
        // reads 8 / 15, about 0.533, not exactly 0.5.
        assertEquals(8 / 15.0, engine.getThrottle(), 1e-6, "half throttle arrives as strength 8");

        // Replacing the wheel with air and ticking once must drop the throttle to zero.
        level.setBlock(seat, Blocks.AIR.defaultBlockState(), 3);
        level.getServer().tickServer();
        assertEquals(0.0, engine.getThrottle(), "a removed wheel transmits nothing");
    }

    @Test
    void linkedSteerChannelsTurnAnAxleAndItsFrequenciesAreSaved() {
        final BlockPos seat = part(DorriNex.STEERING_WHEEL.get(), 0.0);
        final BlockPos axlePos = part(DorriNex.PASSENGER_SUSPENSION.get(), 10.0);
        final SteeringWheelBlockEntity wheel = (SteeringWheelBlockEntity) level.getBlockEntity(seat);
        final SuspensionBlockEntity axle = (SuspensionBlockEntity) level.getBlockEntity(axlePos);
        final AbstractContainerMenu wheelMenu = open(seat);
        // Left and right use the same item in opposite slots, so only the slot position tells the
        // two frequencies apart.
        tune(wheelMenu, SteeringControl.STEER_LEFT.ordinal(), "racing_tire", null);
        tune(wheelMenu, SteeringControl.STEER_RIGHT.ordinal(), null, "racing_tire");
        final AbstractContainerMenu axleMenu = open(axlePos);
        assertInstanceOf(SuspensionScreen.class, Minecraft.getInstance().screen);
        tune(axleMenu, SteerChannel.STEER_LEFT.ordinal(), "racing_tire", null);
        tune(axleMenu, SteerChannel.STEER_RIGHT.ordinal(), null, "racing_tire");

        // Ten ticks of held input, after which only the sign of the angle is checked.
        drive(wheel, SteeringControl.STEER_LEFT, 1.0F, 10);
        assertTrue(axle.getSteerAngleRad() > 0.0, "steer left turns the axle left: " + axle.getSteerAngleRad());
        // Clears the left input without ticking, because the shared input array would otherwise
        // still hold left while right is driven.
        drive(wheel, SteeringControl.STEER_LEFT, 0.0F, 0);
        drive(wheel, SteeringControl.STEER_RIGHT, 1.0F, 10);
        assertTrue(axle.getSteerAngleRad() < 0.0, "steer right turns it right: " + axle.getSteerAngleRad());

        final SuspensionBlockEntity loaded = new SuspensionBlockEntity(axlePos, axle.getBlockState());
        // Reloads a fresh entity from the saved tag, as a world load would, so the checks below
        // read only what survived saving.
        loaded.loadWithComponents(axle.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(loaded.frequencies().getItem(2 * SteerChannel.STEER_RIGHT.ordinal() + 1).is(item("racing_tire").getItem()));
        // Both slot positions are kept: the item stays second and the first slot stays empty.
        assertTrue(loaded.frequencies().getItem(2 * SteerChannel.STEER_RIGHT.ordinal()).isEmpty());
    }
}
