/*
 * Checks what the one-time boot in the base class left behind, on both sides: the config file and
 * loaded settings, the voice addon wired to its voice server, the payload channels with their
 * receivers and codecs, the client's mixins, and a datagen run. One test rewrites the config file
 * and reloads it, then restores the text and reloads again so the shared settings are back for the
 * rest of the run.
 */
package org.dralalix.plasmovoice_messages;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;

import org.dralalix.plasmovoice_messages.client.audio.VoiceMessagesClientAddon;
import org.dralalix.plasmovoice_messages.network.OpenPrivateRecordPayload;
import org.dralalix.plasmovoice_messages.network.VoiceChunkPayload;
import org.dralalix.plasmovoice_messages.network.VoiceDeletedPayload;
import org.dralalix.plasmovoice_messages.network.VoiceRequestPayload;
import org.junit.jupiter.api.Test;

import standin.Game;
import su.plo.voice.api.addon.AddonsLoader;

class StartupTest extends GameTestBase {
    private static final Path CONFIG = RUN.resolve("config/plasmovoice_messages.json");

    @Test
    void serverStartWritesTheConfigLoadsTheAddonAndRegistersTheChannels() throws Exception {
        // Boot found no config file in the cleared run folder, so it wrote the defaults, which
        // these reads check.
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertFalse(config.get("mod_required").getAsBoolean());
        assertTrue(config.get("delete_old_messages").getAsBoolean());
        assertEquals(60, config.get("delete_time_minutes").getAsInt());
        assertEquals(config.get("mod_not_installed_text").getAsString(), VoiceMessagesConfig.INSTANCE.mod_not_installed_text);

        // Fails if no VoiceMessagesAddon was loaded.
        Object addon = AddonsLoader.INSTANCE.addons.stream().filter(VoiceMessagesAddon.class::isInstance).findFirst().orElseThrow();
        Field voiceServer = VoiceMessagesAddon.class.getDeclaredField("voiceServer");
        voiceServer.setAccessible(true);
        // The addon keeps its voice server in a private field, read here by reflection.
        assertSame(AddonsLoader.INSTANCE.server, voiceServer.get(addon));

        // The server listens only for uploaded chunks and play requests.
        assertEquals(Set.of(VoiceChunkPayload.ID.id(), VoiceRequestPayload.ID.id()), ServerPlayNetworking.RECEIVERS.keySet());
        // Each codec reads back what it wrote.
        VoiceChunkPayload chunk = PayloadTypeRegistry.playC2S().transfer(new VoiceChunkPayload("id", 3, true, new byte[] {1, 2}, "Bob"));
        assertEquals("id 3 true [1, 2] Bob", chunk.messageId() + " " + chunk.chunkIndex() + " " + chunk.isLast() + " " + java.util.Arrays.toString(chunk.chunkData()) + " " + chunk.target());
        assertEquals(new VoiceRequestPayload("a"), PayloadTypeRegistry.playC2S().transfer(new VoiceRequestPayload("a")));
        assertEquals(new OpenPrivateRecordPayload("Bob"), PayloadTypeRegistry.playS2C().transfer(new OpenPrivateRecordPayload("Bob")));
        assertEquals(new VoiceDeletedPayload("b"), PayloadTypeRegistry.playS2C().transfer(new VoiceDeletedPayload("b")));
        // Chunks are also registered for server-to-client, since the server sends stored audio
        // back in them.
        assertNotNull(PayloadTypeRegistry.playS2C().transfer(chunk));
    }

    @Test
    void configIsReadFromItsFileWithDefaultsForWhatItLacks() throws Exception {
        String written = Files.readString(CONFIG);
        try {
            // Only two keys are written, so delete_old_messages must come from the default.
            Files.writeString(CONFIG, "{\"mod_required\": true, \"delete_time_minutes\": 5}");
            VoiceMessagesConfig.load();
            assertTrue(VoiceMessagesConfig.INSTANCE.mod_required);
            assertEquals(5, VoiceMessagesConfig.INSTANCE.delete_time_minutes);
            assertTrue(VoiceMessagesConfig.INSTANCE.delete_old_messages);
        } finally {
            Files.writeString(CONFIG, written);
            VoiceMessagesConfig.load();
        }
    }

    @Test
    void clientStartLoadsTheAddonRegistersReceiversAndAppliesTheMixins() {
        assertSame(AddonsLoader.INSTANCE.client, VoiceMessagesClientAddon.voiceClient);
        // Chunks, the private-record request and deletion notices are the client's three channels.
        assertEquals(Set.of(VoiceChunkPayload.ID.id(), OpenPrivateRecordPayload.ID.id(), VoiceDeletedPayload.ID.id()),
                ClientPlayNetworking.RECEIVERS.keySet());
        openChat();
        // The mic on the chat screen shows the mixins are applied.
        assertTrue(drawn("texture plasmovoice_messages:textures/gui/microphone.png 2 225"));
        class_310.method_1551().method_1507(null);
    }

    @Test
    void datagenRunWritesAnEmptyPack() throws Exception {
        Path output = RUN.resolve("datagen");
        FabricDataGenerator generator = Game.datagen(output);
        assertEquals(1, generator.packs.size());
        try (var files = Files.list(output)) {
            // The generator registers one pack but writes no file into the output folder.
            assertEquals(0, files.count());
        }
    }
}
