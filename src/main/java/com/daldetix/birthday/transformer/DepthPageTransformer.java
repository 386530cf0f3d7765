/*
 * Scales each ViewPager page by its distance from the centre, so the centred page is drawn largest
 * and its neighbours shrink.
 */
package com.daldetix.birthday.transformer;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer{
    public static final float MIN_SCALE = 0.6f ;
    public static final float MAX_SCALE = 1.2f ;

    @Override
    public void transformPage(View page, float position) {
        //将 position 限制在 [-1, 1]
        if (position<-1){
            position =-1 ;
        }else if (position>1) {
            position = 1;
        }
        // Scale falls linearly with |position|: 0 gives 1.2, ±1 gives 0.6, and 0.5 gives 0.6 + 0.6
        // × 0.5 = 0.9.
        float scale = MIN_SCALE+(MAX_SCALE-MIN_SCALE)*(1-Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            page.getParent().requestLayout() ;
        }

    }
}
