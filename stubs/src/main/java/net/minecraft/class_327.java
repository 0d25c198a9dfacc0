// Stand-in for the game's TextRenderer: every glyph is 6 px wide.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
