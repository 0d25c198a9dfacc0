// Stand-in for the Plasmo Voice API's addon lifecycle.
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();

    default void onAddonShutdown() {}
}
