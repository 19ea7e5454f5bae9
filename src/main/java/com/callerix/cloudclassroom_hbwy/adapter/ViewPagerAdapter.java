/*
 * Feeds the advert banner on the recommend page. `getCount` reports `Integer.MAX_VALUE` and each
 * position is reduced modulo the list size, so swiping keeps cycling through the same adverts.
 * Each page is inflated fresh, its image is sized to screen width by half that, and Picasso loads
 * it with a placeholder. A tap opens a course detail, a subject course list or an external URL,
 * depending on the advert's type.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.RecommendBig;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.tools.ImageScal;
import com.callerix.cloudclassroom_hbwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 推荐页面 广告栏的adapter
 */
public class ViewPagerAdapter extends PagerAdapter{

	private List<RecommendBig> list;
	private Activity ctx;
	/**
	 * Captured once in the constructor. Later changes to the list do not change the modulus, and
	 * the list must not be empty.
	 */
	private int size;
	private BitmapUtils bitmapUtils;
	public ViewPagerAdapter(Activity c,List<RecommendBig> adList){
		this.ctx=c;
		this.list=adList;
		size=list.size();
		bitmapUtils=BitmapHelp.getBitmapUtils(ctx);
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v==obj;
	}
	
	@Override
	public float getPageWidth(int position) {
		return 1;
	}
	
	@Override
	public int getCount() {
		// The count is effectively endless, so the pager can scroll forward for a very long time
		// while `instantiateItem` wraps the index.
		return Integer.MAX_VALUE;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view=LayoutInflater.from(ctx).inflate(R.layout.recommend_hotinfo_item, null);
		final ImageView iv_hotinfo=(ImageView) view.findViewById(R.id.iv_hotinfo);
		// Screen width by half of it, e.g. 720 wide gives a 720x360 image.
		int width=MyApplication.getWidth();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,width/2);
		iv_hotinfo.setLayoutParams(params);
		// With three adverts, position 7 maps to item 1.
		final RecommendBig item=list.get(position%size);
		String url=ImageScal.getImageUrl(item.getLogo2_phone());
		Picasso.with(ctx).load(url).placeholder(R.drawable.hotcourse_iphone).error(R.drawable.hotcourse_iphone).into(iv_hotinfo);
		iv_hotinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 treats `param` as an integer course id. Both category branches start
				// `CourseDetailOneActivity` with the same extras.
				if(item.getType()==1){//课程
					if(item.getCategory()==4){
					    Intent detailIntent = new Intent(ctx,
		                        CourseDetailOneActivity.class);
					    detailIntent.putExtra("course_id", Integer.parseInt(item.getParam()));
					    detailIntent.putExtra("courseType", 1);
		                ctx.startActivity(detailIntent);
					}else{
						Intent detailIntent = new Intent(ctx,
		                        CourseDetailOneActivity.class);
		                detailIntent.putExtra("course_id", Integer.parseInt(item.getParam()));
		                detailIntent.putExtra("courseType", 1);
		                ctx.startActivity(detailIntent);
					}
				}else if(item.getType()==2){//专辑
					// Type 2 opens the course list in mode 8, with `param` as the subject id and
					// the category name as its title.
					Intent intent=new Intent(ctx,CourseListActivity.class);
					intent.putExtra("type", 8);
					intent.putExtra("subject_id", Integer.parseInt(item.getParam()));
					intent.putExtra("name", item.getCategory_name());
					ctx.startActivity(intent);
				}else if(item.getType()==3){//跳转 url
					// Type 3 hands the advert URL to whatever app handles `ACTION_VIEW`. Any other
					// type does nothing on tap.
					Uri uri = Uri.parse(item.getUrl());
					Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
					ctx.startActivity(intent);
				}
			}
		});
		// The view is returned as the page key, which is why `isViewFromObject` compares by
		// identity.
		container.addView(view, 0);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void startUpdate(ViewGroup container) {
	}
	@Override
	public Parcelable saveState() {
		// Returning null means no page state is kept across a save.
		return null;
	}
	
}
