/*
 * Collects voice-message audio uploaded in chunks per message id, stores each finished recording
 * with its completion time, and announces it in chat as a clickable component whose command
 * carries the id, whole seconds and a 100-letter waveform. Stored audio is streamed back to
 * listeners in 30000-byte chunks. Four concurrent maps hold the shared state, and a daemon
 * scheduler prunes old recordings each minute and sends VoiceDeletedPayload to players who can
 * receive it. currentServer is set only on a broadcast, so until one happens, pruning drops audio
 * without notifying anyone.
 */
package org.dralalix.plasmovoice_messages.server;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.dralalix.plasmovoice_messages.VoiceMessagesConfig;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;

public class VoiceServerManager {
    /**
     * Partial uploads by message id, removed when the last chunk arrives or when the same sender
     * starts another id.
     */
    private static final Map<String, ByteArrayOutputStream> uploadingAudio = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> savedVoiceMessages = new ConcurrentHashMap<>();
    /**
     * The pruning task iterates this map, so audio with no timestamp here is never pruned.
     */
    private static final Map<String, Long> messageTimestamps = new ConcurrentHashMap<>();
    /**
     * Keyed by the string of sender.method_5477(), holding that sender's one in-progress message
     * id.
     */
    private static final Map<String, String> uploadingBySender = new ConcurrentHashMap<>();
    // 96000 bytes are one second; one second above the client's 30 s limit, so no recording is cut.
    private static final int MAX_UPLOAD_BYTES = 31 * 96000;

    public static MinecraftServer currentServer = null;

