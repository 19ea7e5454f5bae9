/*
 * Drives the home menu and everything it launches under Robolectric, against a stub portal server
 * whose shared state (user status, submitted questions) the tests change and read back. home logs
 * in and opens the home page. tap and grid click the same menu position, once through the
 * RecyclerView and once through the mainGridView handler. Each returns the next started intent, so
 * tests can check that both paths launch the same screen with the same extras. loadedUrl starts a
 * LocalWebActivity from such an intent and reads back the URL its WebView was told to load.
 */
package com.callerix.cloudclassroom_hbwy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.ui.ConsultingOLActivity;
import com.callerix.cloudclassroom_hbwy.ui.HomePageActivity;
import com.callerix.cloudclassroom_hbwy.ui.LocalWebActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.SetActivity;
import com.callerix.cloudclassroom_hbwy.ui.SupportServiceActivity;
import com.callerix.stubserver.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9-12: home menu, main tabs, portal web pages, sign-on, support and online consulting. */
public class HomeTest extends AppTest {

    /**
     * Base of the portal pages that the menu and support screens are expected to load; the tests
     * append the page paths to it.
     */
    static final String PORTAL = "http://learning-portal.example/tm/device/";

    static HomePageActivity home() throws Exception {
        // The intent returned by login becomes the home page's launch intent.
        HomePageActivity home = start(HomePageActivity.class, login("zhangsan", "123456"));
        Shadows.shadowOf(home).getNextStartedActivity(); // 登录页启动首页的那一条
        return home;
    }

