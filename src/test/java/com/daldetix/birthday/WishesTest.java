/*
 * Runs the wish pages of the app under Robolectric: listing, creating, validating, opening,
 * fulfilling, editing, deleting and sharing wishes, plus the VIP purchase that unlocks member
 * styles and hides the banner. Wishes are inserted through the DAO with the wish helper. Tests
 * then drive real activities and pass results between them by hand with result. payVip chains the
 * VIP page and its description page. list and row find the ListView of a tab fragment and force it
 * to lay out, so its rows can be read and clicked. Assertions check views, toasts, started intents
 * and the stored rows.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.fragment.MainWishFragment;
import com.daldetix.birthday.fragment.NoWishFragment;
import com.daldetix.birthday.fragment.WishFragment;
import com.daldetix.birthday.ui.AddXinYuanActivity;
import com.daldetix.birthday.ui.ChooseLetterTypeActivity;
import com.daldetix.birthday.ui.ChooseLettersBgActivity;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.ui.WishDetailActivity;
import com.daldetix.birthday.ui.WishDetailType2Activity;
import com.daldetix.birthday.ui.WishDetailType3Activity;
import com.daldetix.birthday.ui.WishDetailType4Activity;
import com.daldetix.birthday.ui.XinYuanActivity;
import com.daldetix.birthday.ui.XinYuanListActivity;
import com.daldetix.birthday.util.DateUtils;
import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.pay.activity.PurchaseDescriptionActivity;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.daldetix.birthday.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishesTest {
    /**
     * Formatted when the test instance is created; it is the date the screens are expected to
     * write as creation or finish date.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final WishDao dao = MyApplication.daoSession.getWishDao();




    /** The list of the given tab's fragment in the two-tab wish screen. */
    private static ListView list(Activity host, Class<? extends Fragment> tab) {
        // The host must be a FragmentActivity, since only its support fragment manager is
        // searched.
        return list(((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager(), tab);
    }

    /**
     * Returns the list of the first fragment of the given class. A fragment's child manager can be
     * passed, as the main screen nests its tabs.
     */
    private static ListView list(android.support.v4.app.FragmentManager manager, Class<? extends Fragment> tab) {
        for (Fragment f : manager.getFragments()) {
            if (tab.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.list_record);
            }
        }
        // Fails with the name of the tab class that was not found.
        throw new AssertionError(tab.getSimpleName());
    }

    private static View row(ListView list, int i) {
        // Under Robolectric a ListView creates no child rows until it is measured and laid out, so
        // it is given a fixed 480 by 800 box first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The index counts visible children, so it must fall within the rows that fit in 800
        // pixels, or null comes back.
        return list.getChildAt(i);
    }

    private static Wish wish(String content, String bgType, String bgIndex) {
        // Every wish built here has a 10-day term, the same fixed creation date and the same
        // writer. Only content, style and background vary.
        Wish w = new Wish(null, content, "10", false, "2026-01-01", null, bgIndex, "小明", bgType);
        // The insert assigns the id. The tests expect rows to list in insertion order.
        MyApplication.daoSession.getWishDao().insert(w);
        return w;
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // Moves from x = 300 to 100 in two 100-pixel steps with a 2-pixel vertical drift, 10 ms
        // apart, so the gesture reads as a left swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 12, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 12, 0));
    }

    private static void result(Activity caller, Intent request, Activity callee) {
        // Hands the callee's result code and data to the caller for the given request, so the
        // caller reacts as if the callee had just closed.
        ShadowActivity s = shadowOf(callee);
        shadowOf(caller).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** Pays for a year on the VIP page the caller opened and hands its answer back. */
    private static void payVip(Activity caller) {
        // Requires that the caller's latest for-result launch was the VIP page.
        Intent toVip = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ThisVipActivity.class.getName(), toVip.getComponent().getClassName());
        // Makes the next payment through the shared payment configuration succeed, so the purchase
        // below completes.
        AliPayCommonConfig.sharedCommonConfig.succeedNextPayment();
        Activity vip = start(ThisVipActivity.class, toVip);
        // Choosing the yearly plan opens the description page for a result.
        vip.findViewById(R.id.rl_vip_year).performClick();
        Intent toDescription = shadowOf(vip).getNextStartedActivityForResult().intent;
        Activity description = start(PurchaseDescriptionActivity.class, toDescription);
        ((ViewGroup) description.findViewById(R.id.tv_description).getParent()).getChildAt(1).performClick();
        // Answers go back innermost first. The VIP page handles the description page's answer
        // before its own result is handed to the caller.
        result(vip, toDescription, description);
        result(caller, toVip, vip);
    }

    @Test
    public void wishPageOfTheMainScreenListsWishesAndOpensTheEditorAndVip() {
        // Style "1" with background "29", so the row has a style the list can show.
        wish("去西藏", "1", "29");
        NMainActivity main = start(NMainActivity.class, null);
        main.findViewById(R.id.tv_tab_yuanwang).performClick();
        // Lets the tab switch finish, so the wish fragment and its nested tabs are attached.
        idle();
        Fragment wishes = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainWishFragment) {
                wishes = f;
            }
        }
        View page = wishes.getView();
        // The open-wish list sits in a NoWishFragment inside the wish page's child fragment
        // manager.
        assertEquals("去西藏", ((TextView) row(list(wishes.getChildFragmentManager(), NoWishFragment.class), 0).findViewById(R.id.content)).getText().toString());
        page.findViewById(R.id.add).performClick();
        next(main, AddXinYuanActivity.class);
        page.findViewById(R.id.vip).performClick();
        // The banner shows before payment and must be gone once the VIP answer has come back.
        assertEquals(View.VISIBLE, main.bannerViewContainer.getVisibility());
        payVip(main);
        assertEquals(View.GONE, main.bannerViewContainer.getVisibility());
    }

    @Test
    public void createdWishAppearsInTheOpenList() {
        XinYuanActivity host = start(XinYuanActivity.class, null);
        host.findViewById(R.id.add).performClick();
        AddXinYuanActivity add = start(AddXinYuanActivity.class, next(host, AddXinYuanActivity.class));

        // Tapping the content opens the idea list. Picking item 2 fills the content, and the
        // counter then reads 4 of a 20-character limit.
        add.findViewById(R.id.content).performClick();
        Intent toList = next(add, XinYuanListActivity.class);
        XinYuanListActivity ideas = start(XinYuanListActivity.class, toList);
        RecyclerView rv = (RecyclerView) ideas.findViewById(R.id.rv_xinyuan);
        // The idea list has 22 entries.
        assertEquals(22, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("4/20", ((TextView) ideas.findViewById(R.id.text_num)).getText().toString());
        ideas.findViewById(R.id.fanhui).performClick();
        // Passes the chosen idea back to the editor.
        result(add, toList, ideas);

        add.findViewById(R.id.wish_time).performClick();
        ViewGroup wheels = (ViewGroup) add.findViewById(R.id.timepicker);
        Calendar in3 = Calendar.getInstance();
        in3.add(Calendar.DAY_OF_MONTH, 3);
        ((NumberPicker) wheels.getChildAt(0)).setValue(in3.get(Calendar.YEAR));
        ((NumberPicker) wheels.getChildAt(1)).setValue(in3.get(Calendar.MONTH) + 1);
        ((NumberPicker) wheels.getChildAt(2)).setValue(in3.get(Calendar.DAY_OF_MONTH));
        // The lunar box is toggled, and the shown date must still be today plus three days.
        add.findViewById(R.id.cb_lunar).performClick();
        add.findViewById(R.id.tv_finish).performClick();
        assertEquals(DateUtils.getNewDate(today, 3), ((TextView) add.findViewById(R.id.wish_time)).getText().toString());
        // Finishing removes the picker view from the editor.
        assertEquals(null, add.findViewById(R.id.timepicker));

        add.findViewById(R.id.ll_bg_choose).performClick();
        Intent toType = next(add, ChooseLetterTypeActivity.class);
        ChooseLetterTypeActivity style = start(ChooseLetterTypeActivity.class, toType);
        // Confirming the style page without a change returns the default style, saved below as
        // "1".
        style.findViewById(R.id.tv_finish).performClick();
        result(add, toType, style);
        add.findViewById(R.id.ll_bg_choose_).performClick();
        Intent toBg = next(add, ChooseLettersBgActivity.class);
        ChooseLettersBgActivity bg = start(ChooseLettersBgActivity.class, toBg);
        RecyclerView grid = (RecyclerView) bg.findViewById(R.id.rv_letter);
        // That style offers three backgrounds; the third is picked.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_img).performClick();
        result(add, toBg, bg);

        ((TextView) add.findViewById(R.id.et_name)).setText("小明");
        // Saving a complete wish must close the editor.
        add.findViewById(R.id.add).performClick();
        assertTrue(add.isFinishing());

        XinYuanActivity again = start(XinYuanActivity.class, null);
        View row = row(list(again, NoWishFragment.class), 0);
        // A fresh host shows the new wish first in the open tab, dated today.
        assertEquals("种一棵树", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(today, ((TextView) row.findViewById(R.id.date)).getText().toString());
        Wish saved = dao.loadAll().get(0);
        // The three-day deadline is stored as a term of "3" days from today.
        assertEquals("3", saved.getWishTime());
        assertEquals("31", saved.getBg_index());
        assertEquals("1", saved.getBg_type());
        assertEquals("小明", saved.getWriter_name());
    }

    @Test
    public void editorRefusesIncompleteWishes() {
        // Opened with no intent data, so every field starts empty.
        AddXinYuanActivity add = start(AddXinYuanActivity.class, null);
        TextView time = (TextView) add.findViewById(R.id.wish_time);
        View save = add.findViewById(R.id.add);
        save.performClick();
        // Checks run in order: content, then date, then a date not before today, then name. Each
        // click stops at the first failing check.
        assertEquals("请输入心愿", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.content)).setText("写一本书");
        save.performClick();
        assertEquals("请设置心愿日期", ShadowToast.getTextOfLatestToast());
        time.setText(DateUtils.getNewDate(today, -1));
        save.performClick();
        assertEquals("请设置正确的心愿实现日期", ShadowToast.getTextOfLatestToast());
        time.setText(DateUtils.getNewDate(today, 5));
        ((TextView) add.findViewById(R.id.et_name)).setText("  ");
        save.performClick();
        assertEquals("请输入你的名字", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the refused saves may write a row.
        assertEquals(0, dao.count());
    }

    @Test
    public void memberStylesAndBackgroundsAreLockedUntilPaid() {
        // Style index "3" is labelled as a member style, and confirming it is refused without VIP.
        ChooseLetterTypeActivity style = start(ChooseLetterTypeActivity.class, new Intent().putExtra("index", "3"));
        assertEquals("会员样式", ((TextView) style.findViewById(R.id.tv_des)).getText().toString());
        style.findViewById(R.id.tv_finish).performClick();
        assertFalse(style.isFinishing());

        ChooseLettersBgActivity bg = start(ChooseLettersBgActivity.class, new Intent().putExtra("type", "2"));
        RecyclerView grid = (RecyclerView) bg.findViewById(R.id.rv_letter);
        // Background type "2" lists ten pictures. Tapping the first one without VIP opens the VIP
        // page and keeps the chooser open.
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img).performClick();
        next(bg, ThisVipActivity.class);
        assertFalse(bg.isFinishing());

        // The style page's own VIP request is the one paid for. After payment the page closes and
        // returns index "3".
        payVip(style);
        assertTrue(style.isFinishing());
        assertEquals("3", shadowOf(style).getResultIntent().getStringExtra("index"));
    }

    @Test
    public void rowOpensTheDetailScreenOfItsStyle() {
        // The style values null, "1", "2", "3" and "4" must open the five screens listed below in
        // the same order, so a missing style or style 1 both open WishDetailActivity.
        wish("a", null, "");
        wish("b", "1", "30");
        wish("c", "2", null);
        wish("d", "3", "");
        wish("e", "4", "52");
        XinYuanActivity host = start(XinYuanActivity.class, null);
        ListView list = list(host, NoWishFragment.class);
        Class<?>[] screens = {WishDetailActivity.class, WishDetailActivity.class, WishDetailType2Activity.class,
                WishDetailType3Activity.class, WishDetailType4Activity.class};
        for (int i = 0; i < screens.length; i++) {
            row(list, i).findViewById(R.id.content).performClick();
            Intent open = next(host, screens[i]);
            Activity detail = start(screens[i].asSubclass(Activity.class), open);
            // The term ends ten days after the fixed creation date.
            assertEquals("心愿期限:" + DateUtils.getNewDate("2026-01-01", 10),
                    ((TextView) detail.findViewById(R.id.wish_time)).getText().toString());
            // Days left are the 10-day term minus the days since creation. Five elapsed days give
            // "还剩下5天".
            long left = 10 - DateUtils.getDay("2026-01-01", today);
            assertEquals("还剩下" + left + "天", ((TextView) detail.findViewById(R.id.remain_time)).getText().toString());
            assertEquals("小明", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        }
    }

    @Test
    public void fulfilAndWishAgainMoveTheWishBetweenTabs() {
        wish("学游泳", "2", "33");
        XinYuanActivity host = start(XinYuanActivity.class, null);
        row(list(host, NoWishFragment.class), 0).findViewById(R.id.content).performClick();
        WishDetailType2Activity detail = start(WishDetailType2Activity.class, next(host, WishDetailType2Activity.class));
        // rl_wish fulfils the wish, closes the screen and shows a toast.
        detail.findViewById(R.id.rl_wish).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("恭喜您已如愿", ShadowToast.getTextOfLatestToast());

        // A new host is built so both tabs read the database after the change.
        ActivityController<XinYuanActivity> c = Robolectric.buildActivity(XinYuanActivity.class).setup();
        idle();
        // The fulfilled wish has left the open tab and shows today's finish date in the done tab.
        assertEquals(0, list(c.get(), NoWishFragment.class).getAdapter().getCount());
        View row = row(list(c.get(), WishFragment.class), 0);
        assertEquals("于" + today + "如愿", ((TextView) row.findViewById(R.id.wish_finish_time)).getText().toString());

        row.findViewById(R.id.content).performClick();
        WishDetailType2Activity done = start(WishDetailType2Activity.class, next(c.get(), WishDetailType2Activity.class));
        // A fulfilled wish's detail turns the add button into the re-wish button.
        assertEquals("点击重新许愿", ((TextView) done.findViewById(R.id.add)).getText().toString());
        done.findViewById(R.id.add).performClick();
        assertEquals("您已重新许愿", ShadowToast.getTextOfLatestToast());
        // Pause and resume make the host reload, so the reopened wish is back in the open tab.
        c.pause().resume();
        assertEquals(1, list(c.get(), NoWishFragment.class).getAdapter().getCount());
        Wish again = dao.loadAll().get(0);
        // Wishing again restarts the wish from today and clears its finish date.
        assertEquals(today, again.getCreateTime());
        assertNull(again.getWish_finish_time());
    }

    @Test
    public void editingUpdatesTheWishAndClosesItsDetailScreen() {
        Wish w = wish("写一本书", "3", "45");
        // Creation moved to today, so the editor's deadline must read today plus ten.
        w.setCreateTime(today);
        dao.update(w);
        XinYuanActivity host = start(XinYuanActivity.class, null);
        row(list(host, NoWishFragment.class), 0).findViewById(R.id.content).performClick();
        WishDetailType3Activity detail = start(WishDetailType3Activity.class, next(host, WishDetailType3Activity.class));
        detail.findViewById(R.id.bianji).performClick();
        AddXinYuanActivity edit = start(AddXinYuanActivity.class, next(detail, AddXinYuanActivity.class));
        assertEquals(DateUtils.getNewDate(today, 10), ((TextView) edit.findViewById(R.id.wish_time)).getText().toString());
        // Style "3" is shown as the member style label, and the 4-character content shows as 4 of
        // 20.
        assertEquals("会员样式", ((TextView) edit.findViewById(R.id.bg_choose)).getText().toString());
        assertEquals("4/20", ((TextView) edit.findViewById(R.id.text_num)).getText().toString());
        ((TextView) edit.findViewById(R.id.content)).setText("写两本书");
        ((TextView) edit.findViewById(R.id.wish_time)).setText(DateUtils.getNewDate(today, 20));
        edit.findViewById(R.id.add).performClick();
        // Lets the work posted by the save run before the toast and the detail screen are checked.
        idle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful edit also closes the detail screen it came from.
        assertTrue(detail.isFinishing());
        List<Wish> all = dao.loadAll();
        assertEquals(1, all.size());
        assertEquals("写两本书", all.get(0).getContent());
        assertEquals("20", all.get(0).getWishTime());
        // Editing keeps a single row and leaves the background index unchanged.
        assertEquals("45", all.get(0).getBg_index());
    }

    @Test
    public void swipedRowDeletesItsWishAndOnlyOneRowStaysOpen() {
        wish("a", "1", "29");
        wish("b", "1", "30");
        XinYuanActivity host = start(XinYuanActivity.class, null);
        ListView list = list(host, NoWishFragment.class);
        View first = row(list, 0), second = row(list, 1);
        // The left swipe reveals the row's delete button.
        swipeLeft(first.findViewById(R.id.swipeLayout));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvDelete).getVisibility());
        // Opening a second row closes the first, so only one delete button shows at a time.
        swipeLeft(second.findViewById(R.id.swipeLayout));
        assertEquals(View.GONE, first.findViewById(R.id.tvDelete).getVisibility());
        // Deleting removes the row from the adapter and the database, leaving only "a".
        second.findViewById(R.id.tvDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a", dao.loadAll().get(0).getContent());
    }

    @Test
    public void shareSendsAPictureOfTheScreen() {
        Wish w = wish("种一棵树", "4", "53");
        // The wish is passed directly as JSON, without going through the list.
        Activity detail = start(WishDetailType4Activity.class, new Intent().putExtra("Wish", new com.google.gson.Gson().toJson(w)));
        detail.findViewById(R.id.fenxiang).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a PNG send intent, which shows the screen was shared as a picture.
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The edit button is visible once sharing has started.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bianji).getVisibility());
    }
}
