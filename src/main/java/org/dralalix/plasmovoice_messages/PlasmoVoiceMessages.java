/*
 * Server-side startup: loads the config, loads the Plasmo Voice addon and registers the network
 * payload types, then hooks player joins, the /pvm and /privatevoicemessage commands and two
 * payload receivers. Payload types are registered before any handler that sends, receives or
 * checks them. Recording happens on clients. /pvm only tells the sender's client to open a private
 * recording for a target. The audio later arrives as VoiceChunkPayload parts, which are handed
 * with their target to VoiceServerManager. Playback requests arrive as VoiceRequestPayload and go
 * to VoiceServerManager.sendAudioToPlayer.
 */
package org.dralalix.plasmovoice_messages;

import com.mojang.brigadier.arguments.StringArgumentType;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.dralalix.plasmovoice_messages.network.OpenPrivateRecordPayload;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;
import org.dralalix.plasmovoice_messages.network.VoiceRequestPayload;
import org.dralalix.plasmovoice_messages.server.VoiceServerManager;

import su.plo.voice.api.server.PlasmoVoiceServer;

public class PlasmoVoiceMessages implements ModInitializer {

    private final VoiceMessagesAddon addon = new VoiceMessagesAddon();

    @Override
    public void onInitialize() {
        // Loaded before anything that reads VoiceMessagesConfig.INSTANCE can run.
        VoiceMessagesConfig.load();
        PlasmoVoiceServer.getAddonsLoader().load(addon);

        // VoiceChunkPayload goes both ways with one codec: client to server for uploads and server
        // to client for playback. Requests travel only to the server, and open and deleted notices
        // only to clients.
        PayloadTypeRegistry.playC2S().register(VoiceChunkPayload.ID, VoiceChunkPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(VoiceRequestPayload.ID, VoiceRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceChunkPayload.ID, VoiceChunkPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenPrivateRecordPayload.ID, OpenPrivateRecordPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceDeletedPayload.ID, VoiceDeletedPayload.CODEC);

        // Rozłączamy graczy bez moda, jeśli konfiguracja go wymaga
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (VoiceMessagesConfig.INSTANCE.mod_required) {
                // Mod presence is judged by whether the joining client accepts VoiceChunkPayload,
                // so only clients that registered that payload pass.
                boolean hasMod = ServerPlayNetworking.canSend(handler.field_14140, VoiceChunkPayload.ID);
                if (!hasMod) {
                    handler.method_52396(class_2561.method_43470(VoiceMessagesConfig.INSTANCE.mod_not_installed_text));
                }
            }
        });

        // Rejestracja Komend
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Permissions.check falls back to true, so players with no value set for this node are
            // allowed.
            dispatcher.register(class_2170.method_9247("pvm")
                    .requires(source -> Permissions.check(source, "plasmovoice_messages.record.private", true))
                    .then(class_2170.method_9244("target", StringArgumentType.word()).suggests((context, builder) -> {
                        for (String name : context.getSource().method_9211().method_3858()) {
                            // Case-insensitive prefix match: typing "st" suggests "Steve".
                            if (name.toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(name);
                        }
                        return builder.buildFuture();
                    }).executes(context -> {
                        class_3222 sender = context.getSource().method_44023();
                        String targetName = StringArgumentType.getString(context, "target");
                        // Sources without a player get result 0 and no message.
                        if (sender == null) return 0;

                        class_3222 target = sender.method_5682().method_3760().method_14566(targetName);
                        if (target == null) {
                            sender.method_7353(class_2561.method_43471("plasmovoice_messages.command.no_player_found").method_27692(class_124.field_1061), false);
                            return 0;
                        }

                        if (!ServerPlayNetworking.canSend(target, VoiceChunkPayload.ID)) {
                            sender.method_7353(class_2561.method_43469("plasmovoice_messages.error.no_mod", target.method_5477().getString()).method_27692(class_124.field_1061), false);
                            // Returns 1 even though nothing is opened; only the sender sees the
                            // error.
                            return 1;
                        }

                        // Only the sender's client is contacted, with the target's name as the
                        // server spells it rather than as typed.
                        ServerPlayNetworking.send(sender, new OpenPrivateRecordPayload(target.method_5477().getString()));
                        return 1;
                    }))
            );

            // The alias re-runs "pvm <target>" with the same source, so the permission check and
            // all behaviour of /pvm apply to it too.
            dispatcher.register(class_2170.method_9247("privatevoicemessage").then(class_2170.method_9244("target", StringArgumentType.word())
                    .executes(context -> dispatcher.execute("pvm " + StringArgumentType.getString(context, "target"), context.getSource()))));
        });

        // Odbieranie Payloadów Klienta -> serwera
        ServerPlayNetworking.registerGlobalReceiver(VoiceChunkPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                // Each part is queued as a server task with its message id, index, last flag,
                // bytes and target name; assembly is left to VoiceServerManager.
                VoiceServerManager.receiveChunk(context.player(), payload.messageId(), payload.chunkIndex(), payload.isLast(), payload.chunkData(), payload.target());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(VoiceRequestPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                VoiceServerManager.sendAudioToPlayer(context.player(), payload.messageId());
            });
        });
    }
}
