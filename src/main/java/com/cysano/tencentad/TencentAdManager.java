/*
 * Loads ads from the bundled ads SDK and shows them, picking the ad kind from the integer type in
 * the request bean: 8 is a splash ad, 9 is a refreshing banner added to the bean's container, and
 * 2 to 4 are native express ads, while the other types show nothing. Each ad's SDK callbacks go to
 * the bean's listener with that numeric type as the argument, so one listener can tell the ad
 * kinds apart. Fields keep the latest banner and native view so that destoryAd can release them. A
 * newly loaded native view destroys the one before it, so at most one is live per manager.
 */
package com.cysano.tencentad;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysano.adadapter.a.f;
import com.cysano.adadapter.a_2;
import com.cysano.adadapter.b_2;
import com.cysano.adadapter.c_2;
import com.cysano.adadapter.d;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdManager implements d {
    private static final String TAG = TencentAdManager.class.getName();
    private Object interstitialAD;
    private SplashAD splashAD;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private BannerView bannerAD;
    private boolean isInterstialReady = false;
    private ViewGroup mContainer;
    /**
     * Set on a splash click and never reset in this class, so once any splash ad has been clicked,
     * every later splash onNoAD skips the b_2.a hand-off for the life of this manager.
     */
    private boolean isClickAdBack = false;  //点击广告页面跳回

    private int adWidth;
    private int adHeight;
    private int retryDelayForFailed;


    @Override
    public void initAdSdk(Application mContext, String appId, boolean configTestMode) {

    }

    /**
     * A null bean returns at once, and any exception thrown while the ad is built is caught and
     * ignored, so the caller gets no direct error; results reach the listener only through SDK
     * callbacks.
     */
    @Override
    public void showAd(a_2 adBean) {
        try {
            if (adBean == null) {
                return;
            }
            // The listener, activity and nextCls are captured by the anonymous callbacks. A
            // pending native ad is attached to its own adBean's container, not to mContainer,
            // which each later showAd call changes.
            Activity mActivity = adBean.l();
            int adType = adBean.c();
            b_2 listener = adBean.o();
            Class nextCls = adBean.b();
            String appId = adBean.a();
            // Overwritten on every call, so this field always holds the latest request's
            // container; cases 8 and 9 read the same value again.
            mContainer = adBean.m();
            switch (adType) {
                case 1:
                    break;
                case 2:
                    getNativeExpressAD(adBean, 2);
                    break;
                case 3:
                    getNativeExpressAD(adBean, 3);
                    break;
                case 4:
                    getNativeExpressAD(adBean, 4);
                    break;
                case 5:
                    String smartPosId = adBean.j();
                    interstitialAD = new Object();

                    break;
                // Types 6 and 7 only call a getter on the bean and create no ad.
                case 6:
                    adBean.i();
                    break;
                case 7:
                    adBean.k();
                    break;
                case 8:
                    mContainer = adBean.m();
                    String splachPosId = adBean.h();
                    // The splash ad shows inside the bean's container, and each of its events
                    // passes 8 to the listener.
                    splashAD = new SplashAD(mActivity, mContainer, appId, splachPosId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            listener.d(8);
                            Log.d(TAG, "onAdDismissed");
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            listener.b_(8);
                            Log.d(TAG, "onNoAD");
                            // The hand-off to nextCls happens only while no splash click has been
                            // seen in this manager.
                            if (!isClickAdBack) {
                                com.cysano.adadapter.a.b_2.a(mActivity, nextCls);
                            }
                        }

                        @Override
                        public void onADPresent() {
                            Log.d(TAG, "onADPresent");
                            listener.f(8);
                        }

                        @Override
                        public void onADClicked() {
                            listener.e(8);
                            Log.d(TAG, "onADClicked");
                            isClickAdBack = true;
                        }

                        @Override
                        public void onADTick(long l) {
                            Log.d(TAG, "onADTick");
                        }

                        @Override
                        public void onADExposure() {
                            Log.d(TAG, "onADExposure");
                            listener.a_(8);
                        }

                    }, 0);
                    break;
                case 9:
                    mContainer = adBean.m();
                    String bannerPosId = adBean.d();
                    bannerAD = new BannerView(mActivity, com.qq.e.ads.banner.ADSize.BANNER, appId, bannerPosId);
                    // Because the close button is shown, a user close arrives as onADClosed and is
                    // passed on as listener.c(9).
                    bannerAD.setRefresh(120);
                    bannerAD.setShowClose(true);
                    bannerAD.setADListener(new BannerADListener() {
                        @Override
                        public void onADReceiv() {
                            listener.a_(9);
                            // Both receipt and exposure clear the shared static flag c_2.a, so
                            // either event resets it for other code that reads it.
                            c_2.a = false;
                        }

                        @Override
                        public void onADExposure() {
                            listener.f(9);
                            c_2.a = false;
                        }

                        @Override
                        public void onADClosed() {
                            listener.c(9);
                        }

                        @Override
                        public void onADClicked() {
                            listener.e(9);
                        }

                        @Override
                        public void onADLeftApplication() {
                            listener.d(9);
                        }

                        @Override
                        public void onADOpenOverlay() {
                        }

                        @Override
                        public void onADCloseOverlay() {
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            listener.b_(9);
                        }
                    });
                    // The banner is added to the container before it loads, so it stays in the
                    // layout even if onNoAD follows.
                    mContainer.addView(bannerAD);
                    bannerAD.loadAD();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void disPlayInterstitialAd() {

    }

    /**
     * Releases the current banner and native view. The splash ad and the native loader are not
     * touched here.
     */
    @Override
    public void destoryAd() {
        if (bannerAD != null) {
            bannerAD.destroy();
        }
        if (interstitialAD != null) {
            interstitialAD = null;
        }

        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    /**
     * Builds a loader for a single native express ad, 320 wide. Every callback passes the caller's
     * type (2, 3 or 4) to the listener, so one method serves all three native slots.
     */
    public void getNativeExpressAD(final a_2 adBean, final int type) {
        final Activity mActivity = adBean.l();
        mContainer = adBean.m();
        String posId = adBean.g();
        final b_2 listener = adBean.o();
        // 高度为 -2 时自适应
        nativeExpressAD = new NativeExpressAD(mActivity, new ADSize(320, -2), adBean.a(), posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                listener.b_(type);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                if (adList.size() > 0) {
                    Log.d(TAG, "onADLoaded");
                    // Destroying the previous view before replacing it keeps only one native view
                    // alive, because this field is shared across requests.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = adList.get(0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    f.a(adBean.m(), nativeExpressADView, params);
                    // Rendering starts after the view is attached. A render failure is reported
                    // through b_, and a render success reports nothing.
                    nativeExpressADView.render();
                }
                // This also runs when the list is empty, so a_ can fire even though no view was
                // attached.
                listener.a_(type);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // Render failure uses the same b_ call as onNoAD, so the listener cannot tell the
                // two failures apart by type.
                listener.b_(type);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }


            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                listener.f(type);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                listener.e(type);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nativeExpressAD.loadAD(1);  //加载广告个数
    }
}
