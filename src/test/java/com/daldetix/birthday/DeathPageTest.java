/*
 * Robolectric tests of the death tab on the main screen. page() stores a birth time, builds the
 * main activity and opens the tab, then returns the DeathFragment's view. Each UpdateDeathEvent
 * posted on the default EventBus carries a remaining time in milliseconds and an age limit. The
 * tests check the years shown, the battery percentage and icon, and how many times each selected
 * thing can still happen. The years and counts follow from the day count: 86,400,000 ms per day,
 * 365 days per year. They also check the prompt shown when nothing is selected, and that buying
 * VIP from the tab's ad hides the host's banner.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.fragment.DeathFragment;
import com.daldetix.birthday.litepal.Thing;
import com.daldetix.birthday.ui.MyDingzhiActivity;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.view.ClockView;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeathPageTest {

    /**
     * Set by page(), which every test calls before close() destroys the activity.
     */
    private ActivityController<NMainActivity> controller;

    @After
    public void close() {
        controller.destroy();
    }

    /** The main screen on its death tab (page 1). */
    private View page() {
        // The birth time and the setting flag are stored before the activity is built, so the
        // first screen already reads them.
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 08:30:00");
        PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        controller = Robolectric.buildActivity(NMainActivity.class).setup();
        NMainActivity main = controller.get();
        main.findViewById(R.id.tv_tab_si).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeathFragment) {
                return f.getView();
            }
        }
        // This returns null when no DeathFragment is attached, and callers would then fail on the
        // null view.
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int battery(View page) {
        // Compares drawables by the resource id they were created from, not by their pixels.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_dianchi)).getDrawable()).getCreatedFromResId();
    }

    private static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new row for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_dingzhi_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_dingzhi_count)).getText();
    }

    @Test
    public void tickShowsYearsLeftBatteryAndHowOftenEachSelectedThingCanStillHappen() {
        // Only two of the three things are selected, and only those two are listed below.
        new Thing("吃饭", 3, 0, true).save();
        new Thing("睡觉", 1, 0, false).save();
        new Thing("旅行", 1, 2, true).save();
        View page = page();
        // -1 is the int value of opaque white.
        assertEquals(-1, ((ClockView) page.findViewById(R.id.clockView)).circlePaint.getColor());
        // While any thing is selected, the empty-list prompt stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.dingzhi).getVisibility());
        ListView list = page.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());

        // 2030-05-01 08:30 for a birth 1990-05-01 08:30 and AGE 80: 14,610 days left.
        EventBus.getDefault().post(new UpdateDeathEvent("1262304000000", 80));
        // 14,610 / 365 = 40.0273972..., shown to eight decimals.
        assertEquals("40.02739726", text(page, R.id.age));
        // 40.03 of 80 years is 50%, which uses the fifth battery icon.
        assertEquals("你的余生电量：50%", text(page, R.id.tv_life));
        assertEquals(R.drawable.icon_dianchi5, battery(page));
        assertEquals(1262304000000L, DingZhiAdapter.diff);
        // For times 3 and type 0 the count is 14,610 × 3 = 43,830.
        assertEquals("吃饭 43830次", row(list, 0));
        // For times 1 and type 2 the count is 14,610 / 30 = 487.
        assertEquals("旅行 487次", row(list, 1));

        // 15,638,400,000 ms is 181 days, and 181 / 365 = 0.49589041..., shown without a leading
        // zero.
        EventBus.getDefault().post(new UpdateDeathEvent("15638400000", 80));
        assertEquals(".49589041", text(page, R.id.age));
        // 0.496 of 80 years is about 0.62%, yet the text shows 1% and the lowest icon.
        assertEquals("你的余生电量：1%", text(page, R.id.tv_life));
        assertEquals(R.drawable.icon_dianchi1, battery(page));

        // 2,207,520,000,000 ms is 25,550 days, exactly 70 years. 70 / 80 = 87.5%, which shows as
        // 88%.
        EventBus.getDefault().post(new UpdateDeathEvent("2207520000000", 80));
        assertEquals("你的余生电量：88%", text(page, R.id.tv_life));
        assertEquals(R.drawable.icon_dianchi9, battery(page));
    }

    @Test
    public void tickShowsTheBatteryUnderACommaDecimalLocale() {
        View page = page();
        Locale old = Locale.getDefault();
        // The German locale writes decimals with a comma. The finally block restores the old
        // default so that later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            EventBus.getDefault().post(new UpdateDeathEvent("1262304000000", 80));
        } finally {
            Locale.setDefault(old);
        }
        // The text still uses a dot and the same numbers under the comma locale.
        assertEquals("40.02739726", text(page, R.id.age));
        assertEquals("你的余生电量：50%", text(page, R.id.tv_life));
        assertEquals(R.drawable.icon_dianchi5, battery(page));
    }

    @Test
    public void withNothingSelectedThePromptOpensTheCustomList() {
        View page = page();
        // With no thing selected, the prompt replaces the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.dingzhi).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list_view).getVisibility());
        page.findViewById(R.id.dingzhi).performClick();
        assertEquals(MyDingzhiActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // The VIP page, bought: the host's banner hides.
        page.findViewById(R.id.iv_ad).performClick();
        Intent vip = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ThisVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(View.VISIBLE, controller.get().bannerViewContainer.getVisibility());
        // An OK result from the VIP page is what hides the banner in the host activity.
        shadowOf(controller.get()).receiveResult(vip, Activity.RESULT_OK, null);
        assertEquals(View.GONE, controller.get().bannerViewContainer.getVisibility());
    }
}
