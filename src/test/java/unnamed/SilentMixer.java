/*
 * Gives Java Sound one mixer whose every method is answered by invoke, through a dynamic proxy
 * that is both the Mixer and its SourceDataLine. getLine returns the proxy itself, open records
 * the audio format, and write sleeps for the time the bytes would take to play, so a player
 * writing audio is paced as if the sound were output. Any other method gets a fixed default chosen
 * by its return type.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound card for machines without one, so that the MIDI player can open: its one output line
 * takes audio at the rate it would play and drops it.
 */
public class SilentMixer extends MixerProvider implements InvocationHandler {
    private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "drops audio", "1") {
    };
    private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));
    /**
     * The format for each proxy: it starts as 44.1 kHz 16-bit stereo and is replaced by
     * open(AudioFormat).
     */
    private AudioFormat format = LINE.getFormats()[0];

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        // Each call makes a new proxy with its own handler, so each line keeps its own format.
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Mixer.class, SourceDataLine.class}, new SilentMixer());
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class type = method.getReturnType();
        // open without arguments, or with another first argument, keeps the current format and
        // falls through to the defaults below.
        if (name.equals("open") && args != null && args[0] instanceof AudioFormat) {
            format = (AudioFormat) args[0];
        } else if (name.equals("write")) {
            // Bytes divided by frame rate times frame size: 4096 bytes at 44100 Hz with 4-byte
            // frames sleep 4096000 / 176400 = 23 ms.
            Thread.sleep(((Integer) args[2]).intValue() * 1000L / (long) (format.getFrameRate() * format.getFrameSize()));
            return args[2];
        } else if (name.equals("getLine")) {
            // The mixer serves as its own line.
            return self;
        } else if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("getLineInfo")) {
            return LINE;
        } else if (name.equals("getFormat")) {
            return format;
        } else if (name.equals("getSourceLineInfo")) {
            return new Line.Info[]{LINE};
        } else if (name.equals("hashCode")) {
            return new Integer(System.identityHashCode(self));
        } else if (name.equals("equals")) {
            return Boolean.valueOf(self == args[0]);
        }

        if (type == Boolean.TYPE) {
            // Only isLineSupported and isOpen answer true; every other boolean query, such as
            // isActive, reads false.
            return Boolean.valueOf(name.equals("isLineSupported") || name.equals("isOpen"));
        } else if (type == Integer.TYPE) {
            // getMaxLines answers -1, AudioSystem.NOT_SPECIFIED, meaning no limit; every other
            // int, such as the buffer size, reads 4096.
            return new Integer(name.equals("getMaxLines") ? -1 : 4096);
        } else if (type == Long.TYPE) {
            return new Long(0);
        } else if (type == Float.TYPE) {
            return new Float(0);
        } else if (type.isArray()) {
            return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
        }

        // Void methods, and object returns with no case above, get null, so calls such as close or
        // start do nothing.
        return null;
    }
}
