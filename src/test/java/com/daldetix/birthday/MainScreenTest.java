package com.daldetix.birthday;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetix.birthday.ui.ImageActivity;
import com.daldetix.birthday.ui.NoFloatWindowActivity;
import com.daldetix.birthday.ui.TipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void helpListsFourQuestionsThatExpandOnTap() {
        NoFloatWindowActivity help = Robolectric.buildActivity(NoFloatWindowActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.rv_questions);
        assertEquals(4, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals(help.getString(R.string.q_1), ((TextView) first.findViewById(R.id.item_q)).getText().toString());
        TextView answer = first.findViewById(R.id.item_answer);
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.ll_item).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(help.getString(R.string.q_3), ((TextView) list.getChildAt(1).findViewById(R.id.item_q)).getText().toString());
        help.clickQQ(null);
        assertEquals("您没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAndTipScreensOpen() {
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("tip", "vivo")).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
        TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
        assertNotNull(tip.findViewById(R.id.bainner));
    }
}
