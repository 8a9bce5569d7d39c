package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorvono.user.Activity.LoginActivity;
import com.lorvono.user.Activity.SplashActivity;
import com.lorvono.user.Utils.Constant;

import org.junit.Test;

/** Job 1: the launcher loads the settings and, after 3 s, opens login or (with "savelogin") the main screen. */
public class LaunchTest extends AppTest {

    @Test
    public void firstStartOpensLoginWithTheSettingsLoaded() {
        SplashActivity splash = launch();
        assertEquals("forum", Constant.settingModelList.get(1).getSetting_key());
        LoginActivity login = next(splash);
        assertFalse(texts(login.getWindow().getDecorView()).isEmpty());
    }
}
