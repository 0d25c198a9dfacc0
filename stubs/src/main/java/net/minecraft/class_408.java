// Stand-in for the game's ChatScreen: the chat input over its background, the chat lines' hover text and
// clicks, Enter to send and Escape to close.
package net.minecraft;

import standin.Game;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = method_37063(new class_342(4, field_22790 - 12, field_22789 - 4, 12));
        field_2382.method_1852(originalChatText);
        method_25395(field_2382);
    }

    @Override
    public void method_25432() {
        // The game scrolls the chat back to its newest line here; this chat does not scroll.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, delta);
        class_2583 style = class_310.method_1551().field_1705.method_1743().method_1816(mouseX, mouseY);
        if (style != null && style.method_10969() instanceof class_2568.class_10613 showText) context.tooltip(showText.comp_3510(), mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        return method_25430(class_310.method_1551().field_1705.method_1743().method_1816(mouseX, mouseY));
    }

    /** keyPressed: Enter (257) sends what was typed and closes the chat, Escape (256) only closes it. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 256 && keyCode != 257) return false;
        String text = field_2382.method_1882().trim();
        if (keyCode == 257 && !text.isEmpty()) Game.chat(text);
        class_310.method_1551().method_1507(null);
        return true;
    }

    /** Host: the player types into the input. */
    public void type(String text) {
        field_2382.method_1852(field_2382.method_1882() + text);
    }
}
