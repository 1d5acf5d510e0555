package com.elvalio.itelmobiledialer.video.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The surface the remote video is drawn on.
 */
public final class RenderingSurface {

    private final SurfaceHolder holder;

    public RenderingSurface(SurfaceHolder holder) {
        this.holder = holder;
    }

    Surface getSurface() {
        return holder.getSurface();
    }
}
