/*
 * Plasmo Voice server addon descriptor loaded by PlasmoVoiceMessages at startup; it declares the
 * addon id, gets the PlasmoVoiceServer through @InjectPlasmoVoice, and has empty initialize and
 * shutdown hooks.
 */
package org.dralalix.plasmovoice_messages;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.server.PlasmoVoiceServer;

@Addon(id = "pv_addon_messages", name = "PlasmoVoice Messages", version = "1.0.0", authors = "ExampleAuthor")
public class VoiceMessagesAddon implements AddonInitializer {

    @InjectPlasmoVoice
    private PlasmoVoiceServer voiceServer;

    @Override
    public void onAddonInitialize() {
    }

    @Override
    public void onAddonShutdown() {
    }
}
