/*
 * Shows a course catalogue as one list whose header holds a search box, a category grid and a
 * strip of year tabs, with the chosen category's subjects below. Category data is POSTed for and
 * written to a per-user JSON file, then parsed from that file, so fresh downloads and offline use
 * share one parsing path. Subject data is cached the same way, one file per category id.
 * mSubjectList keeps every subject from the last parse, while mSubjects holds the rows shown,
 * filtered by the selected year's create-time prefix. indexCheck, tvSort and tvYear are shared by
 * the grid, the tabs and the floating label.
 */
package com.callerix.cloudclassroom_hbwy.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_hbwy.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_hbwy.bean.Category;
import com.callerix.cloudclassroom_hbwy.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_hbwy.bean.Category_group;
import com.callerix.cloudclassroom_hbwy.bean.Subject;
import com.callerix.cloudclassroom_hbwy.bean.SubjectBean;
import com.callerix.cloudclassroom_hbwy.tools.DateUtil;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.UIs;
import com.callerix.cloudclassroom_hbwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_hbwy.ui.MainActivity;
import com.callerix.cloudclassroom_hbwy.ui.SerachActivity;
import com.callerix.cloudclassroom_hbwy.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ctx, netWorkUtil and user_id are not declared here and are inherited from the superclass.
 */
public class CategoryFragment  extends BaseFragment implements View.OnClickListener{

    private MyGridView gvCategory;
    private LinearLayout hsv_contentView;
    private HorizontalScrollView hsv_view;
    private MainActivity parentActivity;
    /**
     * One inflated tab per entry of years, same index; tab 0 is the all-years tab. Replaced by
     * every getDate call.
     */
    private ArrayList<View> list;
    /**
     * Position of the selected category in mCategorys; setText reads it and TitleReset sets it
     * back to 0.
     */
    protected int indexCheck=0;
    private SearchView mSearchView;
    private CategoryAdapter categoryAdapter;
    @ViewInject(R.id.listView)
	private ListView mListView;
    private LayoutInflater mInflater;
    private SubjectListAdapter subjectListAdapter;
    /**
     * Unfiltered subjects from the last parse; each year filter starts again from this list.
     */
    private List<Subject> mSubjectList = new ArrayList<Subject>();
    private List<Category> mCategorys = new ArrayList<Category>();
    /**
     * Rows handed to subjectListAdapter; replaced with a new list on each filter or reload rather
     * than cleared.
     */
    private List<Subject> mSubjects = new ArrayList<Subject>();
    private String[] years;
	private String AllYear="所有年份";
	/**
	 * tvSort is the label shown, with the year character added, while tvYear is the raw prefix
	 * matched against create_time; both equal the all-years label when no year is chosen.
	 */
	private String tvSort=AllYear;
	private String tvYear=AllYear;
	/**
	 * 顶部实现悬浮的TextView,要始终置顶
	 */
	@ViewInject(R.id.tv_suspension)
	private TextView tv_suspension;
	
