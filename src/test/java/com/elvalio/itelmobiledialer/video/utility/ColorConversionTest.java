/*
 * Feeds one 12-byte NV21 frame through the static converter three times and checks each output as
 * text. Dimensions and rotation are shared settings that persist between calls. The third argument
 * picks NV12 when false and I420 when true.
 */
package com.elvalio.itelmobiledialer.video.utility;

import static org.junit.Assert.*;

import org.junit.Test;

/** NV21 from the camera to NV12 and I420, upright and turned by 180 degrees. */
public class ColorConversionTest {

    @Test
    public void nv21BecomesNv12OrI420() {
        // The first eight bytes are luma. The chroma follows as two pairs stored V then U, with
        // lowercase marking the first pair.
        byte[] nv21 = { 1, 2, 3, 4, 5, 6, 7, 8, 'v', 'u', 'V', 'U' };
        byte[] out = new byte[12];
        ColorFormatAndRotationHandler.setDimensions(2, 4);
        ColorFormatAndRotationHandler.setRotation(0);
        ColorFormatAndRotationHandler.convert(nv21, out, false);
        assertEquals("12345678uvUV", text(out));
        ColorFormatAndRotationHandler.convert(nv21, out, true);
        assertEquals("12345678uUvV", text(out));
        ColorFormatAndRotationHandler.setRotation(180);
        ColorFormatAndRotationHandler.convert(nv21, out, false);
        // Turning by 180 reverses both the luma bytes and the order of the chroma pairs, and each
        // pair is still written U first.
        assertEquals("87654321UVuv", text(out));
    }

    private static String text(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte c : b)
            s.append(c < 10 ? (char) ('0' + c) : (char) c);
        return s.toString();
    }
}