    static {

        // A daemon thread does not keep the JVM alive; the first run comes one minute after class
        // load.
        Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }).scheduleAtFixedRate(() -> {
            // The config is read on every run, so changing it takes effect without restarting the
            // scheduler.
            if (!VoiceMessagesConfig.INSTANCE.delete_old_messages)
                return;
            long now = System.currentTimeMillis();
            // Casting to long before multiplying avoids int overflow; for example, 60 minutes
            // gives 3,600,000 ms.
            long maxAge = (long) VoiceMessagesConfig.INSTANCE.delete_time_minutes * 60 * 1000;

            // The predicate also removes the audio and notifies players, so one pass clears both
            // maps for each expired id.
            messageTimestamps.entrySet().removeIf(entry -> {
                if (now - entry.getValue() > maxAge) {
                    String id = entry.getKey();
                    savedVoiceMessages.remove(id);

                    if (currentServer != null) {
                        currentServer.method_3760().method_14571().forEach(player -> {
                            if (ServerPlayNetworking.canSend(player, VoiceDeletedPayload.ID)) {
                                ServerPlayNetworking.send(player, new VoiceDeletedPayload(id));
                            }
                        });
                    }
                    return true;
                }
                return false;
            });
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * The permission is checked on every chunk; a non-empty targetName makes the upload private,
     * and the default of true grants it when no permission is set.
     */
    public static void receiveChunk(class_3222 sender, String messageId, int chunkIndex, boolean isLast,
            byte[] chunkData, String targetName) {

        // Проверка разрешений
        boolean isPrivate = targetName != null && !targetName.isEmpty();
        String permissionNode = isPrivate ? "plasmovoice_messages.record.private" : "plasmovoice_messages.record.global";

        if (!Permissions.check(sender, permissionNode, true)) {
            // The error is shown only for chunk 0, so a rejected upload reports once rather than
            // once per chunk.
            if (chunkIndex == 0) {
                sender.method_7353(class_2561.method_43471("plasmovoice_messages.error.no_permission")
                        .method_27692(class_124.field_1061), false);
            }
            return;
        }

        // One unfinished upload per player: a new message id drops the older one.
        String previousId = uploadingBySender.put(sender.method_5477().getString(), messageId);
        if (previousId != null && !previousId.equals(messageId))
            uploadingAudio.remove(previousId);
        ByteArrayOutputStream stream = uploadingAudio.computeIfAbsent(messageId, k -> new ByteArrayOutputStream());
        try {
            // Writes are clamped to the remaining capacity of 2,976,000 bytes; at 2,970,000
            // stored, a 30000-byte chunk adds only 6000, and later chunks add nothing.
            stream.write(chunkData, 0, Math.min(chunkData.length, MAX_UPLOAD_BYTES - stream.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // chunkIndex is never checked, so chunks are appended in arrival order.
        if (isLast) {
            byte[] completeAudio = stream.toByteArray();
            savedVoiceMessages.put(messageId, completeAudio);
            messageTimestamps.put(messageId, System.currentTimeMillis());
            uploadingAudio.remove(messageId);
            // The two-argument remove leaves the entry alone if a newer upload id has already
            // replaced this one.
            uploadingBySender.remove(sender.method_5477().getString(), messageId);

            broadcastVoiceMessageToChat(sender, messageId, completeAudio, targetName);
        }
    }

    public static void sendAudioToPlayer(class_3222 player, String messageId) {
        if (!Permissions.check(player, "plasmovoice_messages.listen", true)) {
            player.method_7353(class_2561.method_43471("plasmovoice_messages.error.no_permission")
                    .method_27692(class_124.field_1061), false);
            return;
        }

        byte[] audio = savedVoiceMessages.get(messageId);
        // An unknown or already-pruned id sends nothing.
        if (audio == null)
            return;
        int chunkSize = 30000;
        // For example, 96000 bytes gives 4 chunks of 30000, 30000, 30000 and 6000; empty audio
        // gives 0 chunks and no packets.
        int totalChunks = (int) Math.ceil((double) audio.length / chunkSize);

        for (int i = 0; i < totalChunks; i++) {
            int start = i * chunkSize;
            int end = Math.min(audio.length, start + chunkSize);
            byte[] chunkData = Arrays.copyOfRange(audio, start, end);
            boolean isLast = (i == totalChunks - 1);

            // Chunks sent to a listener carry an empty target string.
            VoiceChunkPayload payload = new VoiceChunkPayload(messageId, i, isLast, chunkData, "");
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static void broadcastVoiceMessageToChat(class_3222 sender, String messageId, byte[] audio,
            String targetName) {

        currentServer = sender.method_5682();

        // Integer division: 150000 bytes shows as 1 second, and anything under 96000 as 0.
        int seconds = audio.length / 96000;
        String waveData = encodeWaveform(audio, 100);
        String command = "/playvoice " + messageId + " " + seconds + " " + waveData;

        class_5250 voiceComponent = class_2561.method_43470(" [▶] Voice message (" + seconds + " sec)")
                .method_27694(style -> style
                        .method_10977(class_124.field_1075)
                        .method_10958(new class_2558.class_10609(command))
                        .method_10949(new class_2568.class_10613(
                                class_2561.method_43471("plasmovoice_messages.tooltip.message"))));

        // A private message goes to the sender and to the named target, if found and not the
        // sender; otherwise it is broadcast to everyone.
        if (targetName != null && !targetName.isEmpty()) {
            class_5250 finalMessage = class_2561
                    .method_43470("<" + sender.method_5477().getString() + " -> " + targetName + ">")
                    .method_10852(voiceComponent);
            sender.method_7353(finalMessage, false);

            if (sender.method_5682() != null) {
                class_3222 targetPlayer = sender.method_5682().method_3760().method_14566(targetName);
                if (targetPlayer != null && targetPlayer != sender) {
                    targetPlayer.method_7353(finalMessage, false);
                }
            }
        } else {
            class_5250 finalMessage = class_2561.method_43470("<" + sender.method_5477().getString() + ">")
                    .method_10852(voiceComponent);
            if (sender.method_5682() != null) {
                sender.method_5682().method_3760().method_43514(finalMessage, false);
            }
        }
    }

    /**
     * Reads the bytes as signed 16-bit little-endian samples and averages absolute amplitude per
     * bar. samplesPerBar is at least 1, so with fewer samples than bars, the trailing bars get 0.
     */
    private static String encodeWaveform(byte[] audio, int barsCount) {
        int totalSamples = audio.length / 2;
        int samplesPerBar = totalSamples / barsCount;
        if (samplesPerBar == 0)
            samplesPerBar = 1;

        // The floor of 1000 keeps near-silent recordings from being scaled up to full height.
        int maxAmp = 1000;
        int[] barAvgs = new int[barsCount];

        for (int i = 0; i < barsCount; i++) {
            long sum = 0;
            int count = 0;
            // Samples past barsCount * samplesPerBar are ignored; with 250 samples and 100 bars,
            // only the first 200 count.
            for (int j = i * samplesPerBar; j < (i + 1) * samplesPerBar && j < totalSamples; j++) {
                int index = j * 2;
                if (index + 1 < audio.length) {
                    short sample = (short) ((audio[index] & 0xFF) | ((audio[index + 1] & 0xFF) << 8));
                    sum += Math.abs(sample);
                    count++;
                }
            }
            barAvgs[i] = count > 0 ? (int) (sum / count) : 0;
            if (barAvgs[i] > maxAmp)
                maxAmp = barAvgs[i];
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < barsCount; i++) {
            // The 0.65 exponent lifts quiet bars; an average of 250 against a maximum of 1000
            // gives 0.406, so h is 4 and the letter is 'e'. Since normalized is at most 1, the
            // letters run from 'b' to 'k'.
            double normalized = Math.pow((double) barAvgs[i] / maxAmp, 0.65);
            int h = (int) (normalized * 10);
            h = Math.max(1, Math.min(12, h));
            char c = (char) ('a' + h);
            sb.append(c);
        }
        return sb.toString();
    }
}
