/*
 * Shows each page of a PDF opened in `MuPDFCore` as one pager page, drawn to a bitmap. Every page
 * uses the same size: screen height, with width scaled from the first page's aspect ratio. Each
 * page renders in its own `AsyncTask`, so the spinner shows until the bitmap is set on the main
 * thread. Tapping a page calls back into `StudyCourseActivity` to show its controller.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.tools.BitmapHelp;
import com.callerix.cloudclassroom_hbwy.ui.StudyCourseActivity;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.BitmapUtils;

public class ViewPagerPdfAdapter extends PagerAdapter {
	private MuPDFCore core;
	private LayoutInflater mInflater;
	private StudyCourseActivity ctx;
	private int width;
	private int height;
	private BitmapUtils bitmapUtils;
	public ViewPagerPdfAdapter(StudyCourseActivity ctx, LayoutInflater mInflater,
			MuPDFCore core) {
		this.ctx = ctx;
		this.mInflater = mInflater;
		this.core = core;
		PointF point= core.getPageSize(0);
		height=MyApplication.getHeight();
		// Page width times screen height over page height, e.g. a 595x842 page on a 1280-high
		// screen gives 904 after the int cast.
		width=(int) (point.x*height/point.y);
		bitmapUtils=BitmapHelp.getBitmapUtils(this.ctx);
	}

	@Override
	public int getCount() {
		// One pager page per PDF page.
		return core.countPages();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mInflater.inflate(R.layout.item_vp_pdf, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = null;
				try {
					// Any exception while drawing is swallowed and leaves `bmp` null.
					bmp = core.drawPage1(position, width, height, 0, 0, width, height, 0L);
				} catch (Exception e) {
				}
				return bmp;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				// The spinner is hidden even when rendering failed, leaving the image empty.
				pb.setVisibility(View.GONE);
				iv.setImageBitmap(result);
			}
		}.execute();
		container.addView(view);
		// Taps on the page image ask the activity to show its playback controls.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.showController();
			}
		});
		return view;
	}
}