    /**
     * Compared with the lecture category name to pick the course list type and whether the year
     * strip shows.
     */
    private String categoryName="全部";
    /**
     * Kept so TitleReset can switch groups without reading the file again.
     */
    private CategoryGroupBean mBean;
	/**
	 * subjectJson changes with every category, since its file name embeds the category id.
	 */
	private String subjectJson;
	private String categoryJson;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	private View TitleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast binds this fragment to MainActivity, whose loading dialog dialogShow and
		// dialogHide share.
		parentActivity = (MainActivity) getActivity();
		mInflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);
		// Fills the @ViewInject fields and binds the @OnClick handler; injected views are unusable
		// before this.
		ViewUtils.inject(this, view);
		
		tv_title.setText(R.string.fm_category);

		subjectListAdapter = new SubjectListAdapter(ctx, mSubjects);
		// Building the header also creates categoryAdapter and the year tabs, which TitleReset and
		// setText need later.
		TitleView=infoTitleView();
		// The header is added before setAdapter; the item click offset depends on it being row 0.
		mListView.addHeaderView(TitleView);
		mListView.setAdapter(subjectListAdapter);
		/**
		 * 设置此方法后可以实时获取ListView当前正在显示的第一条数据的位置
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 当滚动时调用
			 * 
			 * @param firstVisibleItem
			 *            ListView中第一条数据的位置
			 * @param visibleItemCount
			 *            屏幕能显示的ListView的item个数
			 * @param totalItemCount
			 *            listView中的数据总个数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Row 0 is the header, so once a subject row reaches the top the floating label
				// appears with the current category and year.
				if(firstVisibleItem>=1){
					tv_suspension.setVisibility(View.VISIBLE);
					setText();
				}else{
					tv_suspension.setVisibility(View.GONE);
				}
			}

			/**
			 * 滚动状态改变时调用
			 * 
			 * @param scrollState
			 *            第一次按下屏幕并滑动为SCROLL_STATE_TOUCH_SCROLL，ListView滚动的过程中，
			 *            当用户由手指屏幕状态下松开，由于惯性滑动为SCROLL_STATE_FLING,
			 *            类似上述状态之外为SCROLL_STATE_IDLE
			 * */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header view added before the adapter, so list position 0 is the
				// header and subject rows start at 1. Subtracting one maps the clicked row back to
				// the adapter index; the header itself is no subject.
				if (position < 1) {
					return;
				}
				Subject subject=(Subject) subjectListAdapter.getItem(position-1);
                Intent intent=new Intent(ctx, CourseListActivity.class);
                // The lecture category opens the course list as type 12, every other category as
                // type 8.
                if(categoryName.equals("高层讲坛")){
                    intent.putExtra("type",12);
                }else{
                    intent.putExtra("type",8);
                }
                intent.putExtra("subject_id",subject.getId());
                intent.putExtra("name","课程列表");
                ctx.startActivity(intent);
			}

		});
        // With no network, the last downloaded copy of this file is parsed instead.
        categoryJson=MyApplication.getUserJsonDir()+"/category.json";
        if(netWorkUtil.isNetworkAvailable()){
            DownloadJson();
        }else{
            getFileJson();
        }
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		list.get(0).performClick();// 回到所有年份：标签、年份栏与筛选一并复位
	}
	/**
	 * On failure, an earlier copy of the file is parsed if one exists, otherwise a toast is shown.
	 */
	private void DownloadJson() {
		dialogShow();
		RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.cadre-learning.example/tm/device/category.do",
                categoryJson, params,
                false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						getFileJson();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(FileUtil.isExists(categoryJson)){
							getFileJson();
						}else{
							UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Parses only valid JSON with status 1, and only the first category group; an empty group list
	 * leaves the categories as they were.
	 */
	protected void getFileJson() {
		dialogHide();
		String json = FileUtil.ReadTxtFile(categoryJson);
		if(FileUtil.isJson(json)){
	        mBean = new Gson().fromJson(json,CategoryGroupBean.class);
			if(mBean.getStatus()==1){
                List<Category_group> category_group=mBean.getCategory_group();
                if(category_group!=null&&category_group.size()>0){
                    mCategorys=category_group.get(0).getCategory();
                    TitleReset(0);
                }
			}
		}
	}


	private void dialogShow() {
        // Both helpers check isShowing first, so overlapping loads never show the dialog twice or
        // dismiss it twice.
        if(parentActivity.dialog_loading!=null){
            if(!parentActivity.dialog_loading.isShowing()){
                parentActivity.dialog_loading.show();
            }
        }
	}

	private void dialogHide() {
        if(parentActivity.dialog_loading!=null){
            if(parentActivity.dialog_loading.isShowing()){
                parentActivity.dialog_loading.dismiss();
            }
        }
	}

    /**
     * Switches to group item: its first category becomes selected, the grid and year tabs are
     * reset, and that category's subject file is loaded. The group must hold at least one
     * category, since index 0 is read.
     */
    public void TitleReset(int item) {
        int category_id;
        mCategorys=new ArrayList<Category>();
        mCategorys=mBean.getCategory_group().get(item).getCategory();
        categoryName = mCategorys.get(0).getName();
        category_id = mCategorys.get(0).getId();
        categoryAdapter.refreshList(mCategorys);
        categoryAdapter.refresh(0);
        indexCheck=0;
        // getDate highlights the all-years tab, and the two lines below bring the filter fields in
        // line with it before setText.
        getDate();
        tvSort = AllYear;
        tvYear = AllYear;
        setText();
        mListView.setSelection(0);
        // For example category 7 caches its subjects in 7_subject.json.
        subjectJson=MyApplication.getUserJsonDir()+"/"+category_id+"_subject.json";
        if(netWorkUtil.isNetworkAvailable()){
            DownloadSubjectJson(category_id);
        }else{
            getsubjectJson();
        }
    }

    /**
     * Category id 0 goes to the separate microcourse endpoint; both endpoints get user_id and
     * category_id as POST fields.
     */
    private void   DownloadSubjectJson(int category_id) {
        dialogShow();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("category_id",category_id+"");
        String url_main;
        if(category_id==0){
            url_main="http://www.cadre-learning.example/tm/device/subject!microcourse.do";
        }else{
            url_main="http://www.cadre-learning.example/tm/device/subject.do";
        }
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url_main,
                subjectJson,params,
                false, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        getsubjectJson();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
						if(FileUtil.isExists(subjectJson)){
							getsubjectJson();
						}else{
							UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
						}
                    }
                });
    }
    /**
     * Shows every subject with no year filter, matching TitleReset's reset to all years; a bad
     * file or status other than 1 gives a toast.
     */
    protected void getsubjectJson() {
        dialogHide();
        String json = FileUtil.ReadTxtFile(subjectJson);
        if(FileUtil.isJson(json)){
			SubjectBean bean = new Gson().fromJson(json, SubjectBean.class);
			if(bean.getStatus()==1){
			    mSubjectList=bean.getSubject();
			    mSubjects = new ArrayList<Subject>();
			    subjectListAdapter.notifyDataSetChanged();
			    mSubjects.addAll(mSubjectList);
			    subjectListAdapter.refresh(mSubjects);
			}else{
                UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		}else{
            UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
    }
	/**
	 * @function: 设置头部View
	 */
	private View infoTitleView() {
		// The header's views are looked up before getDate, which fills hsv_contentView.
		View view = mInflater
				.inflate(R.layout.title_course, null);
		mSearchView = (SearchView) view.findViewById(R.id.search);
		gvCategory=(MyGridView) view.findViewById(R.id.gv_category);
		hsv_view= (HorizontalScrollView) view.findViewById(R.id.hsv_view);
	    hsv_contentView= (LinearLayout) view.findViewById(R.id.hsv_content);
		hsv_view.setVisibility(View.VISIBLE);
		iniSearchView();
		getDate();
		// mCategorys is normally still empty here; TitleReset later passes the loaded categories
		// through refreshList.
		categoryAdapter = new CategoryAdapter(getActivity(), mCategorys);
		gvCategory.setAdapter(categoryAdapter);
		Listener();
		return view;
	}
	/**
	 * Remembers whether the keyboard was last seen open, so focus is cleared once per close, not
	 * on every layout pass.
	 */
	boolean isKeyUp=false;
    /**
     * Counts the keyboard as open when the visible frame's bottom is under 80 percent of the
     * view's height and focus is in the SearchView text field; a bottom of 1000 on a 1920 view
     * gives about 0.52. Once that no longer holds, focus is cleared.
     */
    void regeKeyListener(final View v){
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View focus = ctx.getCurrentFocus();
                String name = focus.getClass().getName();
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                double treeVisibleHeight = 1.0 * r.bottom / v.getMeasuredHeight();
                if ((treeVisibleHeight < 0.8) && name.equals("android.widget.SearchView$SearchAutoComplete")) {
                    //输入法打开
                    if(!isKeyUp){
                        isKeyUp=true;
                    }
                } else {
                    //输入法隐
                    if(isKeyUp){
                        focus.clearFocus();
                        mSearchView.clearFocus();
                        isKeyUp=false;
                    }
                }
            }
        });
    }

	private void iniSearchView() {
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(new MySearchViewListener());
	}

	private class MySearchViewListener implements SearchView.OnQueryTextListener {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Empty submissions are ignored; a query opens the search screen as the text extra,
			// then the box is cleared without submitting again.
			if (!TextUtils.isEmpty(query)) {
				Intent intent = new Intent(ctx, SerachActivity.class);
				intent.putExtra("text", query);
				startActivity(intent);
				mSearchView.setQuery("", false);
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}
	}
	/**
	 * @function: 隐藏软键盘
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) parentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View v = ctx.getCurrentFocus();
			// With no focused view there is nothing to hide.
			if (null == v) {
				return;
			}
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			mSearchView.clearFocus();
		}
	}
	/**
	 * Rebuilds the year strip: each tab is one fifth of the screen wide, rounded, so 1080 pixels
	 * gives 216, and only tab 0 starts highlighted. A tab click restyles all tabs and filters
	 * mSubjectList into a new mSubjects.
	 */
	private void getDate() {
		hsv_contentView.removeAllViews();
		list = new ArrayList<View>();
		years = DateUtil.Arr_YearsDate1();
		// Slot 0 becomes the all-years entry, so years needs at least one element and real years
		// start at index 1.
		years[0] = AllYear;
		for (int i = 0; i< years.length; i++) {
			View view= LayoutInflater.from(ctx).inflate(R.layout.item_linearlayout, null);
			final TextView year=(TextView) view.findViewById(R.id.tv_item);
			final View line=view.findViewById(R.id.tv_bottom);
			if(i==0){
				year.setText(years[0]);
			}else{
				year.setText(years[i] + "年");
			}
			year.setGravity(Gravity.CENTER);
			list.add(view);
			hsv_contentView.addView(view,(int)(MyApplication.getWidth()/5+0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
			line.setVisibility(View.GONE);
			year.setTextAppearance(ctx,R.style.Variable_date);
			line.setVisibility(View.GONE);
			if(i==0){
				year.setTextAppearance(ctx,R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
			}
			// A final copy of the index lets each listener keep its own tab position.
			final int j=i;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Puts the tab left of the clicked one at the left edge; with 216 pixel tabs,
					// tab 3 scrolls to 432.
					hsv_view.smoothScrollTo((j-1)*(int)(MyApplication.getWidth()/5+0.5f), 0);
					//将所有控件初始化
					for (View views : list) {
						TextView year=(TextView) views.findViewById(R.id.tv_item);
						View line=views.findViewById(R.id.tv_bottom);
						year.setTextAppearance(ctx,R.style.Variable_date);
						line.setVisibility(View.GONE);
					}
					if(j==0){
						tvSort=AllYear;
						tvYear= AllYear;
						setText();
					}else{
						// If years[j] were 2016, the label would read 2016 with the year
						// character, and subjects whose create_time starts with 2016 would be
						// kept.
						tvSort=years[j]+"年";
						tvYear= years[j];
						setText();
					}
					year.setTextAppearance(ctx,R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					mSubjects=new ArrayList<Subject>();
				    subjectListAdapter.notifyDataSetChanged();
					for (int i = 0; i < mSubjectList.size(); i++) {
						String startTime=mSubjectList.get(i).getCreate_time();
						if(startTime.startsWith(tvYear)||tvSort.equals(AllYear)){
							mSubjects.add(mSubjectList.get(i));
						}
					}
					subjectListAdapter.refresh(mSubjects);
				}
			});
		}
	}
	/**
	 * On a category tap, selects the cell, hides the year strip for the lecture category, then
	 * downloads that category's subjects and runs refreshView on success or failure, so a cached
	 * file still shows after an error.
	 */
	private void Listener() {
		gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				indexCheck=position;
				categoryAdapter.refresh(position);
				int category_id=mCategorys.get(position).getId();
				categoryName = mCategorys.get(position).getName();
				if(categoryName.equals("高层讲坛")){
					list.get(0).performClick();// 年份栏隐藏后不再按所选年份筛选
					hsv_view.setVisibility(View.GONE);
				}else {
					hsv_view.setVisibility(View.VISIBLE);
				}
				String url_main;
				if(category_id==0){
					url_main="http://www.cadre-learning.example/tm/device/subject!microcourse.do";
				}else{
					url_main="http://www.cadre-learning.example/tm/device/subject.do";
				}
                // Set before the request, so refreshView reads the file of the tapped category.
                subjectJson=MyApplication.getUserJsonDir()+"/"+category_id+"_subject.json";
				if(netWorkUtil.isNetworkAvailable()){
                    dialogShow();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id",user_id);
                    params.addBodyParameter("category_id",category_id+"");
                    netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url_main,
                            subjectJson,params,
                            false, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    refreshView();
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    refreshView();
                                }
                            });
                }else{
                    refreshView();
                }
			}
		});
	}


    /**
     * Shows the file's subjects filtered by the current year; an invalid file or status other than
     * 1 empties the list silently.
     */
    public void refreshView(){
        dialogHide();
        String json = FileUtil.ReadTxtFile(subjectJson);
        Gson gson = new Gson();
        if(!FileUtil.isJson(json)){
            mSubjects = new ArrayList<Subject>();
            subjectListAdapter.notifyDataSetChanged();
            subjectListAdapter.refresh(mSubjects);
        }else{
            SubjectBean bean=gson.fromJson(json,SubjectBean.class);
            if(bean.getStatus()==1){
                mSubjects = new ArrayList<Subject>();
                subjectListAdapter.notifyDataSetChanged();
                mSubjectList=bean.getSubject();
                for (int i = 0; i < mSubjectList.size(); i++) {
                    String startTime=mSubjectList.get(i).getCreate_time();
                    // tvSort starts with the all-years label only when no year is chosen, letting
                    // every subject through.
                    if(startTime.startsWith(tvYear)||tvSort.startsWith(AllYear)) {
                        mSubjects.add(mSubjectList.get(i));
                    }
                }
                subjectListAdapter.refresh(mSubjects);
            }else{
                mSubjects = new ArrayList<Subject>();
                subjectListAdapter.notifyDataSetChanged();
                subjectListAdapter.refresh(mSubjects);
            }
        }
    }
	/**
	 * Back finishes the host activity, the search icon opens search without a query, and the
	 * floating label returns the list to the header.
	 */
	@Override
	@OnClick(value = {R.id.iv_back,R.id.iv_search,R.id.tv_suspension})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
				ctx.finish();
			break;
		case R.id.iv_search:
			startActivity(new Intent(ctx,SerachActivity.class));
			break;
		case R.id.tv_suspension:
			mListView.setSelection(0);
			break;
		}
	}
	/**
	 * Label is category name, a dash and the year label; if indexCheck is outside mCategorys the
	 * first name is used, an empty list gives an empty name, so index 3 with two categories shows
	 * the first.
	 */
	public void setText() {
		String defaultName= mCategorys.size()>0 ?mCategorys.get(0).getName(): "";
		String name= indexCheck<mCategorys.size() ?mCategorys.get(indexCheck).getName():defaultName;
		tv_suspension.setText(name+"-"+tvSort);
	}
}
