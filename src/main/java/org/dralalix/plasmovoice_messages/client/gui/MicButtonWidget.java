/*
 * Draws a fixed 14 by 14 microphone image as a clickable widget. The three texture ids are static
 * and shared by every instance. Each frame it picks the disabled, hovered or normal image,
 * checking the disabled state first as the icon widget does.
 */
package org.dralalix.plasmovoice_messages.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class MicButtonWidget extends class_4185 {
    private static final class_2960 TEXTURE_NORMAL = class_2960.method_60655("plasmovoice_messages", "textures/gui/microphone.png");
    private static final class_2960 TEXTURE_HOVERED = class_2960.method_60655("plasmovoice_messages", "textures/gui/microphone_hovered.png");
    private static final class_2960 TEXTURE_DISABLED = class_2960.method_60655("plasmovoice_messages", "textures/gui/microphone_disabled.png");

    public MicButtonWidget(int x, int y, class_4185.class_4241 onPress) {
        // The size is fixed at 14 by 14 with an empty label, so only x, y and the press callback
        // vary.
        super(x, y, 14, 14, class_2561.method_43473(), onPress, class_4185.field_40754);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_2960 currentTexture;
        if (!this.field_22763) {
            currentTexture = TEXTURE_DISABLED;
        } else if (this.method_49606()) {
            currentTexture = TEXTURE_HOVERED;
        } else {
            currentTexture = TEXTURE_NORMAL;
        }

        // The texture size is hard-coded as 14 by 14 while the drawn area follows the widget's
        // current size, so the image maps one to one only while the widget keeps its constructor
        // size.
        context.method_25290(class_10799.field_56883, currentTexture, this.method_46426(), this.method_46427(), 0.0f, 0.0f, this.method_25368(), this.method_25364(), 14, 14);
    }
}
