/*
 * Exercises NMainActivity and the screens it opens: the first-run birth form, the pages in its
 * ViewPager, the drawer links, the new-user sale popup and the lock switch. Birth time and
 * SETTING_TIME are written through PreferenceUtil before the activity is built. Without them the
 * main screen finishes and hands off to SetBirthActivity. Page figures are pushed by posting
 * UpdateSecondEvent, whose string holds the milliseconds lived. VIP state comes from becomeVip,
 * and the lock switch keeps its state in the "switch" preferences as "flag" and "type".
 */
package com.daldetix.birthday;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldetix.birthday.event.UpdateSecondEvent;
import com.daldetix.birthday.fragment.DataSumFragment;
import com.daldetix.birthday.fragment.LiveFragment;
import com.daldetix.birthday.ui.ImageActivity;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.ui.NoFloatWindowActivity;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.ui.SetBirthActivity;
import com.daldetix.birthday.ui.SetLockScreenActivity;
import com.daldetix.birthday.ui.TipActivity;
import com.daldetix.birthday.util.PreferenceUtil;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Set;

import static com.daldetix.birthday.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Storage permission is granted before setup so that permission checks made while the screen
     * builds pass. With birthSet false, the screen starts in the first-run state.
     */
    private static NMainActivity main(boolean birthSet) {
        if (birthSet) {
            PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 08:30:00");
            PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(NMainActivity.class).setup().get();
    }

    /**
     * Finds a ViewPager page by fragment class among the attached fragments; returns null when no
     * such fragment exists.
     */
    private static View page(NMainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, so repeated calls see successive launches; throws if
     * nothing was started.
     */
    private static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fills the date, time and lifespan fields and presses OK. The form stores the time with ":00"
     * seconds appended.
     */
    private static void enter(SetBirthActivity set, String date, String time, String age) {
        ((EditText) set.findViewById(R.id.et_date)).setText(date);
        ((EditText) set.findViewById(R.id.et_time)).setText(time);
        ((EditText) set.findViewById(R.id.et_age)).setText(age);
        set.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void firstRunAsksForTheBirthTimeAndRefusesBadEntries() {
        NMainActivity main = main(false);
        // Without SETTING_TIME the main screen finishes at once, and the intent it started is
        // replayed into SetBirthActivity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        SetBirthActivity set = Robolectric.buildActivity(SetBirthActivity.class, next).setup().get();
        // Each bad entry gets its own toast: an empty field, an impossible calendar day, and a
        // zero lifespan. None of them may set SETTING_TIME.
        enter(set, "", "08:30", "80");
        assertEquals("请填写出生日期、时间和预期寿命", ShadowToast.getTextOfLatestToast());
        enter(set, "1990-02-30", "08:30", "80");
        assertEquals("出生日期或时间有误", ShadowToast.getTextOfLatestToast());
        enter(set, "1990-05-01", "08:30", "0");
        assertEquals("预期寿命有误", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME, false));
        // A valid entry stores the time and the lifespan as strings, sets the flag, opens
        // NMainActivity and closes the form.
        enter(set, "1990-05-01", "08:30", "85");
        assertEquals("1990-05-01 08:30:00", PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, ""));
        assertEquals("85", PreferenceUtil.getString(PreferenceUtil.AGE, ""));
        assertTrue(PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME, false));
        assertEquals(NMainActivity.class.getName(), started(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void lifePageCountsTheTimeLivedAndItsButtonsWork() {
        NMainActivity main = main(true);
        View live = page(main, LiveFragment.class);
        // 40 × 365 × 86400000 = 1261440000000 ms, which gives 1261440000 s, 21024000 min, 350400 h
        // and 14600 days. Weeks (14600 / 7 = 2085) and months (14600 / 30 = 486) are truncated,
        // and years show eight decimals.
        EventBus.getDefault().post(new UpdateSecondEvent("" + 40 * 365 * 86400000L));
        assertEquals("40.00000000", text(live, R.id.age));
        assertEquals("1261440000秒", text(live, R.id.second));
        assertEquals("21024000分钟", text(live, R.id.minute));
        assertEquals("350400小时", text(live, R.id.hour));
        assertEquals("14600天", text(live, R.id.day));
        assertEquals("2085周", text(live, R.id.week));
        assertEquals("486月", text(live, R.id.month));
        assertEquals("40年", text(live, R.id.year));
        // The frame must already be measured, and the red week bar's minimum width is expected to
        // be half of its width.
        int frame = live.findViewById(R.id.frameLayout).getWidth();
        assertTrue(frame > 0);
        assertEquals(frame / 2, ((TextView) live.findViewById(R.id.week_red)).getMinWidth());

        // shezhi opens the left drawer. A second of looper time and a draw pass let the opening
        // run before isDrawerVisible is asked.
        live.findViewById(R.id.shezhi).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertTrue(main.drawerLayout.isDrawerVisible(Gravity.LEFT));
        // Opening the drawer hides the view_point dot, and a newly built main screen keeps it
        // hidden, so the seen state outlives the activity.
        assertEquals(View.GONE, live.findViewById(R.id.view_point).getVisibility());
        assertEquals(View.GONE, page(main(true), LiveFragment.class).findViewById(R.id.view_point).getVisibility());

        // The share button wraps a send intent in another intent, and the attached file must exist
        // and be non-empty.
        live.findViewById(R.id.fenxiang).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        live.findViewById(R.id.iv_ad).performClick();
        assertEquals(ThisVipActivity.class.getName(), started(main));
    }

    @Test
    public void pagesStopTheirTimersWhenTheMainScreenCloses() throws InterruptedException {
        // The snapshot is taken before any setup, so every timer thread the pages start counts as
        // new.
        Set<Thread> before = timers();
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 08:30:00");
        PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        Robolectric.buildActivity(NMainActivity.class).setup().destroy();
        assertTrue(timersEnd(before));
    }

    @Test
    public void tabsSwitchPagesAndTipsOpensTheHelp() {
        NMainActivity main = main(true);
        ViewPager pager = main.findViewById(R.id.nsv);
        // Tabs map to pager items: tv_tab_si is 1, tv_tab_yuanwang is 2, and tv_tab_riqi is 3
        // below.
        main.findViewById(R.id.tv_tab_si).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tv_tab_yuanwang).performClick();
        assertEquals(2, pager.getCurrentItem());
        // tips opens the help screen and leaves the selected tab as it was.
        main.findViewById(R.id.tips).performClick();
        assertTrue(main.findViewById(R.id.tv_tab_yuanwang).isSelected());
        assertFalse(main.findViewById(R.id.tv_tab_sheng).isSelected());
        assertEquals(NoFloatWindowActivity.class.getName(), started(main));

        NoFloatWindowActivity help = Robolectric.buildActivity(NoFloatWindowActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.rv_questions);
        // Four questions are laid out, with the second row holding q_3. Answers start hidden, and
        // a click on ll_item shows them.
        assertEquals(4, list.getChildCount());
        assertEquals(help.getString(R.string.q_3), text(list.getChildAt(1), R.id.item_q));
        TextView answer = list.getChildAt(0).findViewById(R.id.item_answer);
        assertEquals(View.GONE, answer.getVisibility());
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        // With no package for the messaging app installed, the contact action only shows a toast.
        help.clickQQ(null);
        assertEquals("您没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void datePageCountsFromThePickedDate() {
        NMainActivity main = main(true);
        main.findViewById(R.id.tv_tab_riqi).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.nsv)).getCurrentItem());
        View date = page(main, DataSumFragment.class);
        date.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked day is ten days back, so the page shows 10 days, 10 / 7 = 1 week and 0 years.
        // %tF gives yyyy-MM-dd, which tv_date must match.
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        picker.updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%tF", tenDaysAgo), text(date, R.id.tv_date));
        assertEquals("10天", text(date, R.id.day));
        assertEquals("1周", text(date, R.id.week));
        assertEquals("0年", text(date, R.id.year));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        NMainActivity main = main(true);
        // The update intent carries the caller's package name in the "activity" extra. With it,
        // SetBirthActivity saves and finishes without launching the main screen again.
        main.findViewById(R.id.update_birth_time).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getPackageName(), update.getStringExtra("activity"));
        SetBirthActivity set = Robolectric.buildActivity(SetBirthActivity.class, update).setup().get();
        enter(set, "1991-06-02", "09:15", "90");
        assertEquals("1991-06-02 09:15:00", PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, ""));
        assertTrue(set.isFinishing());
        assertNull(shadowOf(set).getNextStartedActivity());

        // Each drawer entry is checked by the class name or data of the intent it starts.
        main.findViewById(R.id.custom_death).performClick();
        assertEquals("com.daldetix.birthday.ui.MyDingzhiActivity", started(main));
        main.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        main.findViewById(R.id.yijian).performClick();
        assertEquals("com.netpower.rb_common.Feedback.FeedbackInputActivity", started(main));
        main.findViewById(R.id.tip).performClick();
        assertEquals(TipActivity.class.getName(), started(main));
        main.findViewById(R.id.deathClock).performClick();
        assertEquals("com.daldetix.birthday.ui.LockTypeActivity", started(main));
        main.findViewById(R.id.wenjuan).performClick();
        assertEquals("https://www.wenjuan.in/s/rEJZzu/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.qq).performClick();
        assertEquals("您没有安装QQ", ShadowToast.getTextOfLatestToast());
        // Once a package with the messaging app's name is installed, the same button opens a view
        // intent whose data ends with the contact id.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        main.findViewById(R.id.qq).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("uin=123456789"));

        // checkActivities makes startActivity throw when nothing resolves the intent, so the
        // rating action must fall back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.score).performClick();
        assertEquals("尚未安装应用市场，无法评分", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newUserSaleShowsForANonVipOnlyAndLeadsToTheVipPage() {
        NMainActivity main = main(true);
        // The sale popup appears after a delay, so a second of looper time runs first. While the
        // popup shows, the window is dimmed to 0.7 alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(0.7f, main.getWindow().getAttributes().alpha, 0);
        pop.getContentView().findViewById(R.id.btn_buy).performClick();
        assertFalse(pop.isShowing());
        assertEquals(ThisVipActivity.class.getName(), started(main));

        // For a VIP, a new main screen shows no popup, so the latest popup is still the first one.
        becomeVip();
        main(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pop == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void lockSwitchRunsTheLockServiceForAVipOnly() {
        NMainActivity main = main(true);
        SwitchCompat lock = main.findViewById(R.id.switch_compat);
        // A non-VIP tap leaves the switch off and opens SetLockScreenActivity instead.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertEquals(SetLockScreenActivity.class.getName(), started(main));

        becomeVip();
        main = main(true);
        lock = main.findViewById(R.id.switch_compat);
        // A VIP tap starts LockService and stores flag true.
        lock.performClick();
        assertEquals(LockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = main.getSharedPreferences("switch", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("flag", false));
        while (shadowOf(main).getNextStoppedService() != null) {
            // drops the stop that onCreate sends while the flag is off
        }
        // Turning the switch off stops the service, clears flag, resets type to -1 and hides the
        // switch.
        lock.performClick();
        assertEquals(LockService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("flag", true));
        assertEquals(-1, prefs.getInt("type", 0));
        assertEquals(View.GONE, lock.getVisibility());
    }


    @Test
    public void imageAndTipScreensOpen() {
        // ImageActivity picks its picture from the "tip" extra; the test only requires some
        // drawable to be set for this value.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("tip", "vivo")).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
        TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
        assertNotNull(tip.findViewById(R.id.bainner));
    }
}
