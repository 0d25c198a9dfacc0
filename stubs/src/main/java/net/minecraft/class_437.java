// Stand-in for the game's Screen: its size, its widgets, clicks on them and clicks on text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import standin.Game;

public abstract class class_437 {
    protected final class_2561 title;
    public int field_22789, field_22790;
    private final List<class_339> children = new ArrayList<>();
    private Object focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Host: sizes the screen and builds its widgets anew, as setScreen does. */
    public void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {}

    public void method_25432() {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25395(Object focused) {
        this.focused = focused;
    }

    /** mouseClicked: the first button that takes the click. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children) {
            if (child instanceof class_4185 widget && widget.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /** A click on text that runs a command sends the command to the server. */
    public boolean method_25430(class_2583 style) {
        if (style == null || !(style.method_10970() instanceof class_2558.class_10609 runCommand)) return false;
        Game.chat(runCommand.comp_3506());
        return true;
    }
}
