/*
 * Hooks the chat overlay's style lookup at a screen point after it returns. If the style's click
 * event runs a "/playvoice <id>" command whose id is in VoiceRecordManager.deletedMessages, the
 * returned style is replaced by one whose hover shows the translated "deleted" text. Any other
 * style, including null, is returned unchanged.
 */
package org.dralalix.plasmovoice_messages.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_338;

import org.dralalix.plasmovoice_messages.client.audio.VoiceRecordManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatHudMixin {

    @Inject(method = "method_1816", at = @At("RETURN"), cancellable = true)
    private void onGetTextStyleAt(double x, double y, CallbackInfoReturnable<class_2583> cir) {
        class_2583 style = cir.getReturnValue();
        // The pattern match both checks for a null style and makes sure the click event is the
        // command-running kind before the command string is read.
        if (style != null && style.method_10970() instanceof class_2558.class_10609 cmd) {
            String command = cmd.comp_3506();

            if (command.startsWith("/playvoice ")) {
                // Splitting on single spaces puts the id at index 1, as in "/playvoice abc" giving
                // ["/playvoice", "abc"]. A bare "/playvoice " splits to one element because Java
                // drops trailing empty strings, so the length check skips it.
                String[] parts = command.split(" ");
                if (parts.length >= 2) {
                    String messageId = parts[1];

                    if (VoiceRecordManager.deletedMessages.contains(messageId)) {
                        // Only the hover event changes, so the click command stays in place in the
                        // new style.
                        class_2583 newStyle = style.method_10949(
                                new class_2568.class_10613(class_2561.method_43471("plasmovoice_messages.ui.deleted"))
                        );
                        cir.setReturnValue(newStyle);
                    }
                }
            }
        }
    }
}
