package com.elvalio.itelmobiledialer.customview;

import android.view.View;

/**
 * A tap on the drawer's handle opens it when closed and closes it when open.
 */
final class HandleClickListener implements View.OnClickListener {

    HandleClickListener(MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public final void onClick(View v) {
        if (drawer.isOpened())
            drawer.close();
        else
            drawer.open();
    }

    final MultiDirectionSlidingDrawer drawer;
}
