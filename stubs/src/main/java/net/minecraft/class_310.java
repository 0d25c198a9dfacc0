// Stand-in for the game's MinecraftClient: the open screen, the HUD, the mouse, work queued for the next
// tick, and the frame drawn each tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.Game;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public static final int WIDTH = 400, HEIGHT = 240;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    /** Host: the mouse and the last frame drawn. */
    public int mouseX, mouseY;
    public class_332 frame = new class_332(WIDTH, HEIGHT);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(WIDTH, HEIGHT);
        Game.out.println("screen: " + (screen instanceof class_408 ? "chat" : screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the work queued before this tick, then draws a frame. */
    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
        class_332 context = new class_332(WIDTH, HEIGHT);
        field_1705.method_1743().render(context);
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0);
        frame = context;
    }

    /** Host: the player clicks at a point. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) field_1755.method_25402(x, y, 0);
    }
}
