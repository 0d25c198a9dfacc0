// Stand-in for the Plasmo Voice event fired for each captured microphone frame.
package su.plo.voice.api.client.event.audio.capture;

public class AudioCaptureProcessedEvent {
    private final short[] rawSamples;

    public AudioCaptureProcessedEvent(short[] rawSamples) {
        this.rawSamples = rawSamples;
    }

    public short[] getRawSamples() {
        return rawSamples;
    }
}
