/*
 * Settings live in one shared static instance that other code reads directly; load() swaps that
 * instance for a freshly parsed one rather than changing its fields.
 */
package org.dralalix.plasmovoice_messages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Read from plasmovoice_messages.json in the config directory; a missing file is written with the
 * defaults below.
 */
public class VoiceMessagesConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static VoiceMessagesConfig INSTANCE = new VoiceMessagesConfig();

    public boolean mod_required = false;
    public String mod_not_installed_text = "This server needs the voice messages mod.";
    public boolean delete_old_messages = true;
    public int delete_time_minutes = 60;

    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("plasmovoice_messages.json");
        try {
            if (Files.exists(path)) {
                // Gson fills an object made by the no-argument constructor, so keys missing from
                // the file keep the defaults above; an empty file yields null.
                INSTANCE = GSON.fromJson(Files.readString(path), VoiceMessagesConfig.class);
            } else {
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(INSTANCE));
            }
        } catch (IOException e) {
            // A read or write failure leaves INSTANCE unchanged.
            e.printStackTrace();
        }
    }
}
