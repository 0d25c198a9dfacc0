// Stand-in for the Plasmo Voice server API.
package su.plo.voice.api.server;

import su.plo.voice.api.addon.AddonsLoader;

public interface PlasmoVoiceServer {
    static AddonsLoader getAddonsLoader() {
        return AddonsLoader.INSTANCE;
    }
}
