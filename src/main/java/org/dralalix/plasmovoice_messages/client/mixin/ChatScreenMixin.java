/*
 * Adds a voice message recorder to the chat screen, shown only when the client can send
 * VoiceChunkPayload. panelState drives everything: 0 is idle with the microphone enabled, 1 is
 * recording with Done and Cancel, and 2 is a finished draft with Play or Pause, Send and Delete.
 * Button callbacks change panelState, call updatePanelButtons and then call VoiceRecordManager,
 * while onRender advances the timer, stops recording at the 30 second cap and draws the waveform
 * panel. Closing the screen stops playback and discards any recording or draft.
 */
package org.dralalix.plasmovoice_messages.client.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.dralalix.plasmovoice_messages.client.audio.VoiceRecordManager;
import org.dralalix.plasmovoice_messages.client.gui.IconButtonWidget;
import org.dralalix.plasmovoice_messages.client.gui.MicButtonWidget;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {

    /**
     * The screen's field_2382 widget is moved right to make room for the microphone and gets focus
     * back after every panel button press.
     */
    @Shadow protected class_342 field_2382;

    /**
     * Runs at the start of screen removal. Any nonzero state, whether recording or holding a
     * draft, is cancelled, and the private target is cleared so the next chat screen starts
     * without one.
     */
    @Inject(method = "method_25432", at = @At("HEAD"))
    private void onRemoved(CallbackInfo ci) {
        VoiceRecordManager.stopPlaying();
        if (panelState != 0) {
            VoiceRecordManager.cancelRecording();
            panelState = 0;
        }
        VoiceRecordManager.currentPrivateTarget = null;
    }

    @Unique private int panelState = 0;
    /**
     * Whole seconds elapsed while recording. It stops changing once the state becomes 2 and is
     * then used as the draft's length.
     */
    @Unique private int recordTimeSeconds = 0;
    /**
     * The recording cap: onRender stops recording when it is reached, and it is the denominator
     * when sizing a draft's box.
     */
    @Unique private final int maxTimeSeconds = 30;
    @Unique private long recordStartTime = 0;

    @Unique private IconButtonWidget btnCancel;
    @Unique private IconButtonWidget btnDone;
    @Unique private IconButtonWidget btnSend;
    @Unique private IconButtonWidget btnDelete;
    @Unique private IconButtonWidget btnPlay;
    @Unique private IconButtonWidget btnPause;
    @Unique private MicButtonWidget micButton;

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void onInit(CallbackInfo ci) {
        // When the payload cannot be sent, no widgets are added and the field is not moved.
        // shiftChatBackground makes the same check, so the background shift stays in step with the
        // field.
        if (!ClientPlayNetworking.canSend(VoiceChunkPayload.ID)) return;

        // 16 pixels leaves room for the 14 pixel microphone at x 2, matching the 2 + 16 used in
        // shiftChatBackground.
        int shift = 16;
        this.field_2382.method_46421(this.field_2382.method_46426() + shift);
        this.field_2382.method_25358(this.field_2382.method_25368() - shift);

        // The press only starts recording from state 0. The state and buttons are updated before
        // startRecording, and focus then returns to the input field so typing can continue.
        micButton = new MicButtonWidget(2, this.field_22790 - 15, button -> {
            if (panelState == 0) {
                panelState = 1;
                recordStartTime = System.currentTimeMillis();
                recordTimeSeconds = 0;
                updatePanelButtons();
                VoiceRecordManager.startRecording();
            }
            this.method_25395(this.field_2382);
        });
        micButton.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.record")));
        this.method_37063(micButton);

        // The panel row sits 20 pixels above the microphone row. The x passed to each panel button
        // is replaced every frame in onRender.
        int panelY = this.field_22790 - 35;

        // Done keeps the audio as a draft (state 2), while Cancel goes back to state 0 and
        // discards it.
        btnDone = new IconButtonWidget(0, panelY, 14, 14, "done", true, false, b -> {
            panelState = 2;
            updatePanelButtons();
            VoiceRecordManager.stopRecording();
            this.method_25395(this.field_2382);
        });
        btnDone.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.done")));

        btnCancel = new IconButtonWidget(0, panelY, 14, 14, "cancel", true, false, b -> {
            panelState = 0;
            updatePanelButtons();
            VoiceRecordManager.cancelRecording();
            this.method_25395(this.field_2382);
        });
        btnCancel.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.cancel")));

        // Visibility is refreshed right after playback is toggled so Play and Pause swap at once.
        // onRender also refreshes it every frame in state 2, which catches playback that ends on
        // its own.
        btnPlay = new IconButtonWidget(0, panelY, 14, 14, "play", false, false, b -> {
            VoiceRecordManager.playRecording();
            updatePanelButtons();
            this.method_25395(this.field_2382);
        });
        btnPlay.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.play")));

        btnPause = new IconButtonWidget(0, panelY, 14, 14, "pause", false, false, b -> {
            VoiceRecordManager.stopPlaying();
            updatePanelButtons();
            this.method_25395(this.field_2382);
        });
        btnPause.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.pause")));

        // Send and Delete both return to state 0. Send hands the draft to sendRecording, while
        // Delete discards it through cancelRecording.
        btnSend = new IconButtonWidget(0, panelY, 14, 14, "send", true, false, b -> {
            panelState = 0;
            updatePanelButtons();
            VoiceRecordManager.sendRecording();
            this.method_25395(this.field_2382);
        });
        btnSend.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.send")));

        btnDelete = new IconButtonWidget(0, panelY, 14, 14, "delete", true, false, b -> {
            panelState = 0;
            updatePanelButtons();
            VoiceRecordManager.cancelRecording();
            this.method_25395(this.field_2382);
        });
        btnDelete.method_47400(class_7919.method_47407(class_2561.method_43471("plasmovoice_messages.tooltip.delete")));

        this.method_37063(btnDone); this.method_37063(btnCancel);
        this.method_37063(btnPlay); this.method_37063(btnPause);
        this.method_37063(btnSend); this.method_37063(btnDelete);

        // Matches the buttons to the current panelState. In state 0 all six panel buttons are
        // hidden.
        updatePanelButtons();
    }

    @Unique
    private void updatePanelButtons() {
        btnDone.field_22764 = (panelState == 1);
        btnCancel.field_22764 = (panelState == 1);

        boolean isLocalPlaying = VoiceRecordManager.isPlaying() && "LOCAL_DRAFT".equals(VoiceRecordManager.currentlyPlayingId);
        btnPlay.field_22764 = (panelState == 2 && !isLocalPlaying);
        btnPause.field_22764 = (panelState == 2 && isLocalPlaying);

        btnSend.field_22764 = (panelState == 2);
        btnDelete.field_22764 = (panelState == 2);

        micButton.field_22763 = (panelState == 0);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {

        // The flag is cleared before use, so a single request starts exactly one recording, with
        // the same steps as a microphone press.
        if (VoiceRecordManager.triggerAutoRecord) {
            VoiceRecordManager.triggerAutoRecord = false;
            panelState = 1;
            recordStartTime = System.currentTimeMillis();
            recordTimeSeconds = 0;
            updatePanelButtons();
            VoiceRecordManager.startRecording();
            this.method_25395(this.field_2382);
        }

        if (panelState != 0) {
            int panelY = this.field_22790 - 35;
            int startX = 2;
            long elapsedMillis = 0;

            if (panelState == 1) {
                // For example, 12,345 ms elapsed gives 12 seconds.
                elapsedMillis = System.currentTimeMillis() - recordStartTime;
                recordTimeSeconds = (int) (elapsedMillis / 1000L);

                // At 30,000 ms the time is pinned to 30 and the state moves to 2, the same steps
                // as pressing Done.
                if (recordTimeSeconds >= maxTimeSeconds) {
                    recordTimeSeconds = maxTimeSeconds;
                    panelState = 2;
                    updatePanelButtons();
                    VoiceRecordManager.stopRecording();
                }
            } else if (panelState == 2) {
                updatePanelButtons();
            }

            // With a screen width of 400, the maximum box width is 204 pixels and the minimum is
            // 104.
            int maxBoxWidth = (int) (this.field_22789 * 0.51);
            int minBoxWidth = (int) (this.field_22789 * 0.26);
            int boxHeight = 16;

            // A draft's box starts 18 pixels further right, leaving room for Play or Pause at
            // startX.
            int waveStartX = (panelState == 1) ? startX : startX + 18;

            int barWidth = 1; int gap = 1; int barStep = barWidth + gap;
            // Each bar is 1 pixel with a 1 pixel gap, so a 204 pixel box holds 102 bars.
            int totalBars30s = maxBoxWidth / barStep;
            int currentWidth = maxBoxWidth; int currentBars = totalBars30s;

            if (panelState == 2) {
                // Drafts shorter than 26 seconds still get 26/30 of the maximum width. With a 204
                // pixel maximum, a 10 second draft gets 176 pixels and 88 bars, while a 30 second
                // draft gets the full 204.
                int displaySec = Math.max(26, recordTimeSeconds);
                currentWidth = (int) ((displaySec / (double) maxTimeSeconds) * maxBoxWidth);
                if (currentWidth < minBoxWidth) currentWidth = minBoxWidth;
                currentBars = currentWidth / barStep;
            }

            // The timer sits 4 pixels right of the box, and the Done or Send column starts 60
            // pixels after it. Cancel and Delete go 18 pixels further right.
            int timerX = waveStartX + currentWidth + 4;
            int buttonsX = timerX + 60;

            btnDone.method_46421(buttonsX); btnCancel.method_46421(buttonsX + 18);
            btnSend.method_46421(buttonsX); btnDelete.method_46421(buttonsX + 18);
            btnPlay.method_46421(startX); btnPause.method_46421(startX);

            // A 1 pixel white border is drawn first, then the fill: blue while recording, gray for
            // a draft.
            context.method_25294(waveStartX - 1, panelY - 1, waveStartX + currentWidth + 1, panelY + boxHeight + 1, 0xFFFFFFFF);
            int bgColor = (panelState == 1) ? 0xFF176DF0 : 0xFF404040;
            context.method_25294(waveStartX, panelY, waveStartX + currentWidth, panelY + boxHeight, bgColor);

            List<Integer> wave = VoiceRecordManager.liveWaveform;

            // Fixed amplitude scale while recording; a finished recording is scaled to its loudest frame
            int maxAmp = 15000;

            if (panelState == 2 && !wave.isEmpty()) {
                // The floor of 1000 keeps a near-silent draft from being stretched to full height.
                // If the loudest frame is 4000, then 4000 becomes the scale.
                maxAmp = 1000;
                for (int amp : wave) {
                    if (amp > maxAmp) {
                        maxAmp = amp;
                    }
                }
            }

            boolean isLocalPlaying = VoiceRecordManager.isPlaying() && "LOCAL_DRAFT".equals(VoiceRecordManager.currentlyPlayingId);

            if (panelState == 1) {
                // Assumes 50 frames per second, giving 1500 frames spread over every bar. Each bar
                // covers a fixed time slice, so the wave fills from left to right as recording
                // goes on. With 102 bars, bar 0 covers frames 0 to 13.
                int expectedFrames30s = maxTimeSeconds * 50;

                for (int i = 0; i < totalBars30s; i++) {
                    int x = waveStartX + 2 + (i * barStep);

                    int startIndex = (int) (((double) i / totalBars30s) * expectedFrames30s);
                    int endIndex = (int) (((double) (i + 1) / totalBars30s) * expectedFrames30s);

                    // When there are more bars than frames, a slice can round to nothing, so each
                    // bar reads at least one frame.
                    if (endIndex <= startIndex) endIndex = startIndex + 1;

                    // Bars for time not yet recorded are drawn as 2 pixel translucent dots.
                    if (startIndex >= wave.size()) {
                        int dotHeight = 2;
                        int y = panelY + (boxHeight / 2) - (dotHeight / 2);
                        context.method_25294(x, y, x + barWidth, y + dotHeight, 0x80FFFFFF);
                    } else {
                        long sum = 0; int count = 0;
                        for (int j = startIndex; j < endIndex && j < wave.size(); j++) {
                            sum += wave.get(j); count++;
                        }
                        int chunkAvg = count > 0 ? (int) (sum / count) : 0;

                        // Silence maps to 0, so the bar keeps its minimum height of 2.
                        double normalized = Math.pow((double) chunkAvg / maxAmp, 0.65);

                        // Bar grows from the 2 pixel minimum, centered vertically
                        int h = (int)(normalized * (boxHeight - 4));
                        // Averages above the 15000 scale give a value above 1 and are capped at
                        // 14. An average of 3750 gives 0.25 raised to 0.65, about 0.406, and times
                        // 12 that gives a height of 4.
                        h = Math.max(2, Math.min(boxHeight - 2, h));

                        int y = panelY + (boxHeight / 2) - (h / 2);
                        context.method_25294(x, y, x + barWidth, y + h, 0xFFFFFFFF);
                    }
                }
            } else if (panelState == 2) {
                // The whole draft is spread over currentBars. With 500 frames and 88 bars, each
                // bar averages about 5 or 6 frames. An empty list reads no frames, so every bar
                // stays at the 2 pixel minimum. A playback progress of 0.5 turns the first 44 bars
                // white and leaves the rest gray.
                double playbackProgress = isLocalPlaying ? VoiceRecordManager.getPlaybackProgress() : 0.0;
                int coloredBars = (int)(currentBars * playbackProgress);

                for (int i = 0; i < currentBars; i++) {
                    int startIndex = (int) (((double) i / currentBars) * wave.size());
                    int endIndex = (int) (((double) (i + 1) / currentBars) * wave.size());

                    if (endIndex <= startIndex) endIndex = startIndex + 1;

                    long sum = 0; int count = 0;
                    for (int j = startIndex; j < endIndex && j < wave.size(); j++) {
                        sum += wave.get(j); count++;
                    }
                    int chunkAvg = count > 0 ? (int) (sum / count) : 0;

                    double normalized = Math.pow((double) chunkAvg / maxAmp, 0.65);

                    int h = (int)(normalized * (boxHeight - 4));
                    h = Math.max(2, Math.min(boxHeight - 2, h));

                    int x = waveStartX + 2 + (i * barStep);
                    int y = panelY + (boxHeight / 2) - (h / 2);
                    int color = i < coloredBars ? 0xFFFFFFFF : 0xFFB4B4B4;
                    context.method_25294(x, y, x + barWidth, y + h, color);
                }
            }

            String timeText;
            if (panelState == 1) {
                // Gives, for example, "0:07 / 0:30". A single minute digit of 0 is enough because
                // the time is capped at 30 seconds.
                timeText = String.format("0:%02d / 0:%02d", recordTimeSeconds, maxTimeSeconds);
            } else {
                double playbackProgress = isLocalPlaying ? VoiceRecordManager.getPlaybackProgress() : 0.0;
                // Halfway through a 12 second draft, this shows "0:06 / 0:12". Without local
                // playback it shows "0:00".
                int currentPlaySec = (int) (recordTimeSeconds * playbackProgress);
                timeText = String.format("0:%02d / 0:%02d", currentPlaySec, recordTimeSeconds);
            }

            class_310 client = class_310.method_1551();
            context.method_25303(client.field_1772, timeText, timerX, panelY + 4, 0xFFFFFFFF);

            if (VoiceRecordManager.currentPrivateTarget != null) {
                String toText = class_2561.method_43469("plasmovoice_messages.ui.to", VoiceRecordManager.currentPrivateTarget).getString();
                // Placed 6 pixels right of the second button column, which ends at buttonsX + 32.
                context.method_25303(client.field_1772, toText, buttonsX + 38, panelY + 3, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Changes the first x argument of the method_25294 fill calls inside method_25394. A fill
     * starting at x 2 is moved to 18 so the chat background starts after the microphone, matching
     * the field shift in onInit, and every other x is left unchanged.
     */
    @ModifyArg(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"), index = 0)
    private int shiftChatBackground(int x1) {
        if (!ClientPlayNetworking.canSend(VoiceChunkPayload.ID)) return x1;
        if (x1 == 2) return 2 + 16;
        return x1;
    }
}
