// Stand-in for the game's ButtonWidget: an active, visible button under the mouse is pressed by a click.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;
    private final class_2561 message;
    private final class_4241 onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(class_310.method_1551().field_1772, message.getString(), method_46426(), method_46427(), 0xFFFFFFFF);
    }

    /** mouseClicked. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The button argument is ignored, so any mouse button presses it; the game accepts only
        // the left one.
        if (!field_22763 || !field_22764 || !method_25405(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> defaultNarration);
    }
}
