package com.elvalio.itelmobiledialer.video.encoding;

/**
 * The last H.264 sequence and picture parameter sets (NAL units without start code) an encoder gave.
 */
public final class H264ParameterSets {

    byte[] sps;
    byte[] pps;
}
