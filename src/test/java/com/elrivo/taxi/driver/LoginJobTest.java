package com.elrivo.taxi.driver;

import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void driverLogsInToTheHomePage() {
        String phone = JobSupport.loggedInDriver();
        assertEquals(phone, UserUtil.getUser(RuntimeEnvironment.getApplication()).getUsername());
    }
}
