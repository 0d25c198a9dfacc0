// Stand-in for the game's Formatting: the colours the mod uses.
package net.minecraft;

public enum class_124 {
    /** Red. */
    field_1061(0xFF5555),
    /** Aqua. */
    field_1075(0x55FFFF);

    public final int color;

    class_124(int color) {
        this.color = color;
    }
}
