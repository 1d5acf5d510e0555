package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * A drawer of two children: the handle (id handle) and the content. Closed, only the handle shows;
 * a tap on it opens or closes the drawer. The content shows on the side of the handle it stands on
 * in the layout, so the order of the two children sets the direction.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    private View content;
    private boolean opened;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View handle = findViewById(R.id.handle);
        handle.setOnClickListener(new HandleClickListener(this));
        content = getChildAt(getChildAt(0) == handle ? 1 : 0);
        content.setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        content.setVisibility(VISIBLE);
        opened = true;
        if (openListener != null)
            openListener.onDrawerOpened();
    }

    public void close() {
        content.setVisibility(GONE);
        opened = false;
        if (closeListener != null)
            closeListener.onDrawerClosed();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }
}
