// Stand-in for the Plasmo Voice API's addon scope.
package su.plo.voice.api.addon;

public enum AddonLoaderScope { ANY, SERVER, CLIENT }
