package com.elrivo.taxi.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.LoginAct;
import com.elrivo.taxi.driver.dialog.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Steps the job tests share: the backend stand-in, waiting for replies, a driver who has logged in. */
public final class JobSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    private JobSupport() {
    }

    public static Backend backend() {
        return Backend.start();
    }

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper, where xUtils delivers replies, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another screen and returns that intent (permission requests are passed over). */
    public static Intent nextStarted(Activity activity) {
        waitFor("a screen to start", () -> {
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null && next.getAction() != null && next.getAction().contains("REQUEST_PERMISSIONS")) {
                Shadows.shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms of the previous one, so it waits that out. */
    public static void click(Activity activity, int id) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A reviewed driver, logged in on LoginAct as a driver would, on a phone of its own: xUtils' cookie store
     * outlives Robolectric's app, and SocketService takes its key from the second stored cookie.
     */
    public static String loggedInDriver() {
        String phone = newPhone();
        backend().addDriver(phone, "123456");
        org.xutils.http.cookie.DbCookieStore.INSTANCE.removeAll();
        LoginAct login = login(phone, "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return phone;
    }

    /** Opens LoginAct and sends the phone and password; the reply is still to come. */
    public static LoginAct login(String phone, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.etUserName, phone);
        type(login, R.id.etPwd, password);
        click(login, R.id.btnSure);
        return login;
    }

    /** A form POST as another phone sends it (e.g. "https://api.example/...", "k", "v"); Set-Cookie pairs are added to cookies. */
    public static String post(String url, java.util.List<String> cookies, String... kv) {
        backend();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", String.join("; ", cookies));
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            for (java.util.Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet()) {
                for (String set : "Set-Cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : java.util.Collections.<String>emptyList()) {
                    cookies.add(set.split(";")[0]);
                }
            }
            return body;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the toast (starting with the text) that tells of a failed request, then checks no loading box of the screen is left. */
    public static void failed(Activity activity, String toast) {
        waitFor("toast " + toast, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
        ShadowToast.reset();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            boolean its = d.getContext() instanceof ContextWrapper && ((ContextWrapper) d.getContext()).getBaseContext() == activity;
            assertFalse("a loading box left showing", d instanceof LoadingDialog && its && d.isShowing());
        }
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
