/*
 * Drives the client side as the local player: tests open the chat screen, click button
 * coordinates, let time pass and then compare the draw calls of a ticked frame, the bytes handed
 * to the sound device and the chat lines players received. Each draw call is a string such as
 * "text x y words", "fill x1 y1 x2 y2 argb" or a texture path with its position, so the assertions
 * pin exact layout. Screen state carries across tests, hence the chat is closed and ticked after
 * each one.
 */
package org.dralalix.plasmovoice_messages;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_408;

import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;
import standin.SoundDevice;

/** Played as the local player: clicks on the chat screen, with the mixins applied by the agent. */
class ClientJobsTest extends GameTestBase {
    private static final String GUI = "texture plasmovoice_messages:textures/gui/";
    /**
     * Screen positions of the mic, the recording's done and cancel buttons, and the draft's play,
     * send and delete buttons.
     */
    private static final int[] MIC = {5, 230}, DONE = {275, 210}, CANCEL = {293, 210}, PLAY = {5, 210}, SEND = {265, 210}, DELETE = {283, 210};

    @AfterEach
    void closeChat() {
        client.method_1507(null);
        Game.tick();
    }

    private static void click(int[] at) {
        click(at[0], at[1]);
    }

    /** Opens the chat and records a draft of the given length and loudness. */
    private static void recordDraft(double seconds, int loudness) {
        openChat();
        click(MIC);
        Game.speak(seconds, loudness);
        click(DONE);
    }

    private static int peak(byte[] pcm) {
        int peak = 0;
        // Samples are little-endian signed 16-bit: the low byte is masked to 0..255 and the high
        // byte keeps its sign, so bytes 0x30, 0xF8 give -2000 and a peak of 2000.
        for (int i = 0; i < pcm.length; i += 2) peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
        return peak;
    }

    private static String idOf(class_2561 line) {
        // The last character's click command reads "/playvoice <id> <seconds> <wave>", so the
        // second space-separated token is the message id.
        return ((class_2558.class_10609) lastStyle(line).method_10970()).comp_3506().split(" ")[1];
    }

    @Test
    void pvmOpensTheChatRecordingPrivatelyToTheTarget() {
        openChat();
        ((class_408) client.field_1755).type("/pvm Bob");
        ((class_408) client.field_1755).method_25404(257, 0, 0);
        // Enter closes the chat; the server's reply to pvm, handled on the next tick, reopens it
        // with the recipient label.
        assertNull(client.field_1755);
        assertTrue(frame().contains("text 308 208 To: Bob"));
        assertInstanceOf(class_408.class, client.field_1755);
        Game.speak(1, 8000);
        click(DONE);
        int carlBefore = carl.received.size();
        click(SEND);
        assertEquals("<Player -> Bob> [▶] Voice message (1 sec)", lastLine(bob).getString());
        // Carl's count is unchanged, so the message went only to Bob.
        assertEquals(carlBefore, carl.received.size());
        closeChat();
        openChat();
        click(MIC);
        // The private target does not outlive the chat: a fresh recording shows no recipient.
        assertFalse(frame().stream().anyMatch(call -> call.contains("To:")));
    }

    @Test
    void chatScreenMakesRoomForTheMicOnlyWhenTheServerHasTheMod() {
        openChat();
        client.mouseX = MIC[0];
        client.mouseY = MIC[1];
        List<String> drawn = frame();
        assertTrue(drawn.containsAll(List.of("fill 18 226 398 238 80000000", "text 20 230 _",
                GUI + "microphone_hovered.png 2 225", "text 15 218 Record a voice message")));
        closeChat();
        // Removing the server's chunk receiver makes the server look as if it lacked the mod,
        // which moves the input field back to x 2 and hides the mic; the finally block restores it
        // for the other tests.
        var receiver = ServerPlayNetworking.RECEIVERS.remove(VoiceChunkPayload.ID.id());
        try {
            openChat();
            drawn = frame();
            assertTrue(drawn.containsAll(List.of("fill 2 226 398 238 80000000", "text 4 230 _")));
            assertFalse(drawn.stream().anyMatch(call -> call.contains("microphone")));
        } finally {
            ServerPlayNetworking.RECEIVERS.put(VoiceChunkPayload.ID.id(), receiver);
        }
    }

    @Test
    void recordingShowsALiveWaveAndTimerAndDoneMakesADraftLouderWhenQuiet() {
        openChat();
        click(MIC);
        assertTrue(drawn("text 210 209 0:00 / 0:30"));
        Game.speak(1.1, 2000);
        List<String> drawn = frame();
        assertTrue(drawn.containsAll(List.of("text 210 209 0:01 / 0:30", "fill 4 212 5 215 ffffffff", "fill 204 212 205 214 80ffffff")));
        click(DONE);
        assertTrue(drawn(GUI + "play.png 2 205"));
        click(PLAY);
        // A quiet take peaking near 2000 plays back with its peak raised to about 7000, while one
        // peaking at 25000 below keeps that peak.
        assertEquals(7000, peak(SoundDevice.lastPlayed), 4);
        closeChat();
        recordDraft(0.2, 25000);
        click(PLAY);
        assertEquals(25000, peak(SoundDevice.lastPlayed), 2);
    }

