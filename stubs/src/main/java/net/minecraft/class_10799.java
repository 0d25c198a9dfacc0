// Stand-in for the game's RenderPipelines; a pipeline is only named here.
package net.minecraft;

public class class_10799 {
    /** GUI_TEXTURED. */
    public static final String field_56883 = "gui_textured";
}
