/*
 * Intercepts clicks on styled text before the normal handling. A click event that runs a
 * /playvoice command starts playback of the referenced message through VoiceRecordManager, unless
 * that id is listed as deleted. Setting the return value true on the cancellable callback stops
 * the original method from processing the command.
 */
package org.dralalix.plasmovoice_messages.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2558;
import net.minecraft.class_2583;
import net.minecraft.class_437;

import org.dralalix.plasmovoice_messages.client.audio.VoiceRecordManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenMixin {

    @Inject(method = "method_25430", at = @At("HEAD"), cancellable = true)
    private void onTextClick(class_2583 style, CallbackInfoReturnable<Boolean> cir) {
        if (style != null && style.method_10970() instanceof class_2558.class_10609 cmd) {
            String command = cmd.comp_3506();
            if (command.startsWith("/playvoice ")) {
                String[] parts = command.split(" ");
                // A bare "/playvoice " splits into a single part, so it is not intercepted and the
                // click goes to the original handler.
                if (parts.length >= 2) {
                    String messageId = parts[1];
                    
                    if (!VoiceRecordManager.deletedMessages.contains(messageId)) {
                        VoiceRecordManager.requestAndPlay(messageId);
                    }
                    
                    // Clicks on deleted messages are still consumed here, just without playback.
                    cir.setReturnValue(true);
                }
            }
        }
    }
}
