/*
 * Drives the letter-paper chooser, the older wish editor, the background chooser, the date summary
 * page and two wish-detail screens under Robolectric, clicking real views and checking what each
 * screen shows, returns or saves. Screens open through the shared start and next helpers, so each
 * activity is fully set up and its posted main-looper work has run before the checks. Each started
 * intent is taken off the queue as it is checked. Saved wishes are read back from the
 * application's DAO session, and the VIP page is the expected destination whenever a non-VIP user
 * picks a member-only item.
 */
package com.daldetix.birthday;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldetix.birthday.MyApplication.MyApplication;
import com.google.gson.Gson;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.event.UpdateCalucateTimeEvent;
import com.daldetix.birthday.ui.AddXinYuanActivityCopy;
import com.daldetix.birthday.ui.ChooseLetterActivity;
import com.daldetix.birthday.ui.ChooseLetterNewActivity;
import com.daldetix.birthday.ui.DataSumActivity;
import com.daldetix.birthday.ui.WishDetailNewActivity;
import com.daldetix.birthday.ui.WishDetailNewType2Activity;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.daldetix.birthday.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {




    /**
     * Binds and returns the row view at an adapter position. Scrolling alone only requests a
     * layout, so the list is measured and laid out by hand at its current size before the holder
     * is looked up. A position that still has no holder makes the lookup return null, and the
     * itemView access then throws.
     */
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(0, 0);
        rv.layout(0, 0, rv.getWidth(), rv.getHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void letterListMarksTheGivenIndexReturnsFreeOnesAndSendsOthersToVip() {
        // Index 1 in the intent is the preselected letter, so row 1 must show the check mark while
        // row 0 hides it.
        ChooseLetterActivity chooser = start(ChooseLetterActivity.class, new Intent().putExtra("index", 1));
        RecyclerView rv = chooser.findViewById(R.id.rv_letter);
        // The list is expected to hold exactly one row per entry of the application's letters
        // list.
        assertEquals(MyApplication.letters.size(), rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("默认信纸", ((TextView) first.findViewById(R.id.top)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_choosed).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.iv_choosed).getVisibility());

        View vipRow = row(rv, 3);
        assertEquals("会员专享信纸", ((TextView) vipRow.findViewById(R.id.top)).getText().toString());
        // Row 3 carries the member-only title; tapping it must open the VIP page rather than
        // return a choice, and next consumes that started intent.
        vipRow.findViewById(R.id.iv_bg).performClick();
        next(chooser, ThisVipActivity.class);

        // A free row returns result code 10 with its own index and finishes the chooser.
        row(rv, 2).findViewById(R.id.iv_bg).performClick();
        ShadowActivity shadow = shadowOf(chooser);
        assertEquals(10, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("index", -1));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void olderEditorSavesTheDayCountPickedFromItsPicker() {
        AddXinYuanActivityCopy editor = start(AddXinYuanActivityCopy.class, new Intent());
        ((TextView) editor.findViewById(R.id.content)).setText("看极光");
        // Tapping the time field opens a dialog holding the options picker; the wheel is its first
        // child, and the finish button is found from the dialog's root view.
        editor.findViewById(R.id.wish_time).performClick();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.optionspicker);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker).getChildAt(0);
        // The test pins the mapping from wheel value 23 to the label and to a stored wishTime of
        // "30".
        wheel.setValue(23);
        picker.getRootView().findViewById(R.id.tv_finish).performClick();
        assertEquals("30天", ((TextView) editor.findViewById(R.id.wish_time)).getText().toString());

        editor.findViewById(R.id.add).performClick();
        // The count of one assumes an empty wish table at the start of the test; createTime is
        // compared with today's date in yyyy-MM-dd form.
        List<Wish> wishes = MyApplication.daoSession.getWishDao().loadAll();
        assertEquals(1, wishes.size());
        assertEquals("30", wishes.get(0).getWishTime());
        assertEquals("看极光", wishes.get(0).getContent());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), wishes.get(0).getCreateTime());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backgroundChooserStartsOnTheEditorsBackgroundAndReturnsIt() {
        AddXinYuanActivityCopy editor = start(AddXinYuanActivityCopy.class, new Intent());
        editor.findViewById(R.id.ll_bg_choose).performClick();
        // The first trip only feeds a result back: receiveResult hands the editor result code 10
        // with index 30, as the chooser would, so the second tap must pass 30 on.
        Intent toChooser = next(editor, ChooseLetterNewActivity.class);
        shadowOf(editor).receiveResult(toChooser, 10, new Intent().putExtra("index", 30));

        editor.findViewById(R.id.ll_bg_choose).performClick();
        // Building the chooser from the intent the editor just sent checks that index 30 is read
        // as the default background and returned unchanged on finish.
        ChooseLetterNewActivity chooser = start(ChooseLetterNewActivity.class, next(editor, ChooseLetterNewActivity.class));
        assertEquals("默认背景", ((TextView) chooser.findViewById(R.id.tv_des)).getText().toString());
        chooser.findViewById(R.id.tv_finish).performClick();
        assertEquals(10, shadowOf(chooser).getResultCode());
        assertEquals(30, shadowOf(chooser).getResultIntent().getIntExtra("index", -1));

        // Editing a wish starts the chooser on that wish's background too.
        Wish wish = new Wish(null, "学吉他", "30", false, "2026-01-01", null, "40", null, null);
        // The wish is passed as JSON under the "Wish" extra; its seventh constructor argument,
        // "40", must reach the chooser as the integer index 40.
        AddXinYuanActivityCopy edit = start(AddXinYuanActivityCopy.class,
                new Intent().putExtra("Wish", new Gson().toJson(wish)));
        edit.findViewById(R.id.ll_bg_choose).performClick();
        assertEquals(40, next(edit, ChooseLetterNewActivity.class).getIntExtra("index", -1));

        // A member background sends a non-VIP user to the VIP page instead.
        ChooseLetterNewActivity member = start(ChooseLetterNewActivity.class, new Intent().putExtra("index", 35));
        assertEquals("会员背景", ((TextView) member.findViewById(R.id.tv_des)).getText().toString());
        member.findViewById(R.id.tv_finish).performClick();
        assertEquals(ThisVipActivity.class.getName(),
                shadowOf(member).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void olderEditorSavesNoWishBeforeItsDayCountIsPicked() {
        AddXinYuanActivityCopy editor = start(AddXinYuanActivityCopy.class, new Intent());
        ((TextView) editor.findViewById(R.id.content)).setText("看极光");
        // Without a picked day count the add button must only warn: no row is written and the
        // editor stays open.
        editor.findViewById(R.id.add).performClick();
        assertEquals("请设置心愿日期", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.daoSession.getWishDao().loadAll().isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void olderEditorStopsItsKeyboardTimerWhenPaused() throws InterruptedException {
        // Timer threads alive before the editor exists are snapshotted, so only threads the editor
        // starts are checked. The pause, resume, pause order also covers a timer restarted on
        // resume, and every new Timer thread must end within a second after destroy.
        Set<Thread> before = timers();
        ActivityController<AddXinYuanActivityCopy> editor = Robolectric.buildActivity(AddXinYuanActivityCopy.class).setup();
        editor.pause().resume().pause().stop().destroy();
        assertTrue(timersEnd(before));
    }

    @Test
    public void datePageAndLayoutPreviewsOpen() {
        // The date field must show today in yyyy-MM-dd form.
        DataSumActivity dataSum = start(DataSumActivity.class, new Intent());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) dataSum.findViewById(R.id.tv_date)).getText().toString());
        // 86400000 is 24*3600*1000. The day field is read straight after the post with no looper
        // idle, so the screen must update while the event is being posted.
        EventBus.getDefault().post(new UpdateCalucateTimeEvent("86400000"));
        assertEquals("1天", ((TextView) dataSum.findViewById(R.id.day)).getText().toString());

        // The two detail screens are only checked to open with an empty intent and inflate a title
        // view.
        assertNotNull(start(WishDetailNewActivity.class, new Intent()).findViewById(R.id.title));
        assertNotNull(start(WishDetailNewType2Activity.class, new Intent()).findViewById(R.id.title));
    }
}
