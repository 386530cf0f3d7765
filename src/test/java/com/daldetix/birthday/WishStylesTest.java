/*
 * Runs the wish detail screens of styles 5 to 9 and the nine lock-screen wish screens under
 * Robolectric, using a wish and three KR rows written through the DAO in setUp. Each test starts a
 * screen the way the app does, with the wish as JSON or with its id in the "userid" preference. It
 * then drives the screen through its menu dialog, clicks or touch swipes, and checks the result in
 * three places: the views, the database, and the "switch" shared preferences. menu, text and krs
 * carry the shared steps, and swipe feeds a hand-built touch sequence to the lock screen's slider.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysano.common.util.PreferencesUtil;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.ui.AddXinYuanActivity;
import com.daldetix.birthday.ui.LockScreenKR.WishDetailType1ActivitySreen;
import com.daldetix.birthday.ui.LockScreenKR.WishDetailType2ActivitySreen;
import com.daldetix.birthday.ui.WishDetailNewActivity;
import com.daldetix.birthday.ui.WishDetailNewType2Activity;
import com.daldetix.birthday.ui.WishDetailType5Activity;
import com.daldetix.birthday.ui.WishDetailType6Activity;
import com.daldetix.birthday.ui.WishDetailType7Activity;
import com.daldetix.birthday.ui.WishDetailType8Activity;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.WeekUtil;
import com.daldetix.birthday.view.SwipeRightView;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.daldetix.birthday.TestScreens.becomeVip;
import static com.daldetix.birthday.TestScreens.pictureArrives;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wish detail styles 5-9 and the lock-screen wish screens, through their real entries and the DAO. */
@RunWith(RobolectricTestRunner.class)
public class WishStylesTest {
    /**
     * One day in milliseconds, used to date the wish ten days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private Wish wish;
    private String created;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Date only, in yyyy-MM-dd. Ten days ago with a 30-day term means every detail screen
        // should show 20 days left.
        created = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 10 * DAY));
        // An unfulfilled wish with no finish time and a term of "30". Going by the argument order
        // of WishesTest's helper, its background index is "3" and its style is "5".
        wish = new Wish(null, "去西藏", "30", false, created, null, "3", "我", "5");
        // The insert gives the wish its id. The KR rows, the "userid" preference and every later
        // load all use that id, so the insert must come before the loop.
        MyApplication.daoSession.getWishDao().insert(wish);
        // Exactly three KRs, so the detail list must show three rows and the toggle tests check
        // three flags.
        for (int i = 0; i < 3; i++) {
            MyApplication.daoSession.getKRBeanDao().insert(new KRBean(null, wish.getId(), false));
        }
    }

    /** Starts a style 5-9 screen as HongbaoRecordAdapter does: the wish as JSON under "Wish". */
    private Activity detail(Class<? extends Activity> type) {
        // The JSON is a snapshot of the in-memory wish at this call. Later database changes only
        // reach a new screen after the field has been reassigned or reloaded.
        Intent intent = new Intent(app, type).putExtra("Wish", new Gson().toJson(wish));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen's menu from rightImage and clicks one entry of the dialog. The activity
     * must be a FragmentActivity, and the dialog must be tagged "WishMenuDialog", or the cast or
     * the null dialog will throw.
     */
    private void menu(Activity activity, int item) {
        activity.findViewById(R.id.rightImage).performClick();
        // Runs the pending fragment transaction so the dialog and its view exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("WishMenuDialog");
        dialog.getView().findViewById(item).performClick();
        // Lets work that the menu entry posted to the main looper finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the KR rows of the wish by its id straight from the database. Callers check all of
     * them, so the row order does not matter.
     */
    private List<KRBean> krs() {
        return MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).list();
    }

    /**
     * Loads styles 5 to 9 by class name and checks that each shows the same content, countdown,
     * term, KR list and background from one JSON extra.
     */
    @Test
    public void everyDetailStyleShowsTheWishPassedToIt() throws Exception {
        wish.setBg_index(""); // an old wish without a background gets the first one
        for (int n = 5; n <= 9; n++) {
            Activity activity = detail(Class.forName("com.daldetix.birthday.ui.WishDetailType" + n + "Activity").asSubclass(Activity.class));
            assertEquals("去西藏", text(activity, R.id.content));
            // A 30-day term minus 10 elapsed days gives 20.
            assertEquals("还剩下20天", text(activity, R.id.remain_time));
            // The deadline is the creation date moved forward by the 30-day term.
            assertEquals("心愿期限:" + DateUtils.getNewDate(created, 30), text(activity, R.id.wish_time));
            assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            // jiesuorelat must stay hidden on every style for this wish.
            assertEquals(View.GONE, activity.findViewById(R.id.jiesuorelat).getVisibility());
            // The empty bg_index still has to lead to a picture arriving in iv_bg.
            assertTrue(pictureArrives((ImageView) activity.findViewById(R.id.iv_bg)));
        }
    }

    /**
     * The editor must receive the same wish, matched by id after a JSON round trip.
     */
    @Test
    public void menuEditOpensTheEditorWithTheStoredWish() {
        Activity activity = detail(WishDetailType5Activity.class);
        menu(activity, R.id.tv_menu_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddXinYuanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(wish.getId(), new Gson().fromJson(next.getStringExtra("Wish"), Wish.class).getId());
    }

    /**
     * Share goes through a chooser whose wrapped ACTION_SEND intent points at an image that has
     * already been written to disk.
     */
    @Test
    public void menuShareSendsASavedPicture() {
        Activity activity = detail(WishDetailType8Activity.class);
        menu(activity, R.id.tv_menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A non-zero file length shows the picture was saved before the send intent was built.
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void menuDeleteRemovesTheWishItsKrsAndItsLockScreen() {
        // These two lines make this wish the active lock screen: its id under "userid", and the
        // switch turned on with type 9.
        PreferencesUtil.put(app, "userid", wish.getId());
        app.getSharedPreferences("switch", Context.MODE_PRIVATE).edit().putBoolean("flag", true).putInt("type", 9).apply();
        Activity activity = detail(WishDetailType5Activity.class);
        menu(activity, R.id.tv_menu_delete);
        assertTrue(activity.isFinishing());
        assertNull(MyApplication.daoSession.getWishDao().load(wish.getId()));
        assertTrue(krs().isEmpty());
        assertFalse(app.getSharedPreferences("switch", Context.MODE_PRIVATE).getBoolean("flag", true));
        // The default is -1, so reading 0 shows the delete wrote 0 rather than leaving the key
        // untouched.
        assertEquals(0L, PreferencesUtil.get(app, "userid", -1L));
        // Deleting the lock-screen wish must also stop LockService through the application.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("对应锁屏已关闭", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A first toggle fulfils the wish and all its KRs. A second toggle on a fresh screen reopens
     * the wish and clears them again.
     */
    @Test
    public void menuToggleFulfilsAndWishesAgainEveryKr() {
        // Taken before the toggle so it can be compared with the stored finish and creation dates.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        menu(detail(WishDetailType7Activity.class), R.id.tv_menu_toggle);
        Wish stored = MyApplication.daoSession.getWishDao().load(wish.getId());
        assertTrue(stored.getIsWish());
        assertEquals(today, stored.getWish_finish_time());
        List<KRBean> rows = krs();
        assertTrue(rows.get(0).getIsFinsh() && rows.get(1).getIsFinsh() && rows.get(2).getIsFinsh());

        // The next screen gets the fulfilled state only because the field now holds the reloaded
        // wish.
        wish = stored;
        Activity again = detail(WishDetailType7Activity.class);
        // A fulfilled wish shows its finish date in place of the countdown.
        assertEquals("于" + today + "如愿", text(again, R.id.remain_time));
        menu(again, R.id.tv_menu_toggle);
        // Drops the entities the session holds, so the load below reads the row as the second
        // toggle left it.
        MyApplication.daoSession.clear();
        stored = MyApplication.daoSession.getWishDao().load(wish.getId());
        assertFalse(stored.getIsWish());
        assertNull(stored.getWish_finish_time());
        // Wishing again restarts the term: the creation date becomes today.
        assertEquals(today, stored.getCreateTime());
        rows = krs();
        assertFalse(rows.get(0).getIsFinsh() || rows.get(1).getIsFinsh() || rows.get(2).getIsFinsh());
    }

    /**
     * Without VIP, the lock entry only opens the VIP page and the ad banner shows. After becomeVip
     * the same entry stores the lock screen, and new screens hide the banner.
     */
    @Test
    public void menuSetLockScreenIsForVipsOnlyAndVipsSeeNoBanner() {
        Activity activity = detail(WishDetailType5Activity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bainner).getVisibility());
        menu(activity, R.id.tv_menu_lock);
        assertEquals(ThisVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default is 0, so this only proves the wish id was not stored.
        assertEquals(0L, PreferencesUtil.get(app, "userid", 0L));

        becomeVip();
        menu(activity, R.id.tv_menu_lock);
        assertEquals(wish.getId(), PreferencesUtil.get(app, "userid", 0L));
        // Detail style 5 saves lock type 9 in the "switch" preferences.
        assertEquals(9, app.getSharedPreferences("switch", Context.MODE_PRIVATE).getInt("type", -1));
        assertEquals("设置锁屏成功", ShadowToast.getTextOfLatestToast());
        // A screen created after becomeVip has its banner gone. Style 6 shows this holds beyond
        // the screen already open.
        assertEquals(View.GONE, detail(WishDetailType6Activity.class).findViewById(R.id.bainner).getVisibility());
    }

    /**
     * Each lock style 1 to 9 is opened by its static entry, shows the clock, date, weekday and
     * saved wish, saves itself as the lock screen with a picture, and finishes only on a long
     * enough right swipe.
     */
    @Test
    public void everyLockScreenShowsTheSavedWishSetsItsPictureAndClosesOnASwipe() throws Exception {
        // Lock screens are given no wish. This preference is how the wish inserted in setUp
        // reaches them.
        PreferencesUtil.put(app, "userid", wish.getId());
        for (int n = 1; n <= 9; n++) {
            Class<?> type = Class.forName("com.daldetix.birthday.ui.LockScreenKR.WishDetailType" + n + "ActivitySreen");
            // Style 2 exposes "launch" and the others "start"; all are static methods taking a
            // Context, hence the null receiver.
            type.getMethod(n == 2 ? "launch" : "start", Context.class).invoke(null, app);
            // The entry starts from the application context, so the intent is taken from the
            // application's shadow.
            Intent intent = shadowOf(app).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // Only the shape of the clock is checked, two digits, a colon and two digits, since
            // the exact minute can change during the run.
            assertTrue(text(activity, R.id.time_shifen).matches("\\d\\d:\\d\\d"));
            assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(activity, R.id.time_riqi));
            assertEquals(WeekUtil.getWeekday(), text(activity, R.id.time_xingqi));
            assertEquals("去西藏", text(activity, R.id.content));

            menu(activity, R.id.tv_menu_lock);
            // Lock style n saves type n + 4: style 1 saves 5 and style 9 saves 13.
            assertEquals(n + 4, app.getSharedPreferences("switch", Context.MODE_PRIVATE).getInt("type", -1));
            // The lock entry must also save the path of a written, non-empty picture under
            // "imagepath".
            assertTrue(new File((String) PreferencesUtil.get(app, "imagepath", "")).length() > 0);
            // Advances the main looper by one second so delayed work that hides topRelat gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, activity.findViewById(R.id.topRelat).getVisibility());

            SwipeRightView swipe = (SwipeRightView) activity.findViewById(R.id.srv_right_swipe_ls);
            // A drag to a third of the slider's width must not close the screen.
            swipe(swipe, swipe.getWidth() / 3f);
            assertFalse(activity.isFinishing());
            // A drag across the full width must finish the activity. The message names the style
            // that failed.
            swipe(swipe, swipe.getWidth());
            assertTrue("style " + n, activity.isFinishing());
        }
    }

    /**
     * These four screens share a layout with the add, share and edit buttons but give them no
     * action. Tapping them must neither finish the screen nor start another.
     */
    @Test
    public void tapsOnTheSharedDetailLayoutsDoNothingWhereTheScreenGivesThemNoAction() {
        PreferencesUtil.put(app, "userid", wish.getId());
        for (Class<? extends Activity> type : Arrays.asList(WishDetailType1ActivitySreen.class,
                WishDetailType2ActivitySreen.class, WishDetailNewActivity.class, WishDetailNewType2Activity.class)) {
            // Started with a bare intent and no Wish extra. The lock styles read the wish through
            // "userid", set above.
            Activity activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
            for (int id : new int[]{R.id.add, R.id.fenxiang, R.id.bianji}) {
                activity.findViewById(id).performClick();
            }
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Leaves through the back button before the next screen is built. Its result is not
            // checked.
            activity.findViewById(R.id.fanhui).performClick();
        }
    }

    // The detail styles 5-9 and the nine lock-screen styles each toggle the wish and every KR of it.

    @Test
    public void detailStylesAndLockScreensToggleEveryKrOfTheWish() throws Exception {
        // The lock styles in the loop below find the wish through this preference.
        PreferencesUtil.put(app, "userid", wish.getId());
        for (String style : new String[]{"WishDetailType%dActivity", "LockScreenKR.WishDetailType%dActivitySreen"}) {
            // Detail styles exist from 5 and lock styles from 1, so the first index depends on the
            // pattern.
            for (int n = style.startsWith("Lock") ? 1 : 5; n <= 9; n++) {
                Class<? extends Activity> type = Class.forName("com.daldetix.birthday.ui." + String.format(style, n)).asSubclass(Activity.class);
                // Two toggles per style: the first must fulfil and the second must reopen, so each
                // style starts from an unfulfilled wish.
                for (boolean fulfilled : new boolean[]{true, false}) {
                    menu(detail(type), R.id.tv_menu_toggle);
                    MyApplication.daoSession.clear();
                    // Reloading after each toggle means the next screen's JSON carries the state
                    // that the last toggle stored.
                    wish = MyApplication.daoSession.getWishDao().load(wish.getId());
                    assertEquals(fulfilled, wish.getIsWish());
                    for (KRBean kr : krs()) {
                        // The message names the screen class whose KR flag did not follow the
                        // wish.
                        assertEquals(type.getSimpleName(), fulfilled, kr.getIsFinsh());
                    }
                }
            }
        }
    }

    /**
     * Sends down, move and up at 0, 50 and 100 ms, from x = 1 to x = to, at a fixed y of 10. The
     * drag is purely horizontal, and its length is set by `to`.
     */
    private void swipe(View view, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }
}
