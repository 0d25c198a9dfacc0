/*
 * Client-side Plasmo Voice addon loaded by PlasmoVoiceMessagesClient. On initialization it
 * publishes the injected client through the static voiceClient field. It also subscribes its
 * VoiceRecordManager instance, so onAudioCaptured receives processed microphone frames.
 */
package org.dralalix.plasmovoice_messages.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;

@Addon(id = "pv_messages_client", scope = AddonLoaderScope.CLIENT, name = "PlasmoVoice Messages Client", version = "1.0.0", authors = "ExampleAuthor")
@Environment(EnvType.CLIENT)
public class VoiceMessagesClientAddon implements AddonInitializer {

    @InjectPlasmoVoice
    private PlasmoVoiceClient injectedClient;

    public static PlasmoVoiceClient voiceClient;

    private final VoiceRecordManager recordManager = new VoiceRecordManager();

    @Override
    public void onAddonInitialize() {
        // Copied into a static field for static access; if injection left it null, no listener is
        // registered and recording captures nothing.
        voiceClient = injectedClient;

        // Rejestrujemy nasłuch przechwytywania dźwięku
        if (voiceClient != null) {
            voiceClient.getEventBus().register(this, recordManager);

        }
    }}
