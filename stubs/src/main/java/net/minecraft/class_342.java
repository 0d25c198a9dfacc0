// Stand-in for the game's TextFieldWidget: the typed text, drawn at the field's place.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";

    public class_342(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void method_1852(String text) {
        this.text = text;
    }

    public String method_1882() {
        return text;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(class_310.method_1551().field_1772, text + "_", method_46426(), method_46427() + 2, 0xFFE0E0E0);
    }
}
