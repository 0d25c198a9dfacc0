// Stand-in for the game's ServerPlayNetworkHandler.
package net.minecraft;

import standin.Game;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_52396(class_2561 reason) {
        field_14140.disconnectReason = reason;
        // Removes the player from the list at once; the game waits until the connection closes.
        field_14140.method_5682().method_3760().method_14571().remove(field_14140);
        Game.out.println(field_14140.method_5477().getString() + " was disconnected: " + reason.getString());
    }
}
