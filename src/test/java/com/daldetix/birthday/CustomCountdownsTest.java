/*
 * Robolectric tests of the custom-things list and the screen for adding one, with LitePal storage
 * and preferences checked directly. The first test covers the first open, which seeds twelve
 * things. It then toggles one thing's selection by tapping and deletes one, and checks that a
 * later open reads the stored rows back. The second test follows adding a thing: a non-VIP user
 * gets a VIP prompt, the VIP purchase runs through the description page, and then a thing is
 * saved. The new thing must come back to the list through result code 100.
 */
package com.daldetix.birthday;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldetix.birthday.litepal.Thing;
import com.daldetix.birthday.ui.AddOrEditThingActivity;
import com.daldetix.birthday.ui.MyDingzhiActivity;
import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.pay.activity.PurchaseDescriptionActivity;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomCountdownsTest {

    /**
     * Measuring at exactly 480 × 2000 and laying out on every call makes the RecyclerView bind
     * holders for the current data. Without layout, findViewHolderForAdapterPosition would find no
     * holder.
     */
    private static View row(MyDingzhiActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_thing);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.item_tv)).getText().toString();
    }

    @Test
    public void firstOpenSeedsTwelveThenTapSelectsAndDeleteRemoves() {
        MyDingzhiActivity activity = Robolectric.buildActivity(MyDingzhiActivity.class).setup().get();
        // The first open, with no "firstIn" flag stored, seeds exactly twelve things.
        assertEquals(12, DataSupport.order("id").find(Thing.class).size());
        // The flag is false now, so a later open will not seed again.
        assertFalse(activity.getSharedPreferences("config", 0).getBoolean("firstIn", true));
        assertEquals("吃饭", text(row(activity, 0)));

        row(activity, 0).findViewById(R.id.item_tv).performClick();
        // Selection is stored as the column value "1", which is what the query matches.
        List<Thing> shown = DataSupport.where("selected = ?", "1").find(Thing.class);
        assertEquals(1, shown.size());
        assertEquals("吃饭", shown.get(0).getDescription());
        assertTrue(row(activity, 0).findViewById(R.id.item_tv).isSelected());
        // A second tap clears the selection, both in storage and in the row.
        row(activity, 0).findViewById(R.id.item_tv).performClick();
        assertEquals(0, DataSupport.where("selected = ?", "1").find(Thing.class).size());

        // Deleting row 1 removes one thing, and the thing after it moves up to position 1.
        row(activity, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals(11, DataSupport.order("id").find(Thing.class).size());
        assertEquals("睡觉", text(row(activity, 1)));

        // A later open reads the rows back, newest first, without seeding again.
        MyDingzhiActivity again = Robolectric.buildActivity(MyDingzhiActivity.class).setup().get();
        assertEquals(11, ((RecyclerView) again.findViewById(R.id.rv_thing)).getAdapter().getItemCount());
        assertEquals("写日记", text(row(again, 0)));
    }

    @Test
    public void addNeedsVipThenSavedThingComesBackAndEmptyNameIsRefused() {
        MyDingzhiActivity activity = Robolectric.buildActivity(MyDingzhiActivity.class).setup().get();
        // A non-VIP user gets a popup instead of the add screen.
        activity.findViewById(R.id.iv_add).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("开通VIP(限时降价)，即可享受:",
                ((TextView) pop.getContentView().findViewById(R.id.pop_des)).getText().toString());
        // The popup's button opens the VIP page and closes the popup.
        pop.getContentView().findViewById(R.id.pop_tv_fuc).performClick();
        Intent vipIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThisVipActivity.class.getName(), vipIntent.getComponent().getClassName());
        assertFalse(pop.isShowing());

        // Becoming VIP: the month plan, its description page, then a payment the stand-in lets through.
        AliPayCommonConfig.sharedCommonConfig.succeedNextPayment();
        ThisVipActivity vip = Robolectric.buildActivity(ThisVipActivity.class, vipIntent).setup().get();
        // Choosing the month plan first opens the description page.
        vip.findViewById(R.id.rl_vip_month).performClick();
        Intent description = shadowOf(vip).getNextStartedActivity();
        assertEquals(PurchaseDescriptionActivity.class.getName(), description.getComponent().getClassName());
        // An OK result from the description page starts the payment, and its success makes the
        // user VIP.
        shadowOf(vip).receiveResult(description, android.app.Activity.RESULT_OK, null);
        assertEquals(1, VipUtilsNew.getVipState());

        // Now that the user is VIP, the same button opens the add screen directly.
        activity.findViewById(R.id.iv_add).performClick();
        Intent addIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddOrEditThingActivity.class.getName(), addIntent.getComponent().getClassName());
        AddOrEditThingActivity add = Robolectric.buildActivity(AddOrEditThingActivity.class, addIntent).setup().get();
        // Saving with an empty name shows a toast and keeps the screen open.
        add.findViewById(R.id.tv_keep).performClick();
        assertEquals("事件名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_name)).setText("跑步");
        ((EditText) add.findViewById(R.id.et_times)).setText("3");
        // iv_switch opens the type picker; choosing an item in it closes the picker and updates
        // the unit label.
        add.findViewById(R.id.iv_switch).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_pop).getVisibility());
        // tv_type4 is the per-year choice, which is stored as type 3 below.
        add.findViewById(R.id.tv_type4).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.rl_pop).getVisibility());
        assertEquals("次/年", ((TextView) add.findViewById(R.id.tv_des)).getText().toString());
        add.findViewById(R.id.tv_keep).performClick();
        assertEquals("添加事件成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // A successful save finishes with result code 100, the code the list screen reacts to.
        assertEquals(100, shadowOf(add).getResultCode());

        // Feeding that result back refreshes the list: 12 seeded things plus the new one make 13,
        // with the new one on top.
        shadowOf(activity).receiveResult(addIntent, 100, null);
        assertEquals(13, ((RecyclerView) activity.findViewById(R.id.rv_thing)).getAdapter().getItemCount());
        assertEquals("跑步", text(row(activity, 0)));
        Thing saved = DataSupport.where("description = ?", "跑步").find(Thing.class).get(0);
        assertEquals(3, saved.getTimes());
        assertEquals(3, saved.getType());
        // A newly added thing is stored already selected.
        assertTrue(saved.isSelected());
        // Handling the result starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
