// Stand-in for the Plasmo Voice addons loader: fills each @InjectPlasmoVoice field with the voice server
// or client of its type, then initializes the addon.
package su.plo.voice.api.addon;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.server.PlasmoVoiceServer;

public final class AddonsLoader {
    public static final AddonsLoader INSTANCE = new AddonsLoader();
    /** Host: the addons loaded so far. */
    public final List<Object> addons = new CopyOnWriteArrayList<>();
    public final PlasmoVoiceServer server = new PlasmoVoiceServer() {};
    public final PlasmoVoiceClient client = new PlasmoVoiceClient() {
        private final EventBus eventBus = new EventBus();

        @Override
        public EventBus getEventBus() {
            return eventBus;
        }
    };

    public void load(Object addon) {
        try {
            for (Field field : addon.getClass().getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectPlasmoVoice.class)) continue;
                field.setAccessible(true);
                field.set(addon, field.getType().isInstance(server) ? server : client);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        addons.add(addon);
        if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
    }
}
