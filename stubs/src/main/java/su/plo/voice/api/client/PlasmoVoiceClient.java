// Stand-in for the Plasmo Voice client API.
package su.plo.voice.api.client;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.event.EventBus;

public interface PlasmoVoiceClient {
    static AddonsLoader getAddonsLoader() {
        return AddonsLoader.INSTANCE;
    }

    EventBus getEventBus();
}
