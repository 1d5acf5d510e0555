package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 made in software, for devices whose own encoder fails, sent as RFC 6184 RTP (payload type
 * 96). FFmpeg's native library is not at hand; jcodec's Java H.264 encoder does the work.
 */
public final class FFmpegEncoder extends Encoder {

    private final H264Encoder h264 = H264Encoder.createH264Encoder();
    private final Picture picture;
    private final ByteBuffer output;

    public FFmpegEncoder(int width, int height, Context context) {
        super(width, height, 96);
        picture = Picture.create(width, height, ColorSpace.YUV420J);
        output = ByteBuffer.allocate(h264.estimateBufferSize(picture));
    }

    /** jcodec keeps each sample less 128. */
    @Override
    void encode(byte[] frame, long timeUs) throws IOException {
        ColorFormatAndRotationHandler.convert(frame, input, true);
        int offset = 0;
        for (int plane = 0; plane < 3; plane++) {
            byte[] data = picture.getPlaneData(plane);
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) ((input[offset++] & 0xFF) - 128);
        }
        output.clear();
        ByteBuffer encoded = h264.encodeFrame(picture, output).getData();
        byte[] data = new byte[encoded.remaining()];
        encoded.get(data);
        sendFrame(data, data.length, timeUs);
    }

    @Override
    void sendFrame(byte[] data, int length, long timeUs) throws IOException {
        sendH264(data, length, timeUs);
    }
}
