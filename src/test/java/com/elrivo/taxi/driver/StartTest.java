/*
 * Two Robolectric checks of the app's entry points. One confirms that the application is a RootApp
 * and that the package's launch intent opens LoginAct with its user name and password fields. The
 * other has a logged-in driver open each drawer item in MainActivity and checks which screen each
 * one starts.
 */
package com.elrivo.taxi.driver;

import android.content.Intent;
import android.widget.EditText;

import com.elrivo.taxi.driver.act.DriverAccountActivity;
import com.elrivo.taxi.driver.act.DriverWalletActivity;
import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.root.RootApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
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
        // The activity is built from the launcher intent itself, so extras the launcher adds are
        // what LoginAct sees.
        LoginAct act = Robolectric.buildActivity(LoginAct.class, launch).setup().get();
        assertNotNull((EditText) act.findViewById(R.id.etUserName));
        assertNotNull((EditText) act.findViewById(R.id.etPwd));
    }

    @Test
    public void drawerOpensPersonCenterAccountAndWallet() {
        String phone = JobSupport.loggedInDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the drawer before any of its items are tapped.
        click(main, R.id.rlLeft);
        click(main, R.id.tv_person_center);
        // nextStarted pops one intent per tap, so each assertion sees only the screen that item
        // opened.
        assertEquals(PersonCenterAct.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.tv_wallet);
        assertEquals(DriverWalletActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.tv_account);
        Intent account = nextStarted(main);
        assertEquals(DriverAccountActivity.class.getName(), account.getComponent().getClassName());
        // substring(7) keeps the characters from index 7 onward. For an 11-digit phone such as
        // 13800001234 that is "1234", and the account text must contain "司机1234".
        assertTrue(account.getStringExtra("result").contains("司机" + phone.substring(7)));
    }
}
