// Stand-in for the game's ChatHud: the lines the local player received, newest at the bottom, and the
// style of the character under a point.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_338 {
    private static final int LEFT = 4, BOTTOM = 200, LINE_HEIGHT = 9, VISIBLE = 10;
    /** Host: newest first. */
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    /** addMessage. */
    public void method_1812(class_2561 message) {
        messages.add(0, message);
    }

    public int method_1811() {
        return 320;
    }

    /** Host: draws the visible lines. */
    public void render(class_332 context) {
        for (int i = 0; i < Math.min(VISIBLE, messages.size()); i++) {
            context.method_35720(class_310.method_1551().field_1772, messages.get(i).method_30937(), LEFT, BOTTOM - LINE_HEIGHT * (i + 1), 0xFFFFFFFF);
        }
    }

    public class_2583 method_1816(double x, double y) {
        int line = (int) Math.floor((BOTTOM - y) / LINE_HEIGHT);
        if (line < 0 || line >= Math.min(VISIBLE, messages.size())) return null;
        class_327 textRenderer = class_310.method_1551().field_1772;
        class_2583[] found = {null};
        int[] right = {LEFT};
        messages.get(line).method_30937().accept((index, style, codePoint) -> {
            right[0] += textRenderer.method_1727(Character.toString(codePoint));
            if (x >= LEFT && x < right[0]) found[0] = style;
            return found[0] == null;
        });
        return found[0];
    }
}
