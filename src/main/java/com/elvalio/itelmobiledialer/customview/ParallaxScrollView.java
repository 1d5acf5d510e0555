package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose parallax view (the contact photo) moves at half the speed of the rest.
 */
public class ParallaxScrollView extends ScrollView {

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxView(View view) {
        parallaxView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null)
            parallaxView.setTranslationY(t / 2f);
    }

    private View parallaxView;
}
