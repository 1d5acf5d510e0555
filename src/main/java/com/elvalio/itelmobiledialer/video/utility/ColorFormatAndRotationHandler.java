package com.elvalio.itelmobiledialer.video.utility;

/**
 * Turns the camera's NV21 frames into an encoder's input: NV12 (semi-planar, U before V) or I420
 * (planar), turned by 180 degrees when the camera is upside down to the screen.
 */
public final class ColorFormatAndRotationHandler {

    private static int width;
    private static int height;
    private static int rotation;

    private ColorFormatAndRotationHandler() {
    }

    /** The frames' size, height first: 320x240 is passed as 240, 320. */
    public static void setDimensions(int height, int width) {
        ColorFormatAndRotationHandler.height = height;
        ColorFormatAndRotationHandler.width = width;
    }

    /** 0 or 180. */
    public static void setRotation(int degrees) {
        rotation = degrees;
    }

    public static void convert(byte[] nv21, byte[] out, boolean planar) {
        int size = width * height;
        int quarter = size / 4;
        boolean turn = rotation == 180;
        for (int i = 0; i < size; i++)
            out[i] = nv21[turn ? size - 1 - i : i];
        for (int i = 0; i < quarter; i++) {
            int from = size + 2 * (turn ? quarter - 1 - i : i);
            if (planar) {
                out[size + i] = nv21[from + 1];
                out[size + quarter + i] = nv21[from];
            } else {
                out[size + 2 * i] = nv21[from + 1];
                out[size + 2 * i + 1] = nv21[from];
            }
        }
    }
}
