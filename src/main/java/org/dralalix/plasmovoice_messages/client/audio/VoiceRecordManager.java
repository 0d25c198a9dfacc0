/*
 * Client-side voice message state, held entirely in static fields. Recording appends each captured
 * microphone frame to one buffer as 16-bit little-endian mono PCM. stopRecording then boosts quiet
 * takes, playRecording previews the buffer and sendRecording uploads it in 30000-byte parts under
 * a new UUID. Playing a stored message sends a request, collects the returned parts per id and
 * plays them through a single javax.sound Clip at 48 kHz. Expected order is startRecording,
 * stopRecording, then playRecording or sendRecording; cancelRecording discards the take.
 */
package org.dralalix.plasmovoice_messages.client.audio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceRequestPayload;

import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.event.EventSubscribe;

@Environment(EnvType.CLIENT)
public class VoiceRecordManager {
    @Environment(EnvType.CLIENT)
    public static class VoiceInfo {
        public boolean found = false;
        public String id = "";
        public int prefixWidth = 0;
        public int[] wave = new int[0];
        public int seconds = 0;
    }
    private static boolean isRecording = false;
    /**
     * Two bytes per sample, low byte first; written by onAudioCaptured and rewritten in place by
     * the gain step in stopRecording.
     */
    private static final ByteArrayOutputStream recordedAudio = new ByteArrayOutputStream();

    public static String currentlyPlayingId = null;
    /**
     * One point per capture event, the peak absolute sample of that frame; the copy-on-write list
     * lets readers iterate while points are appended.
     */
    public static final List<Integer> liveWaveform = new CopyOnWriteArrayList<>();
    private static long recordStartTime = 0;
    public static String currentPrivateTarget = null;
    public static boolean triggerAutoRecord = false;
    public static final Set<String> deletedMessages = ConcurrentHashMap.newKeySet();
    private static Clip currentClip = null;

    public static void startRecording() {
        // Any playback is stopped and the playing id cleared first, then an unsent previous take
        // and its waveform are discarded.
        stopPlaying();
        currentlyPlayingId = null;

        isRecording = true;
        recordedAudio.reset();
        liveWaveform.clear();
        recordStartTime = System.currentTimeMillis();
    }

    public static double getPlaybackProgress() {
        if (currentClip != null && currentClip.isOpen() && currentClip.isRunning()) {
            // Position over length, e.g. 1.5 s into a 3 s clip gives 0.5; a stopped or finished
            // clip reports 0.
            return (double) currentClip.getMicrosecondPosition() / currentClip.getMicrosecondLength();
        }
        return 0.0;
    }

    public static boolean isPlaying() {
        return currentClip != null && currentClip.isRunning();
    }

    public static void stopRecording() {
        if (isRecording) {
            isRecording = false;
            byte[] rawBytes = recordedAudio.toByteArray();
            if (rawBytes.length > 0) {
                // 1. Znajdujemy najgłośniejszy dźwięk w nagraniu
                int maxAmp = 0;
                // Rebuilds each signed sample from a low and high byte: the low byte is masked so
                // it adds no sign bits, the high byte keeps them, so 0x00 then 0xFF gives -256.
                for (int i = 0; i < rawBytes.length; i += 2) {
                    short sample = (short) ((rawBytes[i] & 0xFF) | (rawBytes[i+1] << 8));
                    if (Math.abs(sample) > maxAmp) maxAmp = Math.abs(sample);
                }

                // 2. Jeśli nagranie nie jest kompletną ciszą, obliczamy wzmocnienie
                if (maxAmp > 400) {
                    double targetAmp = 20000.0; // Docelowy poziom, przy tym się zatrzymamy
                    // E.g. peak 8000 gives 2.5; peak 5000 gives 4.0, capped to 3.5; peak 25000
                    // gives 0.8, raised to 1.0, which skips the rewrite below.
                    double multiplier = targetAmp / maxAmp;

                    // Limitery wzmocnienia
                    if (multiplier > 3.5) multiplier = 3.5; // Nie zwiększymy o więcej niż 3.5 razy (350%)
                    if (multiplier < 1.0) multiplier = 1.0; // Nie wyciszamy mikrofonu, jeśli krzyczycie

                    if (multiplier > 1.0) {
                        // rawBytes is a separate copy from toByteArray, so the buffer can be
                        // emptied and refilled from it.
                        recordedAudio.reset(); // Usuwamy oryginalne dane z pamięci

                        // 3. Przemnażamy próbki
                        for (int i = 0; i < rawBytes.length; i += 2) {
                            short sample = (short) ((rawBytes[i] & 0xFF) | (rawBytes[i+1] << 8));
                            int amplified = (int) (sample * multiplier);

                            // Bezpiecznik przeciw pękaniu dźwięku (Clipping Protection)!
                            if (amplified > Short.MAX_VALUE) amplified = Short.MAX_VALUE;
                            if (amplified < Short.MIN_VALUE) amplified = Short.MIN_VALUE;

                            short finalSample = (short) amplified;
                            recordedAudio.write(finalSample & 0xFF);
                            recordedAudio.write((finalSample >> 8) & 0xFF);
                        }
                    }
                }
            }
        }
    }

