// Stand-in sound device for Java Sound (there is no sound card here): a mixer whose Clip keeps the PCM it
// was opened with and runs for the clip's real length by the wall clock.
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {
    /** The PCM of the clip opened last, so the program and the tests can tell what was played. */
    public static volatile byte[] lastPlayed;
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in speakers", "standin", "Keeps what it plays", "1") {};

    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
    /**
     * Any Mixer.Info gives a new mixer here, where the MixerProvider contract throws
     * IllegalArgumentException for an info it does not supply.
     */
    @Override public Mixer getMixer(Mixer.Info info) { return line(Mixer.class, new MixerLine()); }

    private static <T> T line(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(SoundDevice.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** Answers what the proxy's own methods do not: the default value of the return type. */
    private static Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "stand-in " + method.getDeclaringClass().getSimpleName();
            default: return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                    ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
        }
    }

    private static class MixerLine implements InvocationHandler {
        @Override public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getMixerInfo": return INFO;
                case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == Clip.class;
                case "getLine": return line(Clip.class, new ClipLine((Line.Info) args[0]));
                default: return answer(proxy, method, args);
            }
        }
    }

    private static class ClipLine implements InvocationHandler {
        private final Line.Info info;
        private boolean open, running;
        private long lengthMicros, positionMicros, startedNanos;

        ClipLine(Line.Info info) { this.info = info; }

        private long position() {
            long position = running ? positionMicros + (System.nanoTime() - startedNanos) / 1000 : positionMicros;
            // Reaching the end only clears running, while a real Clip also sends a STOP LineEvent,
            // and line listeners are not kept here.
            if (position >= lengthMicros) { running = false; return positionMicros = lengthMicros; }
            return position;
        }

        @Override public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "open":
                    AudioFormat format = (AudioFormat) args[0];
                    byte[] data = new byte[(int) args[3]];
                    System.arraycopy(args[1], (int) args[2], data, 0, data.length);
                    lastPlayed = data;
                    lengthMicros = (long) (data.length / format.getFrameSize() / (double) format.getFrameRate() * 1_000_000);
                    positionMicros = 0;
                    open = true;
                    return null;
                case "start": if (open && !running) { running = true; startedNanos = System.nanoTime(); } return null;
                case "stop": positionMicros = position(); running = false; return null;
                case "close": running = open = false; return null;
                case "isOpen": return open;
                case "isRunning": case "isActive": position(); return running;
                case "getMicrosecondPosition": return position();
                case "getMicrosecondLength": return lengthMicros;
                case "getLineInfo": return info;
                // Other Clip methods, such as loop, drain or setFramePosition, do nothing here and
                // return zero, false or null.
                default: return answer(proxy, method, args);
            }
        }
    }
}
