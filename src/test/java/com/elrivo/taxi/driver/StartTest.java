package com.elrivo.taxi.driver;

import android.content.Intent;
import android.widget.EditText;

import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.root.RootApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAtLoginWithItsFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RootApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginAct.class.getName(), launch.getComponent().getClassName());
        LoginAct act = Robolectric.buildActivity(LoginAct.class, launch).setup().get();
        assertNotNull((EditText) act.findViewById(R.id.etUserName));
        assertNotNull((EditText) act.findViewById(R.id.etPwd));
    }
}
