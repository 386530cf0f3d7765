/*
 * Shows house ads built from bundled drawables and from URLs carried by the request bean: bean
 * type 2 gives a large native image, 4 a double-column native and 6 a full-screen float, and other
 * types are ignored. toShowTuiaAd inflates the matching layout into the bean's container and picks
 * a random bundled image. It then loads an image from a URL derived from the bean. A click opens
 * BaseWebViewActivity on the content URL, and a close hides the container. The listener always
 * gets the bean's own type, not the internal layout type.
 */
package com.cysano.tuiaadscommon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;
import com.cysano.adadapter.BaseWebViewActivity;
import com.cysano.adadapter.a_2;
import com.cysano.adadapter.b_2;
import com.cysano.adadapter.d;
import com.cysano.adadapter.g;

import java.util.Random;

public class TuiAAdsManager implements d {

    //全屏插屏（直接跳转）
    //声明引用类型的资源数组
    private int[] adFloatImage = {
            R.drawable.tuia1, R.drawable.tuia2, R.drawable.tuia3};

    //原生大图
    //声明引用类型的资源数组
    private int[] adNativeSImage = {
            R.drawable.tuianative1, R.drawable.tuianative2, R.drawable.tuianative3, R.drawable.tuianative4, R.drawable.tuianative5};


    //原生双列
    //声明引用类型的资源数组
    private int[] adNativeLImage = {
            R.drawable.nativelimage1, R.drawable.nativelimage2, R.drawable.nativelimage3, R.drawable.nativelimage4, R.drawable.nativelimage5};

    @Override
    public void initAdSdk(Application mContext, String appId, boolean configTestMode) {

    }

    @Override
    public void showAd(a_2 adBean) {
        // Bean types map to internal layout types 2→2, 4→3 and 6→1.
        switch (adBean.c()) {
            case 1:
                break;
            case 2:
                //原生大图（小图）
                toShowTuiaAd(adBean, 2);
                break;
            case 3:
                break;
            case 4:
                //原生双列
                toShowTuiaAd(adBean, 3);
                break;
            case 5:
                break;
            case 6:
                //全屏插屏（直接跳转）
                toShowTuiaAd(adBean, 1);
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
        }
    }

    @Override
    public void disPlayInterstitialAd() {

    }

    @Override
    public void destoryAd() {

    }

    /**
     * The type must be 1, 2 or 3; any other value leaves ad_layout null and the findViewById calls
     * throw. The URL strings from the bean are joined with concat, so they must not be null.
     */
    private void toShowTuiaAd(final a_2 adBean, int type) {
        final ViewGroup container = adBean.m();
        final Context context = adBean.l();
        final b_2 listener = adBean.o();
        LayoutInflater inflater = null;
        ViewGroup ad_layout = null;
        final g tuiaAdEntity = adBean.p();
        final String appId = adBean.w();

        String randomContentUrl = "";
        String imageUrl = "";
        int adImageRes = 0;
        switch (type) {
            case 1:
                randomContentUrl = adBean.r();
                imageUrl = adBean.q();
                inflater = LayoutInflater.from(context);
                // With a non-null root, inflate attaches the layout to the container and returns
                // the container itself. The lookups below therefore search the whole container.
                ad_layout = (ViewGroup) inflater.inflate(R.layout.float_ad_view_layout, container);
                // nextInt(3) yields 0 to 2, one index for each of the three float drawables, so
                // the bound must change whenever that array's length changes.
                int x1 = new Random().nextInt(3);
                adImageRes = adFloatImage[x1];
                break;
            case 2:
                randomContentUrl = adBean.t();
                imageUrl = adBean.s();
                inflater = LayoutInflater.from(context);
                ad_layout = (ViewGroup) inflater.inflate(R.layout.natives_ad_view_layout, container);
                // Likewise nextInt(5) matches the five entries of each native drawable array.
                int x2 = new Random().nextInt(5);
                adImageRes = adNativeSImage[x2];
                break;
            case 3:
                randomContentUrl = adBean.v();
                imageUrl = adBean.u();
                inflater = LayoutInflater.from(context);
                ad_layout = (ViewGroup) inflater.inflate(R.layout.nativel_ad_view_layout, container);
                int x3 = new Random().nextInt(5);
                adImageRes = adNativeLImage[x3];
                break;
        }
        ImageView adicon, adclose;
        ImageView adsign;
        final FrameLayout imagelayout;
        adicon = ad_layout.findViewById(R.id.iv_ad);
        adclose = ad_layout.findViewById(R.id.iv_close);
        adsign = ad_layout.findViewById(R.id.iv_signad);
        imagelayout = ad_layout.findViewById(R.id.fl_ad);
        // The image frame stays hidden until the image request finishes; both the success and the
        // failure callback make it visible again.
        imagelayout.setVisibility(View.GONE);

        // The image actually requested is imageUrl with the suffix from b_2.a(context,
        // tuiaAdEntity, appId) appended, while the log line prints only imageUrl.
        String dimens = imageUrl.concat(com.cysano.adadapter.a.b_2.a(context, tuiaAdEntity, appId));
        String deviceId = com.cysano.adadapter.a.b_2.f(context);
        final String tuiaContentUrl;
        // For example, randomContentUrl "?id=5" with deviceId "abc" gives "?id=5&device_id=abc"; a
        // null or empty deviceId leaves the URL unchanged.
        if (!TextUtils.isEmpty(deviceId)) {
            tuiaContentUrl = randomContentUrl.concat("&device_id=").concat(deviceId);
        } else {
            tuiaContentUrl = randomContentUrl;
        }

        Log.i("http", imageUrl);
        e_2.b(context).a(dimens).a(new com.bumptech.glide.g.d<String, com.bumptech.glide.d.d.b.b_2>() {
            @Override
            public boolean onException(Exception e, String model, j<com.bumptech.glide.d.d.b.b_2> target, boolean isFirstResource) {
                // A failed load still reports through b_ and still shows the frame, so the close
                // and click targets remain usable.
                listener.b_(adBean.c());
                if (imagelayout != null) {
                    imagelayout.setVisibility(View.VISIBLE);
                }

                Log.i("http", "onException" + e);
                // Returning false leaves the image library's default handling of the target in
                // place.
                return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.d.d.b.b_2 resource, String model, j<com.bumptech.glide.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                listener.f(adBean.c());

                if (imagelayout != null) {
                    imagelayout.setVisibility(View.VISIBLE);
                }
                Log.i("http", "onResourceReady");
                return false;
            }
        }).b(adImageRes).a(adicon);

        adicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click through e before opening the web page with the content URL, a
                // fixed title and sign 2.
                listener.e(adBean.c());
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("webUrl", tuiaContentUrl);
                intent.putExtra("title", "领取福利");
                intent.putExtra("sign", 2);
                context.startActivity(intent);
            }
        });
        adclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.c(adBean.c());
                // This hides the whole container, not only the ad layout, because the layout was
                // inflated directly into it.
                container.setVisibility(View.GONE);
            }
        });
    }
}