    public static void cancelRecording() {
        isRecording = false;
        recordedAudio.reset();
        stopPlaying();
    }

    // Odtwarzamy w pamięci pełne surowe PCM z recordedAudio
    public static void playRecording() {
        currentlyPlayingId = "LOCAL_DRAFT";
        // The buffer is copied for playback and left intact, so the same take can still be sent
        // afterwards.
        playAudioData(recordedAudio.toByteArray());
    }

    public static void stopPlaying() {
        if (currentClip != null && currentClip.isRunning()) {
            currentClip.stop();
        }
    }

    public static void sendRecording() {
        byte[] fullAudio = recordedAudio.toByteArray();
        if (fullAudio.length == 0) return;

        String messageId = UUID.randomUUID().toString();
        int chunkSize = 30000;
        // Floating division rounds up: 70000 bytes give 3 parts of 30000, 30000 and 10000, and
        // only the last is flagged.
        int totalChunks = (int) Math.ceil((double) fullAudio.length / chunkSize);

        for (int i = 0; i < totalChunks; i++) {
            int start = i * chunkSize;
            int end = Math.min(fullAudio.length, start + chunkSize);
            byte[] chunkData = Arrays.copyOfRange(fullAudio, start, end);
            boolean isLast = (i == totalChunks - 1);

            // Parts go out in index order with the private target, or an empty string when none is
            // set; currentPrivateTarget is not cleared here.
            VoiceChunkPayload payload = new VoiceChunkPayload(messageId, i, isLast, chunkData, currentPrivateTarget == null ? "" : currentPrivateTarget);
            ClientPlayNetworking.send(payload);
        }

        // Clearing the buffer makes a second send or preview find nothing; sendRecording then
        // returns at once.
        recordedAudio.reset();
    }

    // Surowe przechwycenie próbek z mikrofonu
    @EventSubscribe
    public void onAudioCaptured(AudioCaptureProcessedEvent event) {
        if (!isRecording) return;


        short[] samplesData = event.getRawSamples();

        int maxAmplitude = 0;
        try {
            for (short sampleVal : samplesData) {
                int absVal = Math.abs((int) sampleVal);
                if (absVal > maxAmplitude) {
                    maxAmplitude = absVal;
                }

                // Zapisujemy próbkę jako Little Endian
                recordedAudio.write(sampleVal & 0xFF);
                recordedAudio.write((sampleVal >> 8) & 0xFF);
            }

            // Added after the frame's bytes, so the waveform has one point per frame written.
            liveWaveform.add(maxAmplitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- OBSŁUGA GŁOŚNIKA ---

    private static final Map<String, ByteArrayOutputStream> downloadingAudio = new ConcurrentHashMap<>();

    private static void playAudioData(byte[] audioData) {
        try {
            if (audioData.length == 0) {
                // Brak dźwięku, nie próbujemy odtwarzać
                return;
            }

            // Konfiguracja formatu Voice Chat: 48kHz, 16-Bit, 1 Kanał (Mono), Signed, Little-endian
            AudioFormat format = new AudioFormat(48000.0f, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(Clip.class, format);

            // The previous clip's line is closed before a new one is opened, so only one clip
            // exists at a time.
            if (currentClip != null && currentClip.isOpen()) {
                currentClip.close();
            }

            // Failures to get or open a line are printed and playback is skipped.
            currentClip = (Clip) AudioSystem.getLine(info);
            // Podpinamy kompletny bufor PCM
            currentClip.open(format, audioData, 0, audioData.length);
            currentClip.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestAndPlay(String messageId) {
        // Mechanizm "Stop/Toggle": zatrzymuje odtwarzanie, a przy tej samej wiadomości na tym poprzestaje
        if (currentClip != null && currentClip.isRunning()) {
            currentClip.stop();
            if (messageId.equals(currentlyPlayingId)) {
                currentlyPlayingId = null;
                return;
            }
        }

        // Set before any audio exists; sound starts only when the last part reaches
        // receivePlaybackChunk. Playing A and clicking B stops A and requests B; clicking A again
        // only stops it.
        currentlyPlayingId = messageId;
        ClientPlayNetworking.send(new VoiceRequestPayload(messageId));
    }

    // Wywoływane z głównego wątku klienta; składa chunki i odtwarza po otrzymaniu ostatniego
    public static void receivePlaybackChunk(String messageId, boolean isLast, byte[] chunkData) {
        ByteArrayOutputStream stream = downloadingAudio.computeIfAbsent(messageId, k -> new ByteArrayOutputStream());
        try {
            // Parts are appended in arrival order, as no index is passed; write errors are
            // ignored.
            stream.write(chunkData);
        } catch (Exception ignored) {}

        if (isLast) {
            byte[] completeAudio = stream.toByteArray();
            // The entry is removed before playback so the id can be downloaded again later, and
            // the new clip replaces any clip playing.
            downloadingAudio.remove(messageId);
            playAudioData(completeAudio);
        }
    }
}