    /** Taps menu item pos of the grid the user sees (RecyclerView) and returns what it started. */
    static Intent tap(final HomePageActivity home, int pos) throws Exception {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Scrolling and then idling the main looper makes the RecyclerView bind a holder for pos.
        // findViewHolderForAdapterPosition returns null for unbound positions, so items past the
        // first screen would fail without these steps.
        rv.scrollToPosition(pos);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** The same item through the second grid's handler (MainGridView). */
    static Intent grid(final HomePageActivity home, int pos) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.mainGridView);
        // The click passes a null view, so the grid handler must work from the position alone.
        grid.performItemClick(null, pos, pos);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    static String loadedUrl(Intent intent) {
        LocalWebActivity web = start(LocalWebActivity.class, intent);
        // Robolectric's WebView renders nothing, so the last URL passed to it is the only record
        // of what the screen opened.
        return Shadows.shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        HomePageActivity home = home();
        // Only eight titles exist; positions 8 and 9 never read the array.
        int[] titles = {R.string.home_item01, R.string.home_item02, R.string.home_item03, R.string.home_item04,
                R.string.home_item05, R.string.home_item06, R.string.home_item07, R.string.home_item08};
        for (int i = 0; i < 10; i++) {
            Intent a = tap(home, i);
            Intent b = grid(home, i);
            // Both menu paths must target the same component for every position before the
            // per-range checks.
            assertEquals(a.getComponent(), b.getComponent());
            if (i < 3) {
                assertEquals(MainActivity.class.getName(), a.getComponent().getClassName());
                assertEquals(titles[i], a.getIntExtra("title", 0));
                assertEquals(titles[i], b.getIntExtra("title", 0));
            } else if (i < 8) {
                assertEquals(LocalWebActivity.class.getName(), a.getComponent().getClassName());
                // Web items carry the resolved title text as "name", not the resource id used by
                // the first three.
                assertEquals(home.getString(titles[i]), a.getStringExtra("name"));
                assertEquals(a.getStringExtra("name"), b.getStringExtra("name"));
            } else if (i == 8) {
                assertEquals(SupportServiceActivity.class.getName(), a.getComponent().getClassName());
            } else {
                // 单点登录：status 1 带回的地址在内嵌浏览器中打开
                assertEquals(LocalWebActivity.class.getName(), a.getComponent().getClassName());
                assertEquals("http://credit-portal.example/portal/index!index.action?user_id=11", a.getStringExtra("url"));
                assertEquals(a.getStringExtra("url"), b.getStringExtra("url"));
                // The sign-on URL from the intent must be the one the embedded browser actually
                // loads.
                assertEquals(a.getStringExtra("url"), loadedUrl(a));
            }
        }
        home.findViewById(R.id.iv_set).performClick();
        assertEquals(SetActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSignOnShowsTheServerMessage() throws Exception {
        Intent intent = login("zhangsan", "123456");
        // 只建到 onCreate：账号停用后不让 onStart 的账号检查先把人退出
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).create().get();
        Shadows.shadowOf(home).getNextStartedActivity();
        // Disabling the user in the stub makes the sign-on request fail with the server's message.
        PortalServer.state().userByName("zhangsan").status = 0;
        ((AdapterView<?>) home.findViewById(R.id.mainGridView)).performItemClick(null, 9, 9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toastText() != null;
            }
        });
        assertEquals("用户不存在或已停用", toastText());
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void mainTabsShowTheirData() throws Exception {
        HomePageActivity home = home();
        final MainActivity main = start(MainActivity.class, tap(home, 0));
        final FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
        // Home item 0 opens the main tabs on tab 1.
        assertEquals(1, tabs.getCurrentTab());
        // Indexed by tab number; tab 2's id names a TextView, the others AdapterViews.
        final int[] lists = {R.id.gv_course, R.id.listView, R.id.tv_unstudiedbixiu, R.id.list};
        for (final int t : new int[]{1, 0, 2, 3}) {
            tabs.setCurrentTab(t);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The fragment is found by the current tab's tag. Its view stays null until
                    // the fragment is created, so the poll keeps waiting.
                    View v = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
                    View list = v == null ? null : v.findViewById(lists[t]);
                    // Tab 1 must show more than one row, other lists at least one, and tab 2's
                    // text must contain "(2)".
                    return list instanceof AdapterView ? ((AdapterView<?>) list).getCount() > (t == 1 ? 1 : 0)
                            : list != null && ((TextView) list).getText().toString().contains("(2)");
                }
            });
        }
        // Home items 1 and 2 open the same activity on tabs 3 and 2.
        assertEquals(3, start(MainActivity.class, tap(home, 1)).<FragmentTabHost>findViewById(R.id.tabhost).getCurrentTab());
        assertEquals(2, start(MainActivity.class, tap(home, 2)).<FragmentTabHost>findViewById(R.id.tabhost).getCurrentTab());
    }

    @Test
    public void portalPagesLoadGoBackAndAnswerDialogs() throws Exception {
        HomePageActivity home = home();
        String[] urls = {PORTAL + "info!mobileInfoList.do?info.category_id=notice",
                "http://credit-portal.example/portal/index!index.action",
                PORTAL + "info!mobileInfoList.do?info.category_id=fileStatute", PORTAL + "survey.do?user_id=11",
                PORTAL + "stat!bottom.do"};
        // Menu items 3 to 7 map in order onto urls[0] to urls[4].
        for (int i = 3; i < 8; i++) {
            assertEquals(urls[i - 3], loadedUrl(tap(home, i)));
        }
        SupportServiceActivity support = start(SupportServiceActivity.class, tap(home, 8));
        int[] ids = {R.id.tv_changjianwenti, R.id.tv_caozuozhinan, R.id.tv_lianxiwomen};
        String[] help = {PORTAL + "info!helpingDetail.do?info.title=常见问题",
                "http://learning-portal.example/tm/information/android.html", PORTAL + "info!helpingDetail.do?info.title=联系我们"};
        for (int i = 0; i < 3; i++) {
            support.findViewById(ids[i]).performClick();
            // Each support link starts a web page whose loaded URL is checked.
            assertEquals(help[i], loadedUrl(Shadows.shadowOf(support).getNextStartedActivity()));
        }

        ActivityController<LocalWebActivity> wc = Robolectric.buildActivity(LocalWebActivity.class,
                new Intent().putExtra("name", "通知公告")).setup();
        LocalWebActivity web = wc.get();
        WebView wv = (WebView) web.findViewById(R.id.mWebView);
        ShadowWebView shadow = Shadows.shadowOf(wv);
        // 网页的 alert / confirm 以对话框回答：确定为真，取消为假
        final Boolean[] answer = new Boolean[1];
        // The receiver stores whatever result the page's JsResult gets, so each answer can be
        // checked after the dialog is handled.
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
                answer[0] = r.getResult();
            }
        };
        assertTrue(shadow.getWebChromeClient().onJsAlert(wv, urls[0], "提交成功", new JsResult(receiver)));
        assertEquals("提交成功", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The result is true without any button click, so the alert confirms its result as soon as
        // it is shown.
        assertEquals(Boolean.TRUE, answer[0]);
        for (boolean ok : new boolean[]{true, false}) {
            answer[0] = null;
            JsResult result = new JsResult(receiver);
            assertTrue(shadow.getWebChromeClient().onJsConfirm(wv, urls[0], "确定提交吗？", result));
            // Confirm answers through the positive button and cancels through the neutral one.
            ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEUTRAL).performClick();
            // Idling the main looper delivers the button's click to the dialog handlers.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (ok) {
                assertEquals(Boolean.TRUE, answer[0]);
            } else {
                assertTrue(Shadows.shadowOf(result).wasCancelled()); // Robolectric 的 cancel 只记下“已取消”
            }
        }

        // 返回键沿网页历史回退，到第一页时关闭
        String detail = PORTAL + "info!mobileInfoDetail.do?info.id=1";
        shadow.getWebViewClient().onPageFinished(wv, urls[0]);
        // Returning true and then loading the link means the client keeps links inside the same
        // WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(wv, detail)); // 点网页里的链接
        assertEquals(detail, shadow.getLastLoadedUrl());
        wc.pause().stop().restart().resume(); // 切到别的应用再回来：仍是点开的那页
        assertEquals(detail, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(wv, detail);
        shadow.setCanGoBack(true); // 不渲染的 WebView 自己没有历史
        web.onBackPressed();
        // The first back press goes back in history once and leaves the page open.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void consultingSendsTheQuestionAndRefusesAnEmptyOne() throws Exception {
        HomePageActivity home = home();
        SupportServiceActivity support = start(SupportServiceActivity.class, tap(home, 8));
        support.findViewById(R.id.tv_zaixianzixun).performClick();
        final ConsultingOLActivity c = start(ConsultingOLActivity.class, Shadows.shadowOf(support).getNextStartedActivity());
        EditText box = (EditText) c.findViewById(R.id.et_comment);
        // Text of only spaces counts as empty and is refused with a toast.
        box.setText("   ");
        c.findViewById(R.id.iv_sub).performClick();
        assertEquals("咨询内容不能为空！", toastText());
        box.setText(" 如何补学往年课程？ ");
        c.findViewById(R.id.iv_sub).performClick();
        // Submission is asynchronous, so the test waits for the success toast before checking the
        // box and the stub.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "提交成功！".equals(toastText());
            }
        });
        assertEquals("", box.getText().toString());
        // The stub records the user id and the question with its surrounding spaces trimmed.
        assertEquals("[11:如何补学往年课程？]", PortalServer.state().refers.toString());
    }
}
