/*
 * Checks the server side by feeding packets and commands in as players and reading what each
 * player was sent: the join check, the pvm command and its alias, how uploaded chunks become a
 * chat line, who may record or listen, how stored audio is sent back, and the timed deletion.
 * Alice and Bob have the mod and Carl lacks it; permissions are denied per player through a shared
 * table cleared after each test, and config values changed by a test are put back in finally
 * blocks.
 */
package org.dralalix.plasmovoice_messages;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;

import org.dralalix.plasmovoice_messages.network.OpenPrivateRecordPayload;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class ServerJobsTest extends GameTestBase {
    private static class_3222 alice;

    @BeforeAll
    static void join() {
        alice = Game.join("Alice", true);
    }

    @AfterEach
    void allowAll() {
        Permissions.NODES.clear();
    }

    private static void deny(class_3222 player, String node) {
        // Keyed by player name; a second call for the same player replaces the first denial.
        Permissions.NODES.put(player.method_5477().getString(), Map.of(node, false));
    }

    private static void assertRed(String expected, class_2561 line) {
        assertEquals(expected, line.getString());
        // 0xFF5555 is the red of the error lines.
        assertEquals(0xFF5555, lastStyle(line).color);
    }

    @Test
    void joinCheckDisconnectsPlayersWithoutTheModOnlyWhenRequired() {
        assertNull(Game.join("Dave", false).disconnectReason);
        VoiceMessagesConfig.INSTANCE.mod_required = true;
        try {
            class_3222 erin = Game.join("Erin", false), fred = Game.join("Fred", true);
            assertEquals(VoiceMessagesConfig.INSTANCE.mod_not_installed_text, erin.disconnectReason.getString());
            // Erin is kicked with the configured text and drops off the online list, while Fred,
            // who has the mod, stays.
            assertFalse(List.of(Game.server.method_3858()).contains("Erin"));
            assertTrue(List.of(Game.server.method_3858()).containsAll(List.of("Dave", "Fred")));
            assertNull(fred.disconnectReason);
        } finally {
            VoiceMessagesConfig.INSTANCE.mod_required = false;
        }
    }

    @Test
    void pvmTellsTheSendersClientToRecordForTheTarget() {
        Game.command(alice, "pvm bob");
        // The lower-case name still finds Bob, and the payload carries his name as the server
        // knows it.
        assertEquals(new OpenPrivateRecordPayload("Bob"), received(alice, OpenPrivateRecordPayload.class).get(0));
    }

    @Test
    void privateVoiceMessageAliasRunsPvm() {
        int before = received(alice, OpenPrivateRecordPayload.class).size();
        Game.command(alice, "privatevoicemessage Bob");
        assertEquals(new OpenPrivateRecordPayload("Bob"), received(alice, OpenPrivateRecordPayload.class).get(before));
    }

    @Test
    void pvmAnswersUnknownTargetsTargetsWithoutTheModAndTheConsole() throws Exception {
        Game.command(alice, "pvm Nobody");
        assertRed("No player was found", lastLine(alice));
        // A target without the mod still returns 1 from the command, with a red explanation.
        assertEquals(1, Game.server.dispatcher.execute("pvm carl", new class_2168(Game.server, alice)));
        assertRed("Carl does not have the voice messages mod", lastLine(alice));
        int before = alice.received.size();
        // From the console, with no player behind the source, pvm returns 0 and sends nothing.
        assertEquals(0, Game.server.dispatcher.execute("pvm Bob", new class_2168(Game.server, null)));
        assertEquals(before, alice.received.size());
    }

    @Test
    void pvmSuggestsOnlineNamesAndNeedsItsPermission() throws Exception {
        assertEquals(List.of("Bob"), Game.server.dispatcher.suggest("pvm b", new class_2168(Game.server, alice)));
        deny(alice, "plasmovoice_messages.record.private");
        Game.command(alice, "pvm Bob");
        // Without the permission the command is hidden: typing it, or its alias, gives the
        // unknown-command error naming pvm, and nothing is suggested.
        assertRed("Unknown or incomplete command: pvm Bob", lastLine(alice));
        Game.command(alice, "privatevoicemessage Bob");
        assertRed("Unknown or incomplete command: pvm Bob", lastLine(alice));
        assertEquals(List.of(), Game.server.dispatcher.suggest("pvm b", new class_2168(Game.server, alice)));
    }

    @Test
    void uploadPostsAGlobalVoiceLineToEveryPlayer() {
        String id = upload(alice, AUDIO, "");
        class_2561 line = lastLine(carl);
        // 197000 bytes at 96000 per second show as 2 sec.
        assertEquals("<Alice> [▶] Voice message (2 sec)", line.getString());
        // All three players receive the same line object, not copies.
        assertSame(line, lastLine(bob));
        assertSame(line, lastLine(alice));
        class_2583 style = lastStyle(line);
        assertEquals(0x55FFFF, style.color);
        // The click runs /playvoice with the id, the length in seconds and 100 letters from b to
        // k.
        assertTrue(((class_2558.class_10609) style.method_10970()).comp_3506().matches("/playvoice " + id + " 2 [b-k]{100}"), style.method_10970().toString());
        assertEquals("Click to listen", ((class_2568.class_10613) style.method_10969()).comp_3510().getString());
    }

    @Test
    void privateUploadReachesOnlyTheSenderAndTheTarget() {
        int carlBefore = carl.received.size();
        upload(alice, AUDIO, "Bob");
        assertEquals("<Alice -> Bob> [▶] Voice message (2 sec)", lastLine(alice).getString());
        assertSame(lastLine(alice), lastLine(bob));
        // Carl's count is unchanged, so the private line went only to sender and target.
        assertEquals(carlBefore, carl.received.size());
    }

    @Test
    void uploadsStopAt31SecondsAndAnUnfinishedOneIsDroppedByTheNext() {
        String id = upload(alice, new byte[40 * 96000], "");
        // 40 seconds of audio, 3840000 bytes, is cut to 31 seconds, 2976000 bytes, both in the
        // line and in what is sent back.
        assertEquals("<Alice> [▶] Voice message (31 sec)", lastLine(bob).getString());
        assertEquals(31 * 96000, request(bob, id).stream().mapToInt(c -> ((VoiceChunkPayload) c).chunkData().length).sum());
        ServerPlayNetworking.receive(alice, new VoiceChunkPayload("unfinished", 0, false, new byte[30000], ""));
        upload(alice, AUDIO, "");
        // Alice's second upload dropped the half-sent "unfinished" chunk 0, so this last chunk
        // alone makes up that message and 9600 bytes come back.
        ServerPlayNetworking.receive(alice, new VoiceChunkPayload("unfinished", 1, true, new byte[9600], ""));
        Game.tick();
        assertEquals(9600, ((VoiceChunkPayload) request(bob, "unfinished").get(0)).chunkData().length);
    }

    @Test
    void uploadWithoutPermissionWarnsOnceAndKeepsNothing() {
        deny(alice, "plasmovoice_messages.record.global");
        int before = alice.received.size();
        String id = upload(alice, AUDIO, "");
        // Seven chunks bring exactly one warning, and no audio is kept.
        assertEquals(before + 1, alice.received.size());
        assertRed("You do not have permission to do that", lastLine(alice));
        assertEquals(List.of(), request(bob, id));
    }

    @Test
    void playRequestSendsTheAudioBackInChunks() {
        String id = upload(alice, AUDIO, "");
        List<Object> chunks = request(bob, id);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            VoiceChunkPayload chunk = (VoiceChunkPayload) chunks.get(i);
            assertEquals(i, chunk.chunkIndex());
            assertEquals(i == 6, chunk.isLast());
            // Six full chunks plus 17000 bytes add up to the 197000 of AUDIO.
            assertEquals(i < 6 ? 30000 : 17000, chunk.chunkData().length);
            joined.writeBytes(chunk.chunkData());
        }
        assertEquals(7, chunks.size());
        assertArrayEquals(AUDIO, joined.toByteArray());
    }

    @Test
    void playRequestNeedsListenAndAKeptMessage() {
        String id = upload(alice, AUDIO, "");
        deny(bob, "plasmovoice_messages.listen");
        List<Object> answer = request(bob, id);
        assertEquals(1, answer.size());
        assertRed("You do not have permission to do that", (class_2561) answer.get(0));
        // An unknown id gets no answer at all, not even an error.
        assertEquals(List.of(), request(alice, "no-such-id"));
    }

    @Test
    void oldMessagesAreDeletedByTheMinuteTask() throws Exception {
        // A limit of 0 minutes makes each message old by the next run of the periodic cleanup.
        VoiceMessagesConfig.INSTANCE.delete_time_minutes = 0;
        try {
            String id = upload(alice, AUDIO, "");
            VoiceDeletedPayload deleted = new VoiceDeletedPayload(id);
            // Polls every 200 ms for up to 130 seconds, enough for two runs of a cleanup task that
            // runs once a minute.
            for (long end = System.currentTimeMillis() + 130_000; !bob.received.contains(deleted) && System.currentTimeMillis() < end; ) Thread.sleep(200);
            assertTrue(bob.received.contains(deleted));
            assertTrue(alice.received.contains(deleted));
            // Carl, without the mod, is sent no deletion notice.
            assertEquals(List.of(), received(carl, VoiceDeletedPayload.class));
            assertEquals(List.of(), request(bob, id));
        } finally {
            VoiceMessagesConfig.INSTANCE.delete_time_minutes = 60;
        }
    }
}
