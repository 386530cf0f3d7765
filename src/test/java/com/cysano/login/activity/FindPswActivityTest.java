/*
 * Robolectric tests of the find-password screen, each backed by a local SignInServer that is
 * started before and stopped after the test. clickForToast is the one way the tests act: it
 * clicks, then runs the main looper until a new toast appears. That lets the screen's network
 * answers arrive and be checked by their toast text. The tests cover sending a code and its
 * 60-second countdown, right and wrong codes, input refused before any request, having no network,
 * and an unreachable server.
 */
package com.cysano.login.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysano.login.R;
import com.cysano.login.server.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPswActivityTest {
    private static final String MOBILE = "13800138000";

    private SignInServer server;
    private FindPswActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so no sent code carries over from one test to the next.
        server = SignInServer.start();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist.
        activity = Robolectric.buildActivity(FindPswActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast it leads to, letting the main looper run the answers. */
    private String clickForToast(int id) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        // The loop runs at most 500 rounds of 20 ms, about 10 seconds. Each round runs whatever
        // callbacks the background answer has posted to the main looper.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no new toast came before time ran out, this returns the latest earlier toast, and the
        // caller's assertion then fails on its text.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void getCodeAsksTheServerAndStartsTheCountdown() throws Exception {
        // The spaces around the number check that the input is trimmed before it is validated and
        // sent.
        type(R.id.et_user, " " + MOBILE + " ");
        assertEquals("验证码已发送", clickForToast(R.id.tv_getcode));
        assertNotNull(server.codeSentTo(MOBILE));
        // The progress dialog shown during the request must be closed again once the answer
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView getCode = (TextView) activity.findViewById(R.id.tv_getcode);
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // Advancing the clock 61 seconds runs the whole 60-second countdown, which then re-enables
        // the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void rightCodeOpensResetScreenWithTheNumber() throws Exception {
        type(R.id.et_user, MOBILE);
        clickForToast(R.id.tv_getcode);
        // The server reports the code it generated, so the test can type the right one.
        type(R.id.et_code, server.codeSentTo(MOBILE));
        assertEquals("验证成功", clickForToast(R.id.tv_findpsw));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPswActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ResetPswActivity reset = Robolectric.buildActivity(ResetPswActivity.class, next).setup().get();
        assertEquals(MOBILE, ((TextView) reset.findViewById(R.id.tv_reset_mobile)).getText().toString());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        type(R.id.et_user, MOBILE);
        clickForToast(R.id.tv_getcode);
        // This picks whichever of two six-digit codes differs from the real one, so the code is
        // always wrong.
        type(R.id.et_code, server.codeSentTo(MOBILE).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", clickForToast(R.id.tv_findpsw));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void malformedNumberOrCodeIsRefusedBeforeAnyRequest() throws Exception {
        String badNumber = activity.getString(R.string.toast1);
        // A ten-digit number that does not start with 1 must fail validation for both buttons.
        type(R.id.et_user, "2380013800");
        View clear = activity.findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(badNumber, clickForToast(R.id.tv_getcode));
        assertEquals(badNumber, clickForToast(R.id.tv_findpsw));
        // Adding a digit makes twelve, which is also refused.
        type(R.id.et_user, MOBILE + "0");
        assertEquals(badNumber, clickForToast(R.id.tv_getcode));
        type(R.id.et_user, MOBILE);
        // A five-digit code is refused with its own message, even with a valid number.
        type(R.id.et_code, "12345");
        assertEquals(activity.getString(R.string.toast3), clickForToast(R.id.tv_findpsw));
        // None of these attempts reached the server.
        assertNull(server.codeSentTo(MOBILE));
        clear.performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_user)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void noNetworkIsToldAndNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.et_user, MOBILE);
        assertEquals(activity.getString(R.string.toast6), clickForToast(R.id.tv_getcode));
        type(R.id.et_code, "123456");
        assertEquals(activity.getString(R.string.toast6), clickForToast(R.id.tv_findpsw));
        assertNull(server.codeSentTo(MOBILE));
    }

    @Test
    public void unreachableServerGivesTheErrorAndNoCountdown() throws Exception {
        // With the server stopped, the request fails, and the button must stay enabled because no
        // countdown starts.
        server.stop();
        type(R.id.et_user, MOBILE);
        assertEquals(activity.getString(R.string.toast9), clickForToast(R.id.tv_getcode));
        assertTrue(activity.findViewById(R.id.tv_getcode).isEnabled());
    }
}
