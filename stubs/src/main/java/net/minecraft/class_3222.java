// Stand-in for the game's ServerPlayerEntity: what it receives reaches its client.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

import standin.Game;

public class class_3222 {
    private final MinecraftServer server;
    private final String name;
    public final class_3244 networkHandler = new class_3244(this);
    /** Host: the channels this player's client registered. */
    public final Set<class_2960> channels;
    /** Host: the chat lines and payloads this player received, and why it was disconnected. */
    public final List<Object> received = new CopyOnWriteArrayList<>();
    public class_2561 disconnectReason;

    public class_3222(MinecraftServer server, String name, Set<class_2960> channels) {
        this.server = server;
        this.name = name;
        this.channels = channels;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        receive(message);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public MinecraftServer method_5682() {
        return server;
    }

    /** Host: a chat line or a payload reaches this player's client. */
    public void receive(Object message) {
        received.add(message);
        Game.deliver(this, message);
    }
}
