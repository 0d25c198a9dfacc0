// Stand-in for the game's server: its players, its commands and the work queued for its next tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    /** Host: the server's commands. */
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_3324 method_3760() {
        return playerManager;
    }

    public String[] method_3858() {
        return playerManager.method_14571().stream().map(player -> player.method_5477().getString()).toArray(String[]::new);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the work queued before this tick. */
    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
    }

    /** Host: a player joins with the channels its client registered; JOIN fires with its handler. */
    public class_3222 join(String name, Set<class_2960> channels) {
        class_3222 player = new class_3222(this, name, channels);
        playerManager.method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(player.networkHandler, null, this));
        return player;
    }
}
