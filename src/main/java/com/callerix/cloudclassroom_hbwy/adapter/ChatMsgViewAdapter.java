/*
 * Shows class chat messages in a ListView with two row layouts: a message whose user id matches
 * the given user id uses the right-hand layout, and any other message uses the left-hand one. The
 * constructor sets up the image loader and uses the person_null image both while an avatar loads
 * and when it fails. getView reuses rows through a holder stored as the view tag. It shows the
 * time label only when a message's minute differs from the previous message's minute. setlist
 * replaces the whole list and redraws.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.Chat;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 班级交流的聊天气泡：自己发的消息在右侧，其他人的在左侧。
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * The type values must stay in the range 0 to getViewTypeCount() - 1, because ListView uses
	 * them to pick a recycled row.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;

	private LayoutInflater mInflater;
	private List<Chat> list;
	/**
	 * This string is compared with each message's int user_id after String.valueOf, so "12"
	 * matches user 12 but "012" does not.
	 */
	private String userId;
	private BitmapUtils bitmapUtils;

	public ChatMsgViewAdapter(Context ctx, List<Chat> list, String userId) {
		this.mInflater = LayoutInflater.from(ctx);
		this.list = list;
		this.userId = userId;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}

	/**
	 * Stores the new list reference as given, without copying it, and notifyDataSetChanged makes
	 * the ListView bind every visible row again.
	 */
	public void setlist(List<Chat> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, here TYPE_LEFT and
		// TYPE_RIGHT.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null userId never equals a string, so every message then goes to the left.
		return String.valueOf(list.get(position).getUser_id()).equals(userId) ? TYPE_RIGHT : TYPE_LEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		// The layout is chosen only when inflating. A reused row already has the right layout,
		// because ListView only passes back a convertView of the same view type.
		if (convertView == null) {
			convertView = mInflater.inflate(getItemViewType(position) == TYPE_RIGHT
					? R.layout.item_chat_msg_right : R.layout.item_chat_msg_left, parent, false);
			holder = new ViewHolder1();
			holder.time = (TextView) convertView.findViewById(R.id.tv_chat_time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_chat_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		Chat chat = list.get(position);
		// 与上一条不在同一分钟时才显示时间
		String time = minute(chat.getCreate_time());
		// Example: a message at "... 10:05:12" after one at "... 10:05:59" gives "... 10:05" for
		// both, so no label is shown; the first row always compares as new.
		boolean showTime = position == 0 || !time.equals(minute(list.get(position - 1).getCreate_time()));
		// A null create_time becomes "", which never shows a label even on the first row.
		holder.time.setVisibility(showTime && time.length() > 0 ? View.VISIBLE : View.GONE);
		// The text is set even when the label is hidden, so a recycled row does not keep the
		// previous message's time.
		holder.time.setText(time);
		holder.name.setText(chat.getRealname());
		holder.content.setText(chat.getContent());
		// ImageScal turns the avatar field into the URL to load; the placeholder covers the
		// loading time and any failure.
		bitmapUtils.display(holder.avatar, ImageScal.getImageUrl(chat.getAvatar()));
		return convertView;
	}

	/** "yyyy-MM-dd HH:mm:ss" 截到分钟 */
	private static String minute(String time) {
		if (time == null) {
			return "";
		}
		// Keeps the first 16 characters; strings of 16 or fewer characters are returned whole.
		return time.length() > 16 ? time.substring(0, 16) : time;
	}

	/**
	 * Holds a row's four views so findViewById runs only once per inflated row.
	 */
	class ViewHolder1 {
		TextView time;
		ImageView avatar;
		TextView name;
		TextView content;
	}
}
