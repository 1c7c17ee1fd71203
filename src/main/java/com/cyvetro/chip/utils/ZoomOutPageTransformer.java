package com.cyvetro.chip.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer  implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Pages more than one page width away are hidden.
        if (position < -1){
            view.setAlpha(0);
        }else if (position <= 1) {
            // modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 6;
            float horzMargin = pageWidth * (1 - scaleFactor) / 6;
            if (position < 0) {
                // With width 600, height 900 and scale 0.7, horzMargin is 30 and vertMargin is 45,
                // so the shift is 22.5.
                view.setTranslationX(horzMargin - vertMargin / 6);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 6);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
