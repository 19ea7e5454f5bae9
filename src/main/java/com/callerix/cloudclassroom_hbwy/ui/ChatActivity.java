/*
 * Shows one chat conversation, chosen by the "uuid" intent extra, from a local database kept in
 * step with the server. onStart either loads everything newer than the highest stored id from the
 * server or reads cached rows, then starts a timer that polls every 5 seconds. Polling, the first
 * load and sending all go through download, which saves each response to a JSON file; poll and
 * send results are merged into the shown list by addChat. Pulling down re-reads a larger page from
 * the database to show older messages.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.ChatMsgViewAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Chat;
import com.callerix.cloudclassroom_hbwy.bean.MyComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * File path of the last polled response; set in the type-0 success callback just before
	 * message 200 is posted, then read by the handler.
	 */
	String target;
	private String relation_id,mContent;
	/**
	 * count is the database page size; paramsId is the chat id sent to the server as "id".
	 */
	private int count=20,paramsId;
	private boolean isBottom;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private FrameLayout pd;
	private Activity activity;
	private EditText mEditTextContent;
	private InputMethodManager imm;
	/**
	 * The list is reassigned in several places, so each reassignment is followed by
	 * mAdapter.setlist to keep the adapter on the current list.
	 */
	private List<Chat>chats=new ArrayList<Chat>();
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * One timer lives as long as the activity; a new task is scheduled on it each onStart.
	 */
	private final Timer timer = new Timer(); 
	private TimerTask task; 

	/**
	 * Created on the main thread, so a polled response is merged into chats and the list on that
	 * thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==200){
				addChat(target,200);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		relation_id=getIntent().getStringExtra("uuid");
		findView();
	}

	private void findView() {
		TextView tv = (TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv.setText(getIntent().getStringExtra("name"));
		pd= (FrameLayout) findViewById(R.id.pd);
		ImageView iv_send=(ImageView) findViewById(R.id.iv_send);
		iv_send.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Starts true so the first merge scrolls to the newest message.
		isBottom = true;

		mAdapter = new ChatMsgViewAdapter(this, chats,user_id);
		mListView.setAdapter(mAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//滚动时记录列表是否停在最底部
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				// Example: 20 rows with the first visible at 12 and 8 visible gives 12 + 8 = 20,
				// so the list counts as at the bottom.
				if ((firstVisibleItem + visibleItemCount )== totalItemCount ) {
					isBottom = true;
				} else {
					isBottom = false;
				}

			}
		});

		mPullToRefreshListView.setOnRefreshListener(                          
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});
	}

	//做成一个异步任务的类，实继承AsyncTask<Void, Void, Integer>
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Only waits about a second and always returns 0, so onPostExecute always reloads.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			return 0 ;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// NORMAL mode stops the list jumping to the bottom while older rows are added.
				mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				int old=chats.size();
				// Widens the query by one page: with 20 rows shown it asks for 40.
				chats=dbHelper.getChats(chats.size()+count,relation_id);
				MyComparator comp = new MyComparator();
				Collections.sort(chats, comp);
				mAdapter.setlist(chats);
				int news=chats.size();
				// With 20 rows before and 40 after, position 19 is selected to hold the view near
				// where the old rows now sit.
				mListView.setSelectionFromTop(news-old-1, 0);
			}
			// Runs for any result so the pull indicator always stops.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Online: fetches every chat newer than the highest id stored for this relation.
		if(netWorkUtil.isNetworkAvailable()){
			paramsId=dbHelper.getMaxChatId(""+relation_id);
			dialog_loading.show();
			download(paramsId, 1);
		}else{
			// Offline: shows only the latest count rows from the database.
			chats=dbHelper.getChats(count,relation_id);
			MyComparator comp = new MyComparator();
			Collections.sort(chats, comp);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size()-1);
		}
		// A new TimerTask is built each time because a cancelled task cannot be scheduled again.
		task = new TimerTask() { 
			public void run() { 
				paramsId=dbHelper.getMaxChatId(""+relation_id);
				download(paramsId, 0);
			} 
		}; 
		// First poll 5 seconds after start, then every 5 seconds, on the timer's own thread.
		timer.schedule(task, 5000, 5000); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.iv_send:
			mContent = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				mEditTextContent.setText("");
				// The server gets the id of the last shown chat, or 0 when the list is empty.
				if(chats.size()>0){
					paramsId=chats.get(chats.size()-1).getId();
				}else{
					paramsId=0;
				}
				download(paramsId, 2);
			}
			break;
		}

	}


	@Override
	protected void onStop() {
		super.onStop();
		// Only the task is cancelled; the timer stays usable for the next onStart.
		task.cancel(); // onStart 重新开始轮询
	}

	protected void onDestroy() {
		super.onDestroy();
		task.cancel();
		// Ends the timer thread; nothing can be scheduled on it afterwards.
		timer.cancel();
	}


	/**
	 * type 2 submits mContent; any other type fetches chats after chatId. Sends and polls write to
	 * separate files, and the local target shadows the field.
	 */
	public void download(final int chatId,final int type) {  

		String url="";
		final String target;
		RequestParams params = new RequestParams(); 
		if(type==2){
			params.addBodyParameter("relation_id",""+relation_id);
			params.addBodyParameter("user_id",""+user_id);
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id",""+chatId);
			url="http://www.training-portal.example/tm/device/chat!submit.do";
			target=MyApplication.getUserJsonDir()+"/Mychat.json";
		}else{
			params.addBodyParameter("relation_id",""+relation_id);
			params.addBodyParameter("id", ""+chatId);
			// A very large count asks for every newer chat in one response.
			params.addBodyParameter("count","9999999");
			params.addBodyParameter("type","2");
			url="http://www.training-portal.example/tm/device/chat.do";
			target=MyApplication.getUserJsonDir()+"/Hchat.json";
		}
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params,false,
				new RequestCallBack<File>() {
			// Any failure falls back to the latest cached rows and hides both the loading dialog
			// and the sending indicator.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				pd.setVisibility(View.GONE);
				chats=dbHelper.getChats(count,relation_id);
				MyComparator comp = new MyComparator();
				Collections.sort(chats, comp);
				mAdapter.setlist(chats);
				mListView.setSelection(chats.size()-1);
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();
				// Poll results are handed to the main thread through the handler rather than
				// merged here.
				if(type==0){
					ChatActivity.this.target=target;
					handler.sendEmptyMessage(200);
				}else if(type==1){
					// The first load stores the response in the database, then re-reads the newest
					// page from it.
					parse.ParserChats(target,dbHelper, relation_id);
					chats=dbHelper.getChats(count,relation_id);
					MyComparator comp = new MyComparator();
					Collections.sort(chats, comp);
					mAdapter.setlist(chats);
					mListView.setSelection(chats.size()-1);
				}else if(type==2){//发消息
					addChat(target,2);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Removes shown chats whose ids the response lists for deletion, appends new chats not already
	 * present (by Chat.equals), then re-sorts and refreshes the list.
	 */
	public void addChat(String target,int what){
		pd.setVisibility(View.GONE);
		List<Chat> tempChats = parse.getListChats(target,dbHelper, relation_id);
		int[] ids = parse.getdelChats(target, dbHelper);
		int init = chats.size();
		int chatssize = 0;
		int tempssize = 0;
		// After a removal i is stepped back so the element moved into slot i is also checked.
		if (ids != null) {
			for (int i = 0; i < chats.size(); i++) {
				int cid = chats.get(i).getId();
				for (int j = 0; j < ids.length; j++) {
					if(cid == ids[j]){
						chats.remove(i);
						i--;
						chatssize++;
						break;
					}
				}
			}
		}
		// end is the size after deletions; with ids [2] and chats [1,2,3], init is 3 and end is 2.
		int end = chats.size();
		if(tempChats!=null){
			for (int i = 0; i < tempChats.size(); i++) {
				Chat o = tempChats.get(i);
				if (!chats.contains(o)) {
					chats.add(o);
					tempssize++;
				}
			}
		}
		// Nothing deleted and nothing added means the view is left untouched.
		if (chatssize != 0||tempssize!=0) {
			int newsize = chats.size();
			MyComparator comp = new MyComparator();
			Collections.sort(chats, comp);
			// Refreshes when the size changed or nothing was deleted; one deletion plus one
			// addition gives init 3, end 2, newsize 3, so no refresh happens here.
			if (init != newsize || init==end) {
				if(isBottom){
					mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				}else{
					mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				mAdapter.setlist(chats);
				// Only a user already at the bottom is moved to the newest row.
				if(isBottom){
					mListView.setSelection(newsize-1);
				}
			}
		}

	}


}
