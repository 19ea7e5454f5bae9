/*
 * Robolectric tests that drive the account screens through their real views against the test
 * portal server. Each test types into fields and clicks buttons, then idles the main looper until
 * a toast, a dialog or a started activity shows the outcome. Started intents are read from each
 * activity's shadow, and the next screen is built from that intent by hand, since Robolectric does
 * not launch it. Server-side state, such as sent SMS codes and a user's status, is read or changed
 * through PortalServer.state().
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.bean.Download_Course;
import com.callerix.cloudclassroom_hbwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hbwy.tools.DesUtil;
import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.ui.AboutActivity;
import com.callerix.cloudclassroom_hbwy.ui.ChangePasswordActivity;
import com.callerix.cloudclassroom_hbwy.ui.HomePageActivity;
import com.callerix.cloudclassroom_hbwy.ui.LoginActivity;
import com.callerix.cloudclassroom_hbwy.ui.RegisteredAccountActivity;
import com.callerix.cloudclassroom_hbwy.ui.RetrievePwActivity;
import com.callerix.cloudclassroom_hbwy.ui.RetrievePwCodeActivity;
import com.callerix.cloudclassroom_hbwy.ui.SetActivity;
import com.callerix.stubserver.PortalServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1-6: log in, stay logged in, log out, reset password, register, change password. */
public class AccountTest extends AppTest {

