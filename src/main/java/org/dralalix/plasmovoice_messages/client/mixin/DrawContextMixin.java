/*
 * Draws an inline voice-message player in place of chat text that carries a /playvoice run-command
 * click event. Two optional head injections on text-drawing methods both route into
 * handleVoiceRender. It uses extractVoiceInfo to find the first such segment and parse its id,
 * duration and wave letters, then redraws the text without that segment through hideVoiceText. It
 * then paints a play or pause icon, a timer and a bar waveform, and cancels the original draw. A
 * static isWrapping flag keeps the redraw from re-entering the handler.
 */
package org.dralalix.plasmovoice_messages.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2558;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_5481;

import org.dralalix.plasmovoice_messages.client.audio.VoiceRecordManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class DrawContextMixin {

    @Unique
    private static final class_2960 PLAY_ICON = class_2960.method_60655("plasmovoice_messages", "textures/gui/play.png");
    @Unique
    private static final class_2960 PAUSE_ICON = class_2960.method_60655("plasmovoice_messages", "textures/gui/pause.png");
    /**
     * Set before and cleared after the whole drawing block in handleVoiceRender, not just around
     * the redraw.
     */
    @Unique
    private static boolean isWrapping = false;

    /**
     * require = 0 lets the mixin apply even if this target is absent; when the handler draws the
     * player, cancelling at HEAD suppresses the normal text draw.
     */
    @Inject(method = "method_35720", at = @At("HEAD"), cancellable = true, require = 0)
    private void onDrawTextWithShadowV(class_327 textRenderer, class_5481 text, int x, int y, int color, CallbackInfo ci) {
        if (handleVoiceRender(textRenderer, text, x, y, color)) {
            ci.cancel();
        }
    }

    /**
     * Same handling for the overload with a shadow flag; the flag is not passed on, so the
     * stripped redraw always goes through method_35720.
     */
    @Inject(method = "method_51430", at = @At("HEAD"), cancellable = true, require = 0)
    private void onDrawTextBooleanV(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow, CallbackInfo ci) {
        if (handleVoiceRender(textRenderer, text, x, y, color)) {
            ci.cancel();
        }
    }

    @Unique
    private boolean handleVoiceRender(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        // Static flag so the redraw below, which goes through this same injected method, is not
        // intercepted again.
        if (isWrapping) return false;

        VoiceRecordManager.VoiceInfo info = extractVoiceInfo(textRenderer, text);
        // Only text containing a /playvoice click segment is taken over; anything else falls
        // through and is drawn normally.
        if (info != null && info.found) {
            isWrapping = true;
            class_332 context = (class_332) (Object) this;
            
            // 1. Рисуем текст без кнопки
            class_5481 hiddenText = hideVoiceText(text);
            context.method_35720(textRenderer, hiddenText, x, y, color);

            // 2. Вычисляем размеры плеера
            int startX = x + info.prefixWidth + 4;
            
            class_338 chatHud = class_310.method_1551().field_1705.method_1743();
            int chatWidth = chatHud.method_1811(); // getWidth
            // The player stretches to the right edge given by the chat width rather than the
            // message's own width, so the timer lines up for every voice message.
            int endX = x + chatWidth - 4; // Правая граница чата
            
            // The box is 9 pixels tall starting one pixel above the text, matching the 9x9 icon.
            int boxY = y - 1;
            int boxHeight = 9;
            
            // Состояние воспроизведения
            boolean isPlaying = VoiceRecordManager.isPlaying() && info.id.equals(VoiceRecordManager.currentlyPlayingId);
            class_2960 icon = isPlaying ? PAUSE_ICON : PLAY_ICON;

            // Иконка (9x9)
            context.method_25290(class_10799.field_56883, icon, startX, boxY, 0.0F, 0.0F, 9, 9, 9, 9);
            
            // Таймер (сбоку)
            String timeStr;
            if (isPlaying) {
                // Elapsed seconds come from the playback fraction, e.g. 12 seconds at progress 0.5
                // gives curSec 6 and the label 0:06 / 0:12.
                int curSec = (int)(info.seconds * VoiceRecordManager.getPlaybackProgress());
                timeStr = String.format("0:%02d / 0:%02d", curSec, info.seconds);
            } else {
                timeStr = String.format("0:00 / 0:%02d", info.seconds);
            }
            int timerWidth = textRenderer.method_1727(timeStr);
            // The timer is right-aligned by subtracting its measured width from endX, and the
            // wave's right edge is derived from this position.
            int timerX = endX - timerWidth;
            context.method_25303(textRenderer, timeStr, timerX, y, 0xFFB4B4B4);

            // Волна (занимает все пространство между иконкой и таймером)
            int waveStartX = startX + 12;
            int waveEndX = timerX - 4;
            int availableWaveWidth = waveEndX - waveStartX;
            
            int totalBars = info.wave.length;
            if (totalBars > 0 && availableWaveWidth > 0) {
                // Bars are spread with a fractional step and drawn at 70% of it, at least 1 pixel
                // wide; 100 pixels and 40 bars give step 2.5 and barWidth 1.
                float step = (float) availableWaveWidth / totalBars;
                int barWidth = Math.max(1, (int) (step * 0.7f));
                
                for (int i = 0; i < totalBars; i++) {
                    // Values arrive at 1 or more; after scaling, 10 becomes 6 and anything up to 4
                    // ends up at the minimum of 2.
                    int h = info.wave[i];
                    // Масштабируем высоту относительно высоты сообщения (примерно 2/3)
                    h = Math.max(2, (int)(h * 0.6666667f));
                    
                    int barColor = 0xFF8A8A8A;
                    
                    if (isPlaying) {
                        double progress = VoiceRecordManager.getPlaybackProgress();
                        // Bars before the played fraction turn white: with 40 bars at progress
                        // 0.25, bars 0 to 9 are highlighted.
                        if (i < totalBars * progress) {
                            barColor = 0xFFFFFFFF;
                        }
                    }
                    
                    int drawX = waveStartX + (int)(i * step);
                    // Bars are centred on the box: h = 6 gives drawY = boxY + 4 - 3 = boxY + 1.
                    int drawY = boxY + (boxHeight / 2) - (h / 2);
                    context.method_25294(drawX, drawY, drawX + barWidth, drawY + h, barColor);
                }
            }

            // Cleared only after all drawing so later text draws are handled again; returning true
            // makes the injector cancel the original call.
            isWrapping = false;
            return true;
        }
        return false;
    }

    @Unique
    private class_5481 hideVoiceText(class_5481 original) {
        // Returns a lazy wrapper that, each time it is visited, walks the original and skips every
        // character whose click event runs a /playvoice command, forwarding all others with their
        // original indices.
        return visitor -> original.accept((index, style, codePoint) -> {
            if (style != null) {
                class_2558 clickEvent = style.method_10970();
                if (clickEvent instanceof class_2558.class_10609 cmd && cmd.comp_3506().startsWith("/playvoice ")) {
                    // Returning true drops this character but keeps the walk going.
                    return true;
                }
            }
            return visitor.accept(index, style, codePoint);
        });
    }

    @Unique
    private VoiceRecordManager.VoiceInfo extractVoiceInfo(class_327 textRenderer, class_5481 text) {
        VoiceRecordManager.VoiceInfo info = new VoiceRecordManager.VoiceInfo();
        // One-element array so the lambda can accumulate the width.
        final int[] currentWidth = {0};
        
        text.accept((index, style, codePoint) -> {
            // After the first match the remaining characters are skipped, so only the first voice
            // segment is parsed.
            if (info.found) return true;
            
            if (style != null) {
                class_2558 clickEvent = style.method_10970();
                if (clickEvent instanceof class_2558.class_10609 cmd) {
                    String command = cmd.comp_3506();
                    if (command.startsWith("/playvoice ")) {
                        info.found = true;
                        info.prefixWidth = currentWidth[0];
                        // The command is expected as /playvoice, id, seconds and wave letters
                        // separated by single spaces.
                        String[] parts = command.split(" ");
                        if (parts.length >= 4) {
                            info.id = parts[1];
                            // A non-numeric duration is ignored, leaving seconds at whatever
                            // VoiceInfo started with.
                            try { info.seconds = Integer.parseInt(parts[2]); } catch (Exception ignored) {}
                            String waveData = parts[3];
                            info.wave = new int[waveData.length()];
                            for(int i=0; i<waveData.length(); i++) {
                                // Each wave letter becomes its offset from 'a', raised to at least
                                // 1, so 'a' gives 1 and 'k' gives 10.
                                info.wave[i] = Math.max(1, waveData.charAt(i) - 'a');
                            }
                        }
                        return true;
                    }
                }
            }
            // Only characters before the voice segment are measured, one code point at a time,
            // which yields prefixWidth.
            currentWidth[0] += textRenderer.method_1727(String.valueOf(Character.toChars(codePoint)));
            return true;
        });
        
        return info;
    }
}