    @Test
    void cancelAndClosingTheChatThrowTheRecordingAway() {
        openChat();
        click(MIC);
        Game.speak(0.3, 8000);
        click(CANCEL);
        assertTrue(drawn(GUI + "microphone.png 2 225"));
        click(MIC);
        Game.speak(0.3, 8000);
        closeChat();
        openChat();
        assertTrue(drawn(GUI + "microphone_hovered.png 2 225"));
    }

    @Test
    void recordingTurnsIntoADraftAtThirtySeconds() {
        openChat();
        click(MIC);
        Game.speak(0.2, 8000);
        // The recording stops by itself at the 30-second limit and becomes a draft.
        Game.pass(30_000);
        assertTrue(frame().containsAll(List.of(GUI + "play.png 2 205", "text 228 209 0:00 / 0:30")));
    }

    @Test
    void draftPlaysPausesDeletesAndSends() {
        recordDraft(1, 8000);
        click(PLAY);
        // One second is 96000 bytes, that is 48000 16-bit samples.
        assertEquals(96000, SoundDevice.lastPlayed.length);
        Game.pass(400);
        List<String> drawn = frame();
        assertTrue(drawn.contains(GUI + "pause.png 2 205"));
        // Bars already played turn white from x 22 while the rest stay grey.
        assertTrue(drawn.stream().anyMatch(call -> call.startsWith("fill 22 ") && call.endsWith(" ffffffff")));
        assertTrue(drawn.stream().anyMatch(call -> call.endsWith(" ffb4b4b4")));
        click(PLAY);
        Game.pass(200);
        assertTrue(drawn(GUI + "play.png 2 205"));
        click(DELETE);
        assertTrue(drawn(GUI + "microphone.png 2 225"));

        recordDraft(1, 8000);
        click(SEND);
        class_2561 first = lastLine(Game.localPlayer);
        assertEquals("<Player> [▶] Voice message (1 sec)", first.getString());
        // 96000 bytes split into 30000-byte chunks: three full ones and a 6000-byte last one, four
        // in all.
        assertEquals(4, request(carl, idOf(first)).size());
        closeChat();
        recordDraft(0.5, 8000);
        click(SEND);
        // Each send gets a new message id.
        assertNotEquals(idOf(first), idOf(lastLine(Game.localPlayer)));
    }

    @Test
    void voiceLinesAreDrawnAsAPlayerAndOtherLinesAsText() {
        upload(bob, AUDIO, "");
        List<String> drawn = frame();
        // A received voice line shows the sender, a play icon and the length; its plain "Voice
        // message" text is not drawn.
        assertTrue(drawn.containsAll(List.of("text 4 191 <Bob>", GUI + "play.png 38 190", "text 254 191 0:00 / 0:02")));
        assertTrue(drawn.stream().anyMatch(call -> call.startsWith("fill 50 ") && call.endsWith(" ff8a8a8a")));
        assertFalse(drawn.stream().anyMatch(call -> call.contains("Voice message")));
        Game.chat("hi");
        Game.tick();
        // A newer line pushes the voice line up by 9 pixels, from y 191 to 182.
        assertTrue(frame().containsAll(List.of("text 4 191 <Player> hi", "text 4 182 <Bob>")));
    }

    @Test
    void clickingAVoiceLinePlaysItAndClickingAgainStopsIt() {
        upload(bob, AUDIO, "");
        openChat();
        click(40, 195);
        // Clicking the play icon of the line plays the whole 197000-byte message.
        assertArrayEquals(AUDIO, SoundDevice.lastPlayed);
        Game.pass(1100);
        List<String> drawn = frame();
        assertTrue(drawn.containsAll(List.of(GUI + "pause.png 38 190", "text 254 191 0:01 / 0:02")));
        assertTrue(drawn.stream().anyMatch(call -> call.startsWith("fill 50 ") && call.endsWith(" ffffffff")));
        click(40, 195);
        Game.pass(100);
        assertTrue(drawn(GUI + "play.png 38 190"));
    }

    @Test
    void deletedMessagesSayDeletedAndRequestNothing() {
        String id = upload(bob, AUDIO, "");
        ServerPlayNetworking.send(Game.localPlayer, new VoiceDeletedPayload(id));
        openChat();
        client.mouseX = 40;
        client.mouseY = 195;
        // Once the server reports the message deleted, hovering it shows this note.
        assertTrue(frame().contains("text 50 183 This voice message was deleted"));
        int before = Game.localPlayer.received.size();
        click(40, 195);
        Game.tick();
        // Nothing new reaches the local player, so the click fetched no audio.
        assertEquals(before, Game.localPlayer.received.size());
    }
}