    /**
     * The Robolectric application context, which holds the app's preferences and its stored user
     * info.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The cast assumes the id belongs to an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast showing the text. */
    static void waitToast(final String text) throws Exception {
        // Only the newest toast is checked. tapLogin resets toasts first, so a toast from an
        // earlier step cannot satisfy this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toastText());
            }
        });
    }

    /** Waits until LoginActivity is started (started intents pile up, newest first). */
    static void waitLoginStarted(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so the check can run again on each loop.
                Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
            }
        });
        // Takes the login intent off once it has been seen, so a later check on the same activity
        // starts from the next intent.
        Shadows.shadowOf(a).getNextStartedActivity();
    }

    static String dialogMessage() {
        // Returns null when no alert dialog has been shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : Shadows.shadowOf(d).getMessage().toString();
    }

    /** Logs in and opens the settings screen from the home screen's settings button. */
    static SetActivity openSettings(String user, String password) throws Exception {
        // login returns the intent for the home screen, and start builds that screen from it.
        HomePageActivity home = start(HomePageActivity.class, login(user, password));
        home.findViewById(R.id.iv_set).performClick();
        // The settings intent comes from the home screen's shadow, so SetActivity starts just as
        // the app would start it.
        return start(SetActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheLoginAndOpensHome() throws Exception {
        Intent next = login("zhangsan", "123456");
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        // The config preferences hold the name in plain text, the password in DesUtil's encrypted
        // form (checked by decrypting it) and the user id the server returned.
        SharedPreferences sp = app().getSharedPreferences("config", Context.MODE_PRIVATE);
        assertEquals("zhangsan", sp.getString("username", null));
        assertEquals("123456", DesUtil.decrypt(sp.getString("password", null)));
        assertEquals("11", sp.getString("user_id", null));
        // The user info is stored encrypted with Encrypt.USER_INFO_KEY; once decrypted it must
        // contain the account's realname field.
        String stored = Encrypt.decrypt(Encrypt.USER_INFO_KEY, Encrypt.getUserInfo(app()));
        assertTrue(stored, stored.contains("\"realname\":\"张三\""));
    }

    /** Types and taps login. */
    private static LoginActivity tapLogin(String user, String password) {
        // Clearing toasts first means the next waitToast can only match a toast from this tap.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_name, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.enter).performClick();
        return login;
    }

    @Test
    public void loginRefusesWrongPasswordStoppedAccountAndEmptyFields() throws Exception {
        // A wrong password gets an error toast, and no screen is started.
        LoginActivity login = tapLogin("zhangsan", "bad");
        waitToast("用户名密码错误!");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // An account the server marks as stopped is refused with its own toast.
        login = tapLogin("wangwu", "123456");
        waitToast("该帐号已停用!");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // An empty field is reported in an alert dialog right away, with no waiting, because the
        // check happens before any request.
        tapLogin("", "123456");
        assertEquals("用户名不能为空", dialogMessage());
        tapLogin("zhangsan", "");
        assertEquals("密码不能为空", dialogMessage());
        // None of the refused attempts stores user info, so it reads as empty.
        assertEquals("", Encrypt.getUserInfo(app()));
    }

    /** Another client logs in with the same account: the server gives it a new client id. */
    private static void loginElsewhere(String user, String password) throws Exception {
        // Sends the app's login form straight to the test server, which makes the app's current
        // session stale.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.classroom.example/tm/device/login.do").openConnection();
        c.setDoOutput(true);
        // The encrypted password is URL-encoded so that it travels as a single form field.
        c.getOutputStream().write(("username=" + user + "&password=" + URLEncoder.encode(DesUtil.encrypt(password), "UTF-8")).getBytes("UTF-8"));
        // Reading the response code sends the request; 200 means the server accepted the login.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void loginElsewhereOrStoppedAccountLogsOut() throws Exception {
        SetActivity set = openSettings("zhangsan", "123456");
        // Waits until the online checks of the screens already opened have been answered, so their
        // replies cannot interfere with what follows.
        waitRequestsDone();
        assertEquals(HomePageActivity.class.getName(), // 这两个页面的检查已通过，没有退出
                Shadows.shadowOf(set).peekNextStartedActivity().getComponent().getClassName());
        loginElsewhere("zhangsan", "123456");
        // 下一个页面启动时检查在线状态
        set.findViewById(R.id.set_gybrj).performClick();
        // The online check made when AboutActivity starts finds the replaced session, shows the
        // login_status toast and sends the user to LoginActivity.
        AboutActivity about = start(AboutActivity.class, Shadows.shadowOf(set).getNextStartedActivity());
        waitLoginStarted(about);
        assertEquals(app().getString(R.string.login_status), toastText());
        // Being logged out also clears the stored user info.
        assertEquals("", Encrypt.getUserInfo(app()));

        // The second case logs in again, then stops the account on the server instead of logging
        // in elsewhere.
        set = openSettings("zhangsan", "123456");
        waitRequestsDone();
        // Sets status 0 on user 11, the id that login stored; the next online check then logs out
        // with the stopped-account toast.
        PortalServer.state().user(11).status = 0;
        set.findViewById(R.id.set_gybrj).performClick();
        about = start(AboutActivity.class, Shadows.shadowOf(set).getNextStartedActivity());
        waitLoginStarted(about);
        assertEquals("该帐号已停用", toastText());
    }

    @Test
    public void logoutPausesDownloadsAndKeepsTheName() throws Exception {
        SetActivity set = openSettings("zhangsan", "123456");
        // Saved with status 3; after logout, the pause query must return this record with status
        // 4.
        Download_Course running = new Download_Course();
        running.setCourse_sco_id("301_item_1");
        running.setStatus(3);
        set.dbUtil.save(running);
        set.findViewById(R.id.set_tcdl).performClick();
        Intent next = Shadows.shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, set.dbHelper.getPauseDownloadCourse().get(0).getStatus());
        // Logging out also stops NetworkStateService.
        Intent stopped = Shadows.shadowOf(set).getNextStoppedService();
        assertEquals(NetworkStateService.class.getName(), stopped.getComponent().getClassName());
        // The user id is removed, so the default "no" comes back.
        assertEquals("no", app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", "no"));
        assertEquals("", Encrypt.getUserInfo(app()));
        // A login screen started from the logout intent shows the kept name and password already
        // filled in.
        LoginActivity login = start(LoginActivity.class, next);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    /** Asks for the SMS code; the test reads it as the user reads the message. */
    private static String sendCode(Activity a, String mobile) throws Exception {
        type(a, R.id.et_user_phone, mobile);
        TextView send = (TextView) a.findViewById(R.id.tv_send_code);
        send.performClick();
        // After the send toast, the button must show its resend label and stay disabled.
        waitToast("验证码已发送");
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新获取("));
        assertFalse(send.isEnabled());
        // The test server keeps each code it sent, keyed by mobile number, so the test reads the
        // code there instead of from a message.
        return PortalServer.state().smsCodes.get(mobile);
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The reset link opens the code screen, and a correct code leads on to the new-password
        // screen.
        login.findViewById(R.id.tv_reset_password).performClick();
        RetrievePwCodeActivity code = start(RetrievePwCodeActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        type(code, R.id.et_user_code, sendCode(code, "13800000011"));
        code.findViewById(R.id.tv_next).performClick();
        RetrievePwActivity pw = start(RetrievePwActivity.class, Shadows.shadowOf(code).getNextStartedActivity());
        type(pw, R.id.et_new_pwd, "abc123");
        // A confirmation that differs by one character is refused with a toast and no request is
        // made.
        type(pw, R.id.et_confirm_pwd, "abc124");
        pw.findViewById(R.id.tv_confirm).performClick();
        assertEquals("两次输入的密码不一致", toastText());
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // 按钮防连击，下一帧才能再点
        type(pw, R.id.et_confirm_pwd, "abc123");
        pw.findViewById(R.id.tv_confirm).performClick();
        // A successful reset returns to the login screen.
        waitLoginStarted(pw);
        // Afterwards the old password fails and the new one logs in.
        tapLogin("zhangsan", "123456");
        waitToast("用户名密码错误!");
        assertNotNull(login("zhangsan", "abc123"));
    }

    @Test
    public void registerAnAccountThatLogsIn() throws Exception {
        // The registration screen is started directly, not reached from the login screen.
        RegisteredAccountActivity reg = start(RegisteredAccountActivity.class,
                new Intent(app(), RegisteredAccountActivity.class));
        type(reg, R.id.et_user_code, sendCode(reg, "13900000099"));
        type(reg, R.id.et_username, "sunqi");
        type(reg, R.id.et_pwd, "qwe789");
        // Registering with the code the server sent leads back to login with a success toast, and
        // the new account can then log in.
        reg.findViewById(R.id.tv_registered).performClick();
        waitLoginStarted(reg);
        assertEquals("注册成功", toastText());
        assertNotNull(login("sunqi", "qwe789"));
    }

    @Test
    public void changePasswordRefusesWrongOldAndMismatch() throws Exception {
        SetActivity set = openSettings("zhangsan", "123456");
        set.findViewById(R.id.set_xgmm).performClick();
        final ChangePasswordActivity change = start(ChangePasswordActivity.class, Shadows.shadowOf(set).getNextStartedActivity());
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "new111");
        type(change, R.id.again_password, "new112");
        // Mismatched new passwords are refused in a dialog before any request is sent.
        change.findViewById(R.id.Change_password).performClick();
        assertEquals("两次输入的新密码不一致", dialogMessage());
        // With matching new passwords but a wrong old one, the server refuses the change.
        type(change, R.id.old_password, "654321");
        type(change, R.id.again_password, "new111");
        change.findViewById(R.id.Change_password).performClick();
        waitToast("密码修改失败");
        type(change, R.id.old_password, "123456");
        // With the right old password the change goes through and the screen finishes itself;
        // AppTest's cleanup allows for a screen that is already closed.
        change.findViewById(R.id.Change_password).performClick();
        waitToast("密码修改成功");
        assertTrue(change.isFinishing());
        // Afterwards only the new password logs in.
        tapLogin("zhangsan", "123456");
        waitToast("用户名密码错误!");
        assertNotNull(login("zhangsan", "new111"));
    }
}
