/*
 * Checks the app's base pieces under Robolectric: the wish table reached through the application's
 * DAO session, the birth-time preferences, and the VIP helper's state and hour-precision date
 * comparison. Each test gets a fresh application, so rows and preferences written in one test are
 * not seen by another.
 */
package com.daldetix.birthday;

import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.util.PreferenceUtil;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void appBuildsAWorkingWishDatabase() {
        WishDao dao = MyApplication.daoSession.getWishDao();
        dao.insert(new Wish(null, "去西藏", "30", false, "2026-01-01", null, "29", "我", "1"));
        dao.insert(new Wish(null, "学游泳", "10", true, "2026-01-01", "2026-01-05", "30", "我", "2"));
        // Only the first row has IsWish false, so exactly one row comes back, and its bg_index is
        // "29", the seventh constructor argument.
        List<Wish> open = dao.queryBuilder().where(WishDao.Properties.IsWish.eq(false)).list();
        assertEquals(1, open.size());
        assertEquals("去西藏", open.get(0).getContent());
        assertEquals("29", open.get(0).getBg_index());
        assertEquals(57, MyApplication.letters_big.size());
    }

    @Test
    public void birthTimeRoundTrips() {
        // A fresh install has no SETTING_TIME value, so the default false is returned.
        assertFalse(PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME, false));
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 08:30:00");
        PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        assertEquals("1990-05-01 08:30:00", PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT));
        assertEquals(true, PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME, false));
    }

    @Test
    public void freshInstallIsNotVipAndDatesOrder() {
        // 0 is the state of a user who never bought VIP. compare_date returns -1 when the first
        // hour is earlier, 1 when it is later, and 0 when the second string is empty.
        assertEquals(0, VipUtilsNew.getVipState());
        assertEquals(-1, VipUtilsNew.compare_date("2026-12-15 09", "2026-12-15 10"));
        assertEquals(1, VipUtilsNew.compare_date("2026-12-16 00", "2026-12-15 23"));
        assertEquals(0, VipUtilsNew.compare_date("2026-12-15 09", ""));
    }
}
