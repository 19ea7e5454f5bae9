package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hbwy.download.DownloadCourseService;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hbwy.ui.LoginActivity;
import com.callerix.stubserver.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Shared test base: the replacement server on this machine, the main looper idled until replies arrive. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        PortalServer.start();
        PortalServer.reset();
        // each test is a new app process: singletons bound to an earlier test's context go
        for (Class<?> c : new Class<?>[]{NetWorkUtil.class, DownloadCourseService.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c || f.getType() == DownloadCourseManager.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DownloadCourseManager.downloadHandlers.clear();
        MyApplication.setMark(0);
    }

    /** Screens a test started; closed after it, as their handlers are kept in statics. */
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void closeDb() throws Exception {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen the test finished itself
            }
        }
        started.clear();
        waitRequestsDone(); // no reply of this test may land in the next one
        MyDbHelper.releaseInstance();
    }

    /** Waits until the app's request threads are idle and their replies are handled. */
    public static void waitRequestsDone() throws Exception {
        for (int i = 0; i < 2; i++) {
            Thread.sleep(20);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if (t.getName().equals("HttpUtils") && t.getState() != Thread.State.WAITING) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /** Idles the main looper until the condition holds (replies come back on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The text of the latest toast, also for the app's toasts with their own view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView message = (TextView) toast.getView().findViewById(R.id.message);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Logs in through LoginActivity against the server; returns the activity it started (HomePageActivity). */
    public static Intent login(String user, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.enter).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(login).peekNextStartedActivity() != null || login.isFinishing();
            }
        });
        return Shadows.shadowOf(login).peekNextStartedActivity();
    }
}
