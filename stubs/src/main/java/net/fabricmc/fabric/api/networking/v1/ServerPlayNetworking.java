// Stand-in for Fabric API's server networking: payloads go through their codec to the player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    /** Host: the channels this server receives. */
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** True when the player's client registered the channel. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player.channels.contains(id.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.receive(PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** Host: a payload from the player's client reaches its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) throw new IllegalArgumentException("The server does not receive " + payload.method_56479().id());
        handler.receive(PayloadTypeRegistry.playC2S().transfer(payload), new Context(player.method_5682(), player));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {}
}
