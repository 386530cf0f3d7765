/*
 * Puts the app's two home-screen widgets in a Robolectric widget host and checks the services that
 * fill them. The checks cover which service each provider starts or stops, the years lived or left
 * shown in each mode, the wish line and the logo's route to the main screen. They also check that
 * repeated ticks don't grow the update payload and that a widget fits its minimum size. A custom
 * shadow makes the host act like a launcher, applying updates sent by provider name and partial
 * updates onto the live views. Services are ticked by hand with rising start ids, and their static
 * fields are shared state that tests read or clear.
 */
package com.daldetix.birthday;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cysano.common.ad.adapter.splashad.SplashAdActivity;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.receiver.MyAppWidgetProvider;
import com.daldetix.birthday.receiver.TimerWidgetService;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.widget.AppWidget;
import com.daldetix.birthday.widget.WidgetServiceOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowWidgetHost.class)
public class WidgetsTest {
    /**
     * The trailing .0 makes the product a double: 365*24*3600 is 31,536,000 and fits an int, but
     * multiplying by an int 1000 would overflow at 31,536,000,000.
     */
    private static final double YEAR_MS = 365 * 24 * 3600 * 1000.0;

    /** Like a launcher, applies an update sent by provider name to each of that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Maps the provider to all its widget ids, so the per-id update replaces each of those
            // widgets' views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** Like a launcher, applies a partial update onto what each widget shows. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                // reapply runs the partial update's actions on the view already shown instead of
                // rebuilding it, so anything the partial update leaves out stays as it was.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private Application app;
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadowed manager is kept so tests can create widgets and read the views each one
        // shows.
        host = shadowOf(AppWidgetManager.getInstance(app));
        // The static mode field and the birth and age preferences are reset before every test; a
        // birth on 1990-05-01 with age 80 is why the years-left checks count to 2070-05-01.
        TimerWidgetService.DEATH_or_SHENG = "sheng";
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 00:00:00");
        PreferenceUtil.putString(PreferenceUtil.AGE, "80");
    }

    private static double years(String from, String to) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null end or start stands for the current time, and the span is divided by a 365-day
        // year. From 1990-05-01 to 2070-05-01 that gives about 80.055, since the 20 leap days
        // count in the span but not in the year.
        long end = to == null ? System.currentTimeMillis() : df.parse(to).getTime();
        long start = from == null ? System.currentTimeMillis() : df.parse(from).getTime();
        return (end - start) / YEAR_MS;
    }

    private static double number(View widget, int id) {
        // The text must be a plain number; anything else throws NumberFormatException.
        return Double.parseDouble(((TextView) widget.findViewById(id)).getText().toString());
    }

    /** Taps a view of the widget and lets the broadcast it sends arrive. */
    private static void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        // The click fires the view's pending intent as a broadcast, and idling the main looper
        // delivers it to the provider.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetStartsItsTimerAndDeletingItStopsIt() {
        // Creating the widget runs the provider's update, which must start the timer service;
        // deleting it must stop that service.
        int id = host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider);
        assertEquals(TimerWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(TimerWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shengAndDeathButtonsSwitchYearsLivedAndLeft() throws Exception {
        int id = host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider);
        View widget = host.getViewFor(id);
        assertEquals("你的年龄", text(widget, R.id.yourAge));
        // The service is driven by hand with a fresh start id each time. The value is compared
        // within 1e-6 years, about 31.5 seconds.
        Robolectric.buildService(TimerWidgetService.class).startCommand(0, 1);
        assertEquals(years("1990-05-01 00:00:00", null), number(widget, R.id.age), 1e-6);

        // Tapping only switches the mode; the next service tick rewrites the number as years left
        // until 2070-05-01, swaps the icons and changes the text colour.
        tap(widget, R.id.tv_death);
        Robolectric.buildService(TimerWidgetService.class).startCommand(0, 2);
        assertEquals(years(null, "2070-05-01 00:00:00"), number(widget, R.id.age), 1e-6);
        assertEquals("你剩下的年龄", text(widget, R.id.yourAge));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_death).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.iv_sheng).getVisibility());
        assertEquals(0xffffffff, ((TextView) widget.findViewById(R.id.age)).getCurrentTextColor());

        // Switching back must restore the lived years, the label and the other text colour.
        tap(widget, R.id.tv_sheng);
        Robolectric.buildService(TimerWidgetService.class).startCommand(0, 3);
        assertEquals(years("1990-05-01 00:00:00", null), number(widget, R.id.age), 1e-6);
        assertEquals("你的年龄", text(widget, R.id.yourAge));
        assertEquals(View.GONE, widget.findViewById(R.id.iv_death).getVisibility());
        assertEquals(0xff292a33, ((TextView) widget.findViewById(R.id.age)).getCurrentTextColor());
    }

    @Test
    public void tappedModeStaysThroughTheTimersTicks() throws Exception {
        int id = host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider);
        // A launcher builds the widget again (when the phone turns, say) from the last full
        // update alone; here every full update does so.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // Once views are rebuilt on every full update, the mode chosen by a tap must be carried in
        // the service's full update. The view is fetched again after each tick because the old one
        // has been replaced.
        tap(host.getViewFor(id), R.id.tv_death);
        Robolectric.buildService(TimerWidgetService.class).startCommand(0, 1);
        View widget = host.getViewFor(id);
        assertEquals(years(null, "2070-05-01 00:00:00"), number(widget, R.id.age), 1e-6);
        assertEquals("你剩下的年龄", text(widget, R.id.yourAge));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_death).getVisibility());
        // With no wishes stored, the wish line shows the placeholder text.
        assertEquals("暂无未完成心愿", text(widget, R.id.wish));

        tap(widget, R.id.tv_sheng);
        Robolectric.buildService(TimerWidgetService.class).startCommand(0, 2);
        assertEquals("你的年龄", text(host.getViewFor(id), R.id.yourAge));
        assertEquals(years("1990-05-01 00:00:00", null), number(host.getViewFor(id), R.id.age), 1e-6);
    }

    /** Like the system after it killed the process: the services start again, the providers don't run. */
    @Test
    public void widgetServicesRestartedAloneShowTheYearsAndStopTheirTimersWhenDestroyed() throws Exception {
        View timerWidget = host.getViewFor(host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider));
        View widgetOne = host.getViewFor(host.createWidget(AppWidget.class, R.layout.app_widget));
        // Nulling the services' static fields imitates a fresh process where no provider has
        // filled them, so each service must obtain its own widget handles.
        TimerWidgetService.context = null;
        TimerWidgetService.appWidgetManager = null;
        TimerWidgetService.remoteViews = null;
        WidgetServiceOne.context = null;
        WidgetServiceOne.appWidgetManager = null;
        WidgetServiceOne.remoteViews = null;

        Set<Thread> before = TestScreens.timers();
        // create is called explicitly so that destroy later runs on the same instance; the Timer
        // threads it started must then end within a second.
        ServiceController<TimerWidgetService> timer = Robolectric.buildService(TimerWidgetService.class).create().startCommand(0, 1);
        ServiceController<WidgetServiceOne> one = Robolectric.buildService(WidgetServiceOne.class).create().startCommand(0, 1);
        assertEquals(years("1990-05-01 00:00:00", null), number(timerWidget, R.id.age), 1e-6);
        // The second widget shows years left, not years lived.
        assertEquals(years(null, "2070-05-01 00:00:00"), number(widgetOne, R.id.age111), 1e-6);
        timer.destroy();
        one.destroy();
        assertTrue(TestScreens.timersEnd(before));
    }

    private static int size(RemoteViews views) {
        // Writing the views to a parcel measures their serialized size, and the parcel is recycled
        // afterwards.
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void widgetServicesSendNoMoreWithEachTick() {
        host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider);
        host.createWidget(AppWidget.class, R.layout.app_widget);
        ServiceController<TimerWidgetService> timer = Robolectric.buildService(TimerWidgetService.class).startCommand(0, 1);
        ServiceController<WidgetServiceOne> one = Robolectric.buildService(WidgetServiceOne.class).startCommand(0, 1);
        // Sizes after the first tick are the baseline. Three more ticks must leave them unchanged,
        // so the services don't keep piling actions onto one RemoteViews.
        int timerSize = size(TimerWidgetService.remoteViews);
        int oneSize = size(WidgetServiceOne.remoteViews);
        for (int i = 2; i <= 4; i++) {
            timer.startCommand(0, i);
            one.startCommand(0, i);
        }
        assertEquals(timerSize, size(TimerWidgetService.remoteViews));
        assertEquals(oneSize, size(WidgetServiceOne.remoteViews));
    }

    @Test
    public void wishLineShowsFirstUnfinishedWishOrPlaceholder() {
        View widget = host.getViewFor(host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider));
        tap(widget, R.id.tv_sheng);
        assertEquals("暂无未完成心愿", text(widget, R.id.wish));

        // The first wish has true as its fourth argument and is skipped; the earliest of the other
        // two, 去西藏, is expected on the line.
        MyApplication.daoSession.getWishDao().insert(new Wish(null, "学游泳", "10", true, "2026-01-01", "2026-01-05", "1", "我", "1"));
        MyApplication.daoSession.getWishDao().insert(new Wish(null, "去西藏", "30", false, "2026-01-02", null, "2", "我", "1"));
        MyApplication.daoSession.getWishDao().insert(new Wish(null, "看极光", "30", false, "2026-01-03", null, "3", "我", "1"));
        // A mode tap refreshes the wish line, so it is what brings the new rows onto the widget.
        tap(widget, R.id.tv_death);
        assertEquals("去西藏", text(widget, R.id.wish));
    }

    @Test
    public void appWidgetStartsItsServiceWhichWritesYearsLeft() throws Exception {
        View widget = host.getViewFor(host.createWidget(AppWidget.class, R.layout.app_widget));
        // This provider starts a different service, which writes years left to its own age field.
        assertEquals(WidgetServiceOne.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(WidgetServiceOne.class).startCommand(0, 1);
        assertEquals(years(null, "2070-05-01 00:00:00"), number(widget, R.id.age111), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appWidgetAtTheManifestsMinimumSizeShowsItsWholeNumber() throws Exception {
        View widget = host.getViewFor(host.createWidget(AppWidget.class, R.layout.app_widget));
        Robolectric.buildService(WidgetServiceOne.class).startCommand(0, 1);
        // Like a launcher, the smallest size comes from the receiver's provider meta-data.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, AppWidget.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips ahead to the first start tag, the provider element, whose attributes carry the
        // minimum size.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // minWidth and minHeight are resolved to pixels for the test's density, and a missing one
        // becomes 0.
        TypedArray min = app.getResources().obtainAttributes(xml, new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
        int w = min.getDimensionPixelSize(0, 0), h = min.getDimensionPixelSize(1, 0);
        widget.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, w, h);
        TextView age = widget.findViewById(R.id.age111);
        // The number fits when its text layout is no taller than the view at that exact size;
        // native graphics mode gives real text metrics.
        assertTrue(age.getLayout().getHeight() <= age.getHeight());
    }

    @Test
    public void logoOpensTheMainScreenThroughTheSplash() {
        View widget = host.getViewFor(host.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget_provider));
        widget.findViewById(R.id.img_logo).performClick();
        // The logo's click must start the splash screen.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher entry is resolved from the manifest, so the check doesn't hard-code the
        // main screen's class; the splash must hand over to exactly that activity.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class, splash).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher.activityInfo.name, main.getComponent().getClassName());
    }
}
