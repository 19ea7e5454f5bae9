/*
 * Lists the subjects for the user id passed in the "user_id" extra, and opens a course list when a
 * subject is tapped. The subject JSON is always read from micro.json. When online it is downloaded
 * there first, and when offline the copy left by an earlier download is used, so the list can
 * still show without a network. getFileJson turns the file into Subject objects and hands them to
 * the adapter.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroActivity extends BaseActivity implements View.OnClickListener {

    private SubjectListAdapter adapter;
    private ArrayList<Subject> list;

    private TextView tv_title;

    private ImageView iv_back;

    private ListView listView;
    private String user_id;
    /**
     * Set when the activity is built, under the user's JSON folder; the download target and the
     * offline cache are the same file.
     */
    private String jsonPath = MyApplication.getUserJsonDir()+"/micro.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro);
        user_id = this.getIntent().getStringExtra("user_id");
        intiView();
        list = new ArrayList<>();
        adapter = new SubjectListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Subject subject = (Subject) adapter.getItem(position);
                Intent intent = new Intent(ctx, CourseListActivity.class);
                // CourseListActivity gets type 8 and the tapped subject's id.
                intent.putExtra("type", 8);
                intent.putExtra("subject_id", subject.getId());
                intent.putExtra("name", "课程列表" );
                ctx.startActivity(intent);
            }
        });
        // The loading dialog is shown only on the download path; getFileJson dismisses it on
        // either path.
        if(netWorkUtil.isNetworkAvailable()){
            dialog_loading.show();
            download();
        }else{
            getFileJson(jsonPath);

        }
    }

    public void intiView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        iv_back.setOnClickListener(this);
    }

    public void download() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/subject!microcourse.do", jsonPath, params, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> info) {

                // On success and on failure alike, the file is read; after a failed download, the
                // previous copy is shown.
                getFileJson(jsonPath);

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                getFileJson(jsonPath);
            }
        });

    }

    /**
     * The file must hold "status" set to 1 and a "subject" array. Missing subject fields fall back
     * to opt defaults (0 or ""). A missing status or array, or bad JSON, throws JSONException,
     * which is caught, and the list stays as it was.
     */
    public void getFileJson(String jsonPath) {
        dialog_loading.dismiss();
        String json = FileUtil.ReadTxtFile(jsonPath);
        ArrayList<Subject> tmp = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            int status = object.getInt("status");
            if (status == 1) {
                JSONArray array = object.getJSONArray("subject");
                for (int i = 0; i < array.length(); i++) {
                    Subject subject = new Subject();
                    JSONObject subobj = array.getJSONObject(i);
                    subject.setId(subobj.optInt("id"));
                    subject.setName(subobj.optString("name"));
                    subject.setCreate_time(subobj.optString("create_time"));
                    subject.setTotal_period(subobj.optInt("total_period"));
                    subject.setType(subobj.optInt("type"));
                    subject.setLogo1(subobj.optString("logo1"));
                    subject.setLogo2(subobj.optString("logo2"));
                    subject.setCourse_count(subobj.optInt("course_count"));
                    tmp.add(subject);
                }
                // The new list is fully built before it replaces the adapter's contents in one
                // call.
                adapter.refresh(tmp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
