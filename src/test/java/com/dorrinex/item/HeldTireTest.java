/*
 * Drives the tire tuning flow through the real screen and network path. holdingSlick puts a fitted
 * tire stack in a joined player's main hand and syncs it to the client. use calls the item's use,
 * which must leave a TuneScreen open on the client. type feeds clicks, keys and characters to that
 * screen, and drawn renders it into a recorder that keeps every string drawn. Each test then
 * checks the server's copy of the stack, and where nothing should change it compares against a
 * copy taken before any edit. The tests share the TestHost world and the static Config flag, which
 * the last test restores in a finally block.
 */
package com.dorrinex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.Config;
import com.dorrinex.DorriNex;
import com.dorrinex.TestHost;
import com.dorrinex.client.screen.tune.TuneScreen;
import com.dorrinex.network.TuneHeldPacket;
import com.dorrinex.network.TunePacket;
import com.dorrinex.registry.SpecRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Tuning a held tire end to end: use the stack, edit the screen, the server stores it on the stack. */
class HeldTireTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /**
     * SLICK is both the registry key looked up and the id written onto the stack by asStack.
     */
    private static final ResourceLocation SLICK = SpecRegistries.F1_SLICK_FRONT.location();

    /** Keeps the text a screen draws. */
    private static final class Text extends GuiGraphics {
        final List<String> drawn = new ArrayList<>();

        Text() {
            super(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 1);
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            // Each string is recorded before it is drawn normally, so tests can search the
            // screen's text without reading pixels.
            drawn.add(text);
            return super.drawString(font, text, x, y, color, dropShadow);
        }
    }

    /** A player on a fresh server holding the fitted front slick, on both sides. */
    private static ServerPlayer holdingSlick() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = TestHost.join(level);
        // The tire entry is fetched from the level's own registry; orElseThrow fails the test at
        // once if the tire registry is absent.
        player.setItemInHand(HAND, level.registryAccess().registry(SpecRegistries.TIRE).orElseThrow().get(SLICK).asStack(SLICK));
        TestHost.syncHands(player);
        return player;
    }

    /** Uses the held tire on the server; the tune screen it opens on the client. */
    private static TuneScreen use(ServerPlayer player) {
        player.getItemInHand(HAND).getItem().use(player.level(), player, HAND);
        // The test reads nothing that use returns; it finds the screen on the client instead, and
        // assertInstanceOf fails if another screen, or none, is open.
        return assertInstanceOf(TuneScreen.class, Minecraft.getInstance().screen);
    }

    /**
     * Finds the first edit box whose message starts with label, so "Mass" also matches a longer
     * label that begins with it; orElseThrow fails the test when no box matches.
     */
    private static EditBox box(TuneScreen screen, String label) {
        return screen.children().stream()
                .filter(c -> c instanceof EditBox b && b.getMessage().getString().startsWith(label))
                .map(EditBox.class::cast).findFirst().orElseThrow();
    }

    /** Clicks the field labelled {@code label}, replaces its text as typed keys, and presses Enter. */
    private static void type(TuneScreen screen, String label, String text) {
        EditBox box = box(screen, label);
        // Clicking two pixels inside the box's corner focuses it through the screen's own mouse
        // handling.
        screen.mouseClicked(box.getX() + 2, box.getY() + 2, 0);
        screen.keyPressed(269, 0, 0);
        // This key is pressed once for each character the box held before the edit, so the old
        // text is removed before the new characters arrive.
        for (int i = box.getValue().length(); i > 0; i--) screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(257, 0, 0);
    }

    private static List<String> drawn(TuneScreen screen) {
        Text text = new Text();
        // The mouse at -1, -1 lies off the screen, so no widget is hovered while drawing.
        screen.render(text, -1, -1, 0F);
        return text.drawn;
    }

    @Test
    void anEditInTheScreenIsStoredOnTheStack() {
        ServerPlayer player = holdingSlick();
        TuneScreen screen = use(player);
        type(screen, "Mass", "12.5");
        // This is read straight after typing, so the edit must reach the server's stack before
        // type returns.
        assertEquals(12.5F, player.getItemInHand(HAND).get(DorriNex.TIRE_MASS));

        // Once the client's copy follows the server's, the screen shows the stored value.
        screen.setFocused(null);
        TestHost.syncHands(player);
        // The box is unfocused and the hands are synced before this tick, so the value checked
        // next is what the screen reads back rather than what was typed.
        screen.tick();
        assertEquals("12.5", box(screen, "Mass").getValue());
    }

    @Test
    void aRefusedValueIsReportedAndNothingIsStored() {
        ServerPlayer player = holdingSlick();
        ItemStack before = player.getItemInHand(HAND).copy();
        TuneScreen screen = use(player);
        type(screen, "Mass", "-3");
        // The screen turns down -3 and draws a status line that names the field and the value.
        assertTrue(drawn(screen).stream().anyMatch(s -> s.startsWith("Mass") && s.contains("-3")), "no status line");

        // Sent past the screen's own check, the server refuses it too.
        PacketDistributor.sendToServer(new TuneHeldPacket(true, "tire", TunePacket.SET, "mass", "-3"));
        // isSameItemSameComponents checks the item and every component but not the count, so any
        // stored change to the stack fails this.
        assertTrue(ItemStack.isSameItemSameComponents(before, player.getItemInHand(HAND)));
    }

    @Test
    void aPlayerWithoutTuningRightsChangesNothing() {
        // The flag is static and shared with the other tests, so it is set back to true in finally
        // even when an assertion fails.
        Config.ALLOW_PLAYER_TUNING.set(false);
        try {
            ServerPlayer player = holdingSlick();
            ItemStack before = player.getItemInHand(HAND).copy();
            TuneScreen screen = use(player);
            type(screen, "Mass", "12.5");
            assertTrue(drawn(screen).contains("Tuning is limited to operators on this server"));

            PacketDistributor.sendToServer(new TuneHeldPacket(true, "tire", TunePacket.SET, "mass", "12.5"));
            // A compound cycle is refused as well as a set, so neither section can be changed.
            PacketDistributor.sendToServer(new TuneHeldPacket(true, "compound", TunePacket.CYCLE, "", "1"));
            assertTrue(ItemStack.isSameItemSameComponents(before, player.getItemInHand(HAND)));
        } finally {
            Config.ALLOW_PLAYER_TUNING.set(true);
        }
    }
}
