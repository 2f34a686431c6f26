/*
 * Robolectric shadows that a test installs with @Config. They give the Equalizer and Visualizer
 * classes enough device data for the equalizer screen to build. FullEqualizer answers the
 * parameter queries that Equalizer reads: band count, level range, each band's centre frequency,
 * and the preset count and names. When a preset is chosen, it first writes that preset's five band
 * levels through the parent shadow and then records the preset itself. FullVisualizer supplies
 * fixed capture size and rate limits.
 */
package song.hit.music;

import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * A fuller audio device than the host's stock one, for the equalizer screen's tests.
 */
public class DeviceShadows {

    /** Five bands of -15 to +15 dB and two presets, whose levels usePreset applies. */
    @Implements(Equalizer.class)
    public static class FullEqualizer extends ShadowEqualizer {
        /**
         * Index 0 and 1 are the preset numbers that setting the current preset passes in.
         */
        static final String[] PRESETS = { "Normal", "Rock" };
        /**
         * Levels in millibels, one row per preset. Rock's 500 is +5 dB on the lowest band.
         */
        static final short[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { 500, 300, -100, 300, 500 } };
        /**
         * Centre frequencies in millihertz, as Equalizer reports them: 60000 is 60 Hz and 14000000
         * is 14 kHz.
         */
        static final int[] FREQUENCIES = { 60000, 230000, 910000, 3600000, 14000000 };

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Duplicating leaves the caller's buffer position alone. Native order matches how the
            // platform packs parameters.
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            // The first int is the parameter id. Band and preset queries carry an index as the
            // second int, and shorter keys get index 0.
            int argument = key.limit() >= 8 ? key.getInt(4) : 0;
            ByteBuffer value = buffer(32);
            switch (key.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    value.putShort((short) FREQUENCIES.length);
                    break;
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Minimum then maximum, -1500 to 1500 mB, which is -15 to +15 dB.
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                    value.putShort((short) 0);
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    // The argument is the band index, so an index past the fifth band throws.
                    value.putInt(FREQUENCIES[argument]);
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    value.putShort((short) PRESETS.length);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The name goes out as Latin-1 bytes followed by a terminating zero byte.
                    value.put(PRESETS[argument].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                    break;
                default:
                    return super.getDefaultParameter(parameter);
            }
            // Flipping sets the limit to the bytes written and rewinds the position to 0 for the
            // reader.
            value.flip();
            return Optional.of(value);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // A 4-byte key holding the current-preset id means a preset is being chosen.
            if (psize == 4 && buffer(param).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                // The value's first short is the preset index. For example, 1 picks Rock's levels
                // 500, 300, -100, 300, 500.
                short[] levels = PRESET_LEVELS[buffer(value).getShort(0)];
                for (int band = 0; band < levels.length; band++) {
                    // Each band is written as an 8-byte key (band-level id, then band index) with
                    // a 2-byte level.
                    super.native_setParameter(8, buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
                            2, buffer(2).putShort(levels[band]).array());
                }
            }
            // The preset call itself still reaches the parent, which records the current preset
            // after the bands.
            return super.native_setParameter(psize, param, vsize, value);
        }

        private static ByteBuffer buffer(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        }

        private static ByteBuffer buffer(byte[] bytes) {
            return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
        }
    }

    /** The capture limits that the stock host leaves out. */
    @Implements(Visualizer.class)
    public static class FullVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture sizes: 128 and 1024.
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // In millihertz, as Visualizer reports it: at most 20 captures per second.
            return 20000;
        }
    }
}
