// Stand-in for Fabric API's client networking: the local player's side of the connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import standin.Game;

public final class ClientPlayNetworking {
    /** Host: the channels this client receives. */
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** True when the server registered the channel. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        return ServerPlayNetworking.RECEIVERS.containsKey(id.id());
    }

    public static void send(class_8710 payload) {
        ServerPlayNetworking.receive(Game.localPlayer, payload);
    }

    /** Host: a payload that came through the codec reaches its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, new Context(class_310.method_1551()));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
