/*
 * Tests the best-lap ghost's rules for taking a lap, its saved and client sync forms, the ghost
 * sync packet's codec, and the ledger that force-loads chunks for a race. lap builds an entrant
 * whose recording holds the given number of samples, each a position triple, with a fixed crossing
 * tick and name. offer uses the sample count, the lap ticks and the enabled flag to decide whether
 * the lap replaces the held ghost. The chunk test force-loads chunks through one ledger and
 * releases them through a second ledger read back from the first one's saved tag.
 */
package com.dorrinex.race;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.TestHost;
import com.dorrinex.network.GhostSyncPacket;

import io.netty.buffer.Unpooled;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** The best-lap ghost's bookkeeping and the race chunk ledger. */
class GhostTest {

    private static Entrant lap(int samples) {
        Entrant e = new Entrant();
        // Sample i sits at (i, 64, -i), so recordings of different lengths differ in both length
        // and positions.
        for (int i = 0; i < samples; i++) e.recording.add(new float[] {i, 64, -i});
        // This becomes the ghost's lead-in ticks once the lap is taken.
        e.firstCrossTick = 7;
        e.name = "Alex";
        return e;
    }

    @Test
    void offerKeepsOnlyAStrictlyFasterLapOfTwoSamplesWhileEnabled() {
        Ghost ghost = new Ghost();
        assertFalse(ghost.offer(lap(1), 100), "one sample is no lap");
        assertTrue(ghost.offer(lap(3), 100));
        assertEquals(100, ghost.lapTicks());
        assertEquals(7, ghost.leadInTicks());
        assertFalse(ghost.offer(lap(3), 100), "an equal lap keeps the held ghost");
        assertFalse(ghost.offer(lap(3), 120));
        // Two samples are enough, and 90 ticks is strictly faster than the held 100.
        assertTrue(ghost.offer(lap(2), 90));
        ghost.setEnabled(false);
        assertFalse(ghost.offer(lap(2), 50), "a hidden ghost takes no lap");
        assertEquals(90, ghost.lapTicks());
    }

    @Test
    void writeAndReadRoundTripTheGhostAndTheClientFormCarriesNoSamples() {
        Ghost ghost = new Ghost();
        ghost.offer(lap(3), 100);
        CompoundTag saved = new CompoundTag();
        // false writes the full saved form, samples included; true writes the client form.
        ghost.write(saved, false);
        Ghost loaded = new Ghost();
        loaded.read(saved, false);
        assertArrayEquals(ghost.packet(5, true).samples(), loaded.packet(5, true).samples());
        assertEquals(100, loaded.lapTicks());
        assertEquals(7, loaded.leadInTicks());
        assertEquals("Alex", loaded.name());

        CompoundTag client = new CompoundTag();
        ghost.write(client, true);
        // The client form leaves out the sample array entirely.
        assertFalse(client.contains("GhostSamples"));
        Ghost onClient = new Ghost();
        onClient.read(client, true);
        assertTrue(onClient.present(true), "the synced count says a lap is held");
        assertEquals(0, onClient.packet(0, false).samples().length);

        // The array holds one triple more than MAX_SAMPLES allows and is written where read
        // expects the samples as ints.
        saved.putIntArray("GhostSamples", new int[Ghost.MAX_SAMPLES * 3 + 3]);
        Ghost oversized = new Ghost();
        oversized.read(saved, false);
        assertFalse(oversized.present(false), "an oversized ring is dropped with its lap");
    }

    @Test
    void ghostSyncPacketRoundTripsThroughItsCodec() {
        GhostSyncPacket sent = new GhostSyncPacket(new float[] {1, 2, 3, 4, 5, 6}, 100, Ghost.SAMPLE_TICKS, 42, "Alex", true);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        GhostSyncPacket.CODEC.encode(buf, sent);
        GhostSyncPacket read = GhostSyncPacket.CODEC.decode(buf);
        assertArrayEquals(sent.samples(), read.samples());
        // The other components compare by value; the samples were compared above.
        assertEquals(new GhostSyncPacket(read.samples(), 100, Ghost.SAMPLE_TICKS, 42, "Alex", true), read);
    }

    @Test
    void raceChunksForceAndReleaseTheRecordedChunksAndSurviveWriteRead() {
        ServerLevel level = TestHost.level();
        RaceChunks chunks = new RaceChunks();
        chunks.force(level, new BlockPos(5, 64, 5));
        chunks.force(level, new BlockPos(40, 64, -20));
        // Blocks (5,64,5) and (8,0,8) both fall in chunk (0,0), and (40,64,-20) falls in chunk
        // (2,-2) because x and z are shifted right by 4, so this repeat leaves two forced chunks.
        chunks.force(level, new BlockPos(8, 0, 8));
        assertEquals(Set.of(ChunkPos.asLong(0, 0), ChunkPos.asLong(2, -2)), level.getForcedChunks());

        CompoundTag tag = new CompoundTag();
        chunks.write(tag);
        RaceChunks loaded = new RaceChunks();
        loaded.read(tag);
        // The release runs on the ledger read back from the tag, so the forced chunks must have
        // survived write and read.
        loaded.release(level);
        assertTrue(level.getForcedChunks().isEmpty());
        assertTrue(loaded.isEmpty());
    }
}
