/*
 * Draws a clickable widget as an image instead of a text label, with textures loaded from the
 * mod's "textures/gui" folder. The constructor resolves up to three texture ids once: a normal
 * texture, an optional "_hovered" texture and an optional "_disabled" texture. The draw override
 * picks one of them each frame from the widget's field_22763 and method_49606 state.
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
public class IconButtonWidget extends class_4185 {
    private final class_2960 textureNormal;
    private final class_2960 textureHovered;
    private final class_2960 textureDisabled;

    /**
     * For a textureName of "done" with hasHover true, the ids are "textures/gui/done.png" and
     * "textures/gui/done_hovered.png". A variant whose flag is false reuses the normal id, so the
     * draw code never has to handle a missing texture.
     */
    public IconButtonWidget(int x, int y, int width, int height, String textureName, boolean hasHover, boolean hasDisabled, class_4185.class_4241 onPress) {
        super(x, y, width, height, class_2561.method_43473(), onPress, class_4185.field_40754);
        this.textureNormal = class_2960.method_60655("plasmovoice_messages", "textures/gui/" + textureName + ".png");
        this.textureHovered = hasHover ? class_2960.method_60655("plasmovoice_messages", "textures/gui/" + textureName + "_hovered.png") : this.textureNormal;
        this.textureDisabled = hasDisabled ? class_2960.method_60655("plasmovoice_messages", "textures/gui/" + textureName + "_disabled.png") : this.textureNormal;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_2960 currentTexture;
        // The inactive check comes first, so a widget with field_22763 false shows the disabled
        // texture even while the mouse is over it.
        if (!this.field_22763) {
            currentTexture = this.textureDisabled;
        } else if (this.method_49606()) {
            currentTexture = this.textureHovered;
        } else {
            currentTexture = this.textureNormal;
        }

        // Width and height are passed both as the drawn size and as the texture size, so the whole
        // image is stretched over the widget bounds whatever its size.
        context.method_25290(class_10799.field_56883, currentTexture, this.method_46426(), this.method_46427(), 0.0f, 0.0f, this.method_25368(), this.method_25364(), this.method_25368(), this.method_25364());
    }
}
