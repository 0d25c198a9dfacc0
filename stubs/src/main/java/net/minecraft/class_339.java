// Stand-in for the game's ClickableWidget: position, size, hover and tooltip of a widget.
package net.minecraft;

public abstract class class_339 {
    private int x, y, width;
    private final int height;
    private boolean hovered;
    private class_7919 tooltip;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** render: a visible widget notes whether the mouse is over it and draws itself and its tooltip. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
        if (hovered && tooltip != null) context.tooltip(tooltip.text(), mouseX, mouseY);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** isMouseOver. */
    public boolean method_25405(double mouseX, double mouseY) {
        // This tests only the bounds, unlike the game, whose check also requires the widget to be
        // active and visible.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_49606() {
        return hovered;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }
}
