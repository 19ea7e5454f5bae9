/*
 * Shows the members of one class in a list that narrows as the user types in the search box.
 * onCreate reads the class id and title from the "bun" bundle extra. A background task then
 * refreshes the cached member file when the network is up and parses it through readUsers. The
 * adapter is created only when that task finishes, and until then the text watcher skips filtering
 * because the adapter is still null.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.UserAdapter;
import com.callerix.cloudclassroom_hbwy.bean.GroupUser;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 同学名单: 班级成员列表,可按姓名筛选
 */
public class GroupListActivity extends BaseActivity {
	private ListView lv_user;
	private TextView tv_empty;
	private UserAdapter adapter;
	/**
	 * Class id read from the launching bundle; it also names the cache file, e.g. id 12 gives key
	 * "class_12" and the file "class_12_user.json".
	 */
	private int group_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		Bundle bun = getIntent().getBundleExtra("bun");
		group_id = bun.getInt("group_id");
		((TextView) findViewById(R.id.tv_title)).setText(bun.getString("name"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_user = (ListView) findViewById(R.id.lv_user);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null until the background load finishes, so keystrokes made
				// before that are not applied to any list.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		showDialog();
		new AsyncTask<Void, Void, ArrayList<GroupUser>>() {
			@Override
			protected ArrayList<GroupUser> doInBackground(Void... params) {
				String key = "class_" + group_id;
				// 有网络时先下载,否则用缓存
				if (netWorkUtil.isNetworkAvailable()) {
					// The download goes to the same cache file that is read on the next line; with
					// no network the last saved copy is read instead.
					netWorkUtil.downloadGroupUser(String.valueOf(group_id), key, false);
				}
				// readUsers runs here on the worker thread, so file reading and JSON parsing stay
				// off the main thread.
				return readUsers(MyApplication.getUserJsonDir() + "/" + key + "_user.json");
			}

			@Override
			protected void onPostExecute(ArrayList<GroupUser> users) {
				dismissDialog();
				adapter = new UserAdapter(ctx, users);
				lv_user.setAdapter(adapter);
				// readUsers returns an empty list on failure, so the empty hint shows for an
				// unreadable cache as well as for a class with no members.
				tv_empty.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * Parses a cached member file: only a JSON object with status 1 and a "user" array yields
	 * members; any other content or a parse error gives an empty list.
	 */
	private ArrayList<GroupUser> readUsers(String path) {
		String json = FileUtil.ReadTxtFile(path);
		if (FileUtil.isJson(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				JSONArray users = jo.optJSONArray("user");
				if (jo.optInt("status") == 1 && users != null) {
					return new Gson().fromJson(users.toString(), new TypeToken<ArrayList<GroupUser>>() {}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<GroupUser>();
	}
}
