package com.zalderel.hcz;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.zalderel.hcz.activity.HomeAct;
import com.zalderel.hcz.activity.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void homeStarts() {
        HomeAct act = Robolectric.buildActivity(HomeAct.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(act.findViewById(R.id.vp_home));
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.bt_login).performClick();
    }
}
