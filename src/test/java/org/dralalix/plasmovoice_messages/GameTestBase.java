/*
 * Shared setup and helpers for the game tests: one static game, client and set of players serve
 * every test class, and each helper ticks the game once after acting so that queued packets and
 * screen changes are handled before the caller inspects anything. Players record what they were
 * sent in their received list, which the helpers filter by type or slice to what one request
 * added.
 */
package org.dralalix.plasmovoice_messages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_408;

import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceRequestPayload;
import org.junit.jupiter.api.BeforeAll;

import standin.Game;

/** Boots the stand-in game once per test run, as the program does, with Bob (with the mod) and Carl (without). */
public abstract class GameTestBase {
    protected static final Path RUN = Path.of("target", "test-run");
    protected static final class_310 client = class_310.method_1551();
    protected static class_3222 bob, carl;
    /** Two seconds and a bit of 16-bit audio: seven chunks of at most 30000 bytes. */
    protected static final byte[] AUDIO = new byte[197000];

    @BeforeAll
    static void boot() throws IOException {
        // Later test classes find the game already running and reuse it with its players and
        // history.
        if (Game.server != null) return;
        if (Files.exists(RUN)) try (var files = Files.walk(RUN)) {
            // Reverse order deletes files before the folders holding them, clearing the previous
            // run.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
        // Odd bytes, the high bytes of the little-endian samples, step up by one every 4000 bytes
        // (byte 8001 gets 2), and even bytes count up, so the content is not uniform.
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) (i % 2 == 1 ? (i / 4000) % 64 : i);
        Game.out = new PrintStream(OutputStream.nullOutputStream());
        Game.boot(RUN, true);
        bob = Game.join("Bob", true);
        carl = Game.join("Carl", false);
    }

    protected static List<String> frame() {
        // The tick draws a new frame first, so the list reflects the state after the latest
        // action.
        Game.tick();
        return client.frame.drawn;
    }

    protected static boolean drawn(String call) {
        return frame().stream().anyMatch(drawn -> drawn.startsWith(call));
    }

    protected static void openChat() {
        client.method_1507(new class_408(""));
        Game.tick();
    }

    protected static void click(int x, int y) {
        client.click(x, y);
        Game.tick();
    }

    protected static <T> List<T> received(class_3222 player, Class<T> type) {
        return player.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected static class_2561 lastLine(class_3222 player) {
        List<class_2561> lines = received(player, class_2561.class);
        // Throws if the player has received no text yet.
        return lines.get(lines.size() - 1);
    }

    /** The style of the line's last character. */
    protected static class_2583 lastStyle(class_2561 line) {
        class_2583[] last = {null};
        // The visitor overwrites last[0] on every character and returns true to keep going, so the
        // last style seen is kept.
        line.method_30937().accept((index, style, codePoint) -> (last[0] = style) != null);
        return last[0];
    }

    /** A client with the mod uploads audio as the mod's client does: 30000-byte chunks, the last flagged. */
    protected static String upload(class_3222 sender, byte[] audio, String target) {
        String id = UUID.randomUUID().toString();
        for (int start = 0, index = 0; start < audio.length; start += 30000, index++) {
            byte[] chunk = Arrays.copyOfRange(audio, start, Math.min(audio.length, start + 30000));
            // A chunk is last once its end reaches the audio length: for 197000 bytes, index 6
            // starts at 180000 and holds 17000.
            ServerPlayNetworking.receive(sender, new VoiceChunkPayload(id, index, start + 30000 >= audio.length, chunk, target));
        }
        Game.tick();
        return id;
    }

    /** What a player receives for a play request. */
    protected static List<Object> request(class_3222 player, String id) {
        int before = player.received.size();
        ServerPlayNetworking.receive(player, new VoiceRequestPayload(id));
        Game.tick();
        // A copy, so later packets do not change the answer.
        return new ArrayList<>(player.received.subList(before, player.received.size()));
    }
}
