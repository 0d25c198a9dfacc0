/*
 * Client startup: loads the client addon into Plasmo Voice and registers three receivers for
 * server payloads. Each receiver queues its work on the client via execute and only updates static
 * state or calls into VoiceRecordManager. Deleted ids go into a set, and audio parts are
 * reassembled and played. A private-recording request stores the target, raises the auto-record
 * flag and makes sure a class_408 screen is open.
 */
package org.dralalix.plasmovoice_messages.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_408;

import org.dralalix.plasmovoice_messages.client.audio.VoiceMessagesClientAddon;
import org.dralalix.plasmovoice_messages.client.audio.VoiceRecordManager;
import org.dralalix.plasmovoice_messages.network.OpenPrivateRecordPayload;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;

import su.plo.voice.api.client.PlasmoVoiceClient;

@Environment(EnvType.CLIENT)
public class PlasmoVoiceMessagesClient implements ClientModInitializer {

    private final VoiceMessagesClientAddon clientAddon = new VoiceMessagesClientAddon();

    @Override
    public void onInitializeClient() {
        PlasmoVoiceClient.getAddonsLoader().load(clientAddon);

        ClientPlayNetworking.registerGlobalReceiver(VoiceDeletedPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                VoiceRecordManager.deletedMessages.add(payload.messageId());
            });
        });

        // Chunk dźwięku od serwera
        ClientPlayNetworking.registerGlobalReceiver(VoiceChunkPayload.ID, (payload, context) -> {
            context.client().execute(() -> VoiceRecordManager.receivePlaybackChunk(payload.messageId(), payload.isLast(), payload.chunkData()));
        });

        // Odbieranie sygnału otwarcia okna prywatnego
        ClientPlayNetworking.registerGlobalReceiver(OpenPrivateRecordPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Both values are stored before any screen change, so they are already set when
                // the new screen is created.
                VoiceRecordManager.currentPrivateTarget = payload.targetName();
                VoiceRecordManager.triggerAutoRecord = true;

                // Jeśli otwarty jest inny Screen, wymuszamy przejście na czat
                if (!(context.client().field_1755 instanceof class_408)) {
                    context.client().method_1507(new class_408(""));
                }
            });
        });
    }
}
