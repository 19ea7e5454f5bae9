/*
 * Shows the home screen: ten menu entries, each a title string and an icon from two parallel
 * resource arrays, drawn both in a three-column RecyclerView with cell dividers and in a
 * MainGridView. A tap on either view leads to one of four things: MainActivity, LocalWebActivity
 * (which picks its page from the passed name), SupportServiceActivity, or a sign-on request whose
 * returned URL opens in LocalWebActivity. A settings icon, bound through xUtils annotations, opens
 * SetActivity. A separate login helper posts the stored credentials, saves the reply to a JSON
 * file and keeps the user info when its status is 1.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.JHomeBean;
import com.callerix.cloudclassroom_hbwy.bean.JZwyUrlBean;
import com.callerix.cloudclassroom_hbwy.bean.Login;
import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.StringUtils;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.view.MainGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.mainGridView)
    MainGridView mainGridView;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Title resource ids of the menu entries, filled in initGridView and read by both adapters and
     * both click handlers.
     */
    private int[] nameids;
    /**
     * Icon drawable ids, matched to nameids by index; it must be at least as long as nameids
     * because the loops run to nameids.length.
     */
    private int[] imgids;
    private BaseQuickAdapter<JHomeBean, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // Injection has to follow setContentView and come before initGridView, because
        // mainGridView and recyclerView stay null until the @ViewInject fields are bound.
        ViewUtils.inject(this);
        ImageView img = (ImageView) findViewById(R.id.img);
        img.measure(0, 0);
        // 按屏幕宽度等比例设置顶部图片高度
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // Height is the screen width times 308 over 720, with the multiplication done first so
        // integer division loses less; a width of 1080 gives 1080 * 308 / 720 = 462.
        layoutParams.height = MyApplication.getWidth() * 308 / 720;
        img.setLayoutParams(layoutParams);
        initGridView();

    }

    /**
     * Builds the same ten entries into both grids and installs their click routing; it relies on
     * the views being injected already.
     */
    private void initGridView() {
        mainGridView.setOnItemClickListener(this);

        nameids = new int[] {R.string.home_item01, R.string.home_item02, R.string.home_item03, R.string.home_item04,
                R.string.home_item05, R.string.home_item06, R.string.home_item07, R.string.home_item08,
                R.string.home_item09, R.string.home_item10};
        imgids = new int[] {R.drawable.menu9_1, R.drawable.menu9_2, R.drawable.menu9_3, R.drawable.menu9_4,
                R.drawable.menu9_5, R.drawable.menu9_6, R.drawable.menu9_7, R.drawable.menu9_8, R.drawable.menu9_9,
                R.drawable.menu9_10_cela};

        List<JHomeBean> values = new ArrayList<JHomeBean>();
        // Pairs name i with icon i, so moving one array's entries without the other mismatches
        // titles and icons.
        for (int i = 0; i < nameids.length; i++) {
            JHomeBean bean = new JHomeBean();
            bean.pic = imgids[i];
            bean.title = nameids[i];
            values.add(bean);

        }

        recyclerView.setHasFixedSize(true); // 如果Item够简单，高度是确定的，打开FixSize将提高性能
        // Three columns here is what makes positions 0 to 2 the first row in the divider rule
        // below.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        Y_DividerItemDecoration decoration = new Y_DividerItemDecoration(this) {
            @Override
            public Y_Divider getDivider(int itemPosition) {
                Y_DividerBuilder builder = new Y_DividerBuilder();

                // Only the first row (positions 0, 1, 2) gets a top line; every cell gets right
                // and bottom lines, so each row after the first is separated by the bottom line of
                // the row above. Position 4, for example, draws only right and bottom.
                if (itemPosition <= 2) {
                    builder.setTopSideLine(true, ContextCompat.getColor(HomePageActivity.this, R.color.bg_color2), 1, 0f, 0f);
                }
                {
                    builder.setRightSideLine(true, ContextCompat.getColor(HomePageActivity.this, R.color.bg_color2), 1, 0f, 0f);
                }

                {
                    builder.setBottomSideLine(true, ContextCompat.getColor(HomePageActivity.this, R.color.bg_color2), 1, 0f, 0f);
                }

                return builder.create();

            }
        };
        recyclerView.addItemDecoration(decoration);
        // Binds each bean to item_maingridview, passing the title as a string resource id and the
        // picture as a drawable id.
        adapter = new BaseQuickAdapter<JHomeBean, BaseViewHolder>(R.layout.item_maingridview, values) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, JHomeBean data) {
                baseViewHolder.setText(R.id.text, data.title);
                baseViewHolder.setImageResource(R.id.ico, data.pic);
            }
        };

        adapter.openLoadAnimation();// 有默认效果
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Routing here goes by position, so it only matches the intended screen while the
                // arrays keep their current order.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                        // For the MainActivity entries the "title" extra is the int resource id,
                        // not the resolved text.
                        intent.putExtra("title", nameids[position]);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                        intent.putExtra("title", nameids[position]);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                        intent.putExtra("title", nameids[position]);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                        // LocalWebActivity compares this resolved text with the same string
                        // resources to choose its URL, so the two screens must use the same
                        // resources.
                        intent.putExtra("name", getString(nameids[position]));
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                        intent.putExtra("name", getString(nameids[position]));
                        startActivity(intent);

                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                        intent.putExtra("name", getString(nameids[position]));
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                        intent.putExtra("name", getString(nameids[position]));
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                        intent.putExtra("name", getString(nameids[position]));
                        startActivity(intent);
                        break;
                    }
                    case 8: {
                        Intent intent = new Intent(HomePageActivity.this, SupportServiceActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 9: {
                        // The last entry does not open a screen directly; it waits for the sign-on
                        // reply.
                        zwyLogin();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // 普通的GridView可作为对比
        mainGridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return nameids.length;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(int position, View arg1, ViewGroup arg2) {
                View v = View.inflate(HomePageActivity.this, R.layout.item_maingridview, null);
                ImageView ico = (ImageView) v.findViewById(R.id.ico);
                TextView text = (TextView) v.findViewById(R.id.text);
                text.setText(nameids[position]);
                ico.setImageDrawable(getResources().getDrawable(imgids[position]));
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long index) {
        // Routing goes by title resource id rather than position, so this handler keeps its
        // mapping if entries are reordered. An id with no case falls through and does nothing.
        switch (nameids[position]) {
            case R.string.home_item01: {
                Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                intent.putExtra("title", nameids[position]);
                startActivity(intent);
                break;
            }
            case R.string.home_item02: {
                Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                intent.putExtra("title", nameids[position]);
                startActivity(intent);
                break;
            }
            case R.string.home_item03: {
                Intent intent = new Intent(HomePageActivity.this, MainActivity.class);
                intent.putExtra("title", nameids[position]);
                startActivity(intent);
                break;
            }
            case R.string.home_item04: {
                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                intent.putExtra("name", getString(nameids[position]));
                startActivity(intent);
                break;
            }
            case R.string.home_item05: {
                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                intent.putExtra("name", getString(nameids[position]));
                startActivity(intent);

                break;
            }
            case R.string.home_item06: {
                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                intent.putExtra("name", getString(nameids[position]));
                startActivity(intent);
                break;
            }
            case R.string.home_item07: {
                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                intent.putExtra("name", getString(nameids[position]));
                startActivity(intent);
                break;
            }
            case R.string.home_item08: {
                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                intent.putExtra("name", getString(nameids[position]));
                startActivity(intent);
                break;
            }
            case R.string.home_item09: {
                startActivity(new Intent(HomePageActivity.this, SupportServiceActivity.class));
                break;
            }
            case R.string.home_item10: {
                zwyLogin();
                break;
            }
        }
    }

    /**
     * 中国干部网络学院单点登录
     */
    private void zwyLogin() {
        // Asks the server for a sign-on URL for the current user_id, which comes from the base
        // activity since it is not declared here.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
                "http://learning-portal.example/tm/device/zwy_login.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("url", "url====" + arg0.result);
                        // The reply is checked to be JSON before Gson parses it; any other reply
                        // shows the connect-error toast.
                        if (StringUtils.isJson(arg0.result)) {
                            JZwyUrlBean jZwyUrlBean = new Gson().fromJson(arg0.result, JZwyUrlBean.class);
                            // A page opens only when status is 1 and url is non-empty; otherwise
                            // the server's own message is shown.
                            if (jZwyUrlBean.status == 1 && jZwyUrlBean.url != null && !jZwyUrlBean.url.isEmpty()) {
                                Intent intent = new Intent(HomePageActivity.this, LocalWebActivity.class);
                                intent.putExtra("url", jZwyUrlBean.url);
                                // LocalWebActivity matches this exact name text to load the "url"
                                // extra and to show its close button.
                                intent.putExtra("name", "中国干部网络学院");
                                ctx.startActivity(intent);
                            } else {
                                UIs.showToast(HomePageActivity.this, jZwyUrlBean.message, Toast.LENGTH_SHORT);
                            }
                        } else {
                            UIs.showToast(HomePageActivity.this, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network or HTTP failure shows the same connect-error toast as a
                        // non-JSON reply.
                        UIs.showToast(HomePageActivity.this, R.string.dialog_connect_server_err, Toast.LENGTH_SHORT);
                    }

                });
    }

    /**
     * xUtils wires this handler to iv_set during ViewUtils.inject, so it only fires after onCreate
     * has injected.
     */
    @OnClick({R.id.iv_set})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_set:
                startActivity(new Intent(ctx, SetActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Posts the saved username and password, each falling back to "no" when absent, and writes the
     * reply to login.json in the user JSON directory.
     */
    private void getLogin() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", sp.getString("username", "no"));
        params.addBodyParameter("password", sp.getString("password", "no"));

        final String target = MyApplication.getUserJsonDir() + "/login.json";
        netWorkUtil
                .getHttp()
                .download(HttpRequest.HttpMethod.POST, "http://learning-portal.example/tm/device/login.do", target,
                        params, false,
                        new RequestCallBack<File>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                // The reply is parsed from the downloaded file, not from the
                                // response object, so target must be the same path passed to
                                // download.
                                getLogindatainfo(target);
                            }
                        });
    }

    /**
     * Reads the saved reply, parses it as a Login when it is JSON, and hands the raw text to
     * Encrypt.saveUserInfo only when the status is 1. Any exception from saving is discarded.
     */
    private void getLogindatainfo(String path) {
        String result = FileUtil.ReadTxtFile(path);
        if (FileUtil.isJson(result)) {
            Login login = new Gson().fromJson(result, Login.class);
            if (login.getStatus() == 1) {
                try {
                    Encrypt.saveUserInfo(context, result);
                } catch (Exception e) {
                }
            }
        }
    }

}
