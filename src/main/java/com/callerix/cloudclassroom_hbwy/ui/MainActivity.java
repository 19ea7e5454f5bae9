/*
 * Main screen with four tabs that hosts the recommend, category, learning-center and my-class
 * fragments. While online it refreshes the user's course list into the database, and it syncs push
 * tags with the server's notice list. netWorkUtil, user_id, parse, dbHelper, context and mInflater
 * are inherited from BaseActivity. Tag syncing runs printUUid first, then getRegisterinfo from its
 * success callback. Both write the same target and fileHelper fields, and the saved tag list is
 * only replaced after the comparison. It starts NetworkStateService in onCreate and stops it when
 * Back is pressed.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hbwy.tools.FileHelper;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_hbwy.ui.fragment.RecommendFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;

    /**
     * fragmentArray, iconArray and titleArrays are matched by index, so a tab's fragment, icon and
     * title must sit at the same position in all three.
     */
    private Class[] fragmentArray = {RecommendFragment.class, CategoryFragment.class, LearnCenterFragment.class,
            MyClassFragment.class};

    private int[] iconArray = {R.drawable.menu1, R.drawable.menu2, R.drawable.menu3, R.drawable.menu4};

    private String[] titleArrays;

    private int titleID;

    private OnButtonClickedListener buttonClickedListener;

    private String target;
    private FileHelper fileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        // Index 2 gets home_item03 and index 3 gets home_item02, which matches the tab numbers
        // chosen in setupTabView.
        titleArrays = new String[4];
        titleArrays[0] = getResources().getString(R.string.fm_recommend);
        titleArrays[1] = getResources().getString(R.string.home_item01);
        titleArrays[2] = getResources().getString(R.string.home_item03);
        titleArrays[3] = getResources().getString(R.string.home_item02);
        //获取用户课程信息。
        if (netWorkUtil.isNetworkAvailable()) {
            getUserCourse();
            printUUid();// 推送标签与服务器一致
        }
        // The "title" extra picks the starting tab; without it the recommend tab is used.
        titleID = this.getIntent().getIntExtra("title", R.string.fm_recommend);
        setupTabView(titleArrays);
        startService(new Intent(context, NetworkStateService.class));
    }

    /**
     * 获取用户课程信息。
     *
     */
    public void getUserCourse() {
        RequestParams params = new RequestParams();
        // The course list is fetched for the logged-in user and written to all_user_course.json.
        params.addBodyParameter("user_id", user_id);
        //文件路径
        final String file = MyApplication.getUserJsonDir() + "/" + "all_user_course.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/user_course!all.do", file, params, false, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                //成功读取用户课程json并解析存入数据库
                String json = FileUtil.ReadTxtFile(file);
                // The saved file is parsed and stored in dbHelper; a failed download is ignored,
                // so the database keeps its old courses.
                parse.saveAllUserCourse(json, dbHelper, -1);
            }
        });
    }

    /**
     * 提供与Url 获取用户关注关键词
     */
    private void getRegisterinfo() {
        target = MyApplication.getUserJsonDir() + "/" + "notice_register.json";
        fileHelper = new FileHelper();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/notice!register.do", target, requestParams, false, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        List<String> noticeRegister = parse.getNoticeRegister(target);
                        // The old uuidList.txt is removed, then each tag from the server reply is
                        // saved through FileHelper.
                        fileHelper.deleteDirectory(MyApplication.getUserDir() + "/uuidList.txt");
                        for (int i = 0; i < noticeRegister.size(); i++) {
                            fileHelper.SavedToText(MainActivity.this, noticeRegister.get(i));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * Syncs push tags: the tags saved last time are compared with the server's list. For example,
     * saved [a, b] and server [b, c] gives deleteTag(a) and setTag(c), while b is left as it is.
     */
    public void printUUid() {
        target = MyApplication.getUserJsonDir() + "/" + "notice_register.json";
        fileHelper = new FileHelper();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/notice!register.do", target, requestParams, false, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        List<String> noticeRegister = parse.getNoticeRegister(target);
                        List<String> strings = fileHelper.readFromFile(MainActivity.this);
                        // With no saved list, as on the first run, every server tag is set.
                        if (strings != null) {
                            for (int i = 0; i < strings.size(); i++) {
                                String s = strings.get(i);
                                if (!noticeRegister.contains(s)) {
                                    XGPushManager.deleteTag(context, s);
                                }
                            }
                            for (int i = 0; i < noticeRegister.size(); i++) {
                                String s = noticeRegister.get(i);
                                if (!strings.contains(s)) {
                                    XGPushManager.setTag(context, s);
                                }
                            }
                        } else {
                            for (int i = 0; i < noticeRegister.size(); i++) {
                                String s = noticeRegister.get(i);
                                XGPushManager.setTag(context, s);
                            }
                        }
                        // 对比完成后再保存新的标签列表
                        getRegisterinfo();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }


    /**
     * back activity
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The course list is refreshed again each time the activity becomes visible while the
        // network is up.
        if (netWorkUtil.isNetworkAvailable()) {
            getUserCourse();
        }
    }

    /**
     * Downloads notices to notice.json, stores them through parse, then calls the registered
     * listener so the fragment can refresh.
     */
    private void getNotice() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user_id", user_id);
        final String jsonPath = MyApplication.getUserJsonDir() + "/" + "notice.json";
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/notice.do", jsonPath, requestParams, false, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        parse.parseNotice(jsonPath, dbHelper);
                        if (buttonClickedListener != null) {
                            buttonClickedListener.onclicked();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    private void setupTabView(String[] titleArrays) {
        // Tabs are tagged by title and their fragments go into realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        int tabcount = fragmentArray.length;
        for (int i = 0; i < tabcount; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArrays[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Resource ids are mapped to tab positions; the recommend id or any id not listed leaves
        // tab 0 selected.
        switch (titleID) {
            case R.string.fm_recommend:
                break;
            case R.string.home_item01:
                mTabHost.setCurrentTab(1);
                break;
            case R.string.home_item02:
                mTabHost.setCurrentTab(3);
                break;
            case R.string.home_item03:
                mTabHost.setCurrentTab(2);
                break;
        }
    }

    /**
     * The index must be below iconArray's length of 4; the indicator shows only the icon.
     */
    private View getTabItemView(int index) {
        View view = mInflater.inflate(R.layout.tab_indicator, null);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(iconArray[index]);
        return view;
    }

    // 监听返回键，停止网络状态服务并退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the network service, finishes, and consumes the key with true, so the default
        // handling doesn't run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopService(new Intent(MainActivity.this, NetworkStateService.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnButtonClickedListener {
        void onclicked();
    }

    /**
     * Only one listener is held; each call replaces the one before.
     */
    public void setButtonClickedListener(OnButtonClickedListener listen) {
        buttonClickedListener = listen;
    }
}
