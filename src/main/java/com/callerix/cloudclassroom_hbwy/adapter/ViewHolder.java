/*
 * Holds the views of one course list row, filled in by xUtils `@ViewInject`, and handles taps on
 * the like area and the collect icon. `setCourseId` must run for each bind so that `course_id` and
 * `index` point at the row being shown. A collect tap flips `isColl`, swaps the icon and saves or
 * deletes the course in the local database. A like tap posts to the server through the static
 * `clickZan`, which caches the returned count and writes it into the row. The static helpers
 * format times, resource-string text and a highlighted substring for other callers.
 */
package com.callerix.cloudclassroom_hbwy.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hbwy.MyApplication;
import com.callerix.cloudclassroom_hbwy.R;
import com.callerix.cloudclassroom_hbwy.bean.CourseZanBean;
import com.callerix.cloudclassroom_hbwy.db.MyDbHelper;
import com.callerix.cloudclassroom_hbwy.tools.FileUtil;
import com.callerix.cloudclassroom_hbwy.tools.NetWorkUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewHolder {
    //课程名称
    @ViewInject(R.id.course_name) public TextView course_name;
    //课程封面
    @ViewInject(R.id.iv_coursebg) public ImageView iv_coursebg;
    //课程讲师
    @ViewInject(R.id.tv_lecturer) public TextView tv_lecturer;
    @ViewInject(R.id.tv_lecturer_period) public TextView tv_lecturer_period;//期数
    @ViewInject(R.id.tv_lecturer_introduction) public TextView tv_lecturer_introduction;
    
    //学习时长
    @ViewInject(R.id.tv_xueshishu) public TextView tv_xueshishu;
    //开课时间
    @ViewInject(R.id.tv_kctime) public TextView tv_kctime;
    //直播时间  课程时长
    @ViewInject(R.id.course_time) public TextView course_time;
    //已选课人数
    @ViewInject(R.id.tv_xuankerenshu) public TextView tv_xuankerenshu;
    
    //点赞个数
    @ViewInject(R.id.tv_zan) public TextView tv_zan;
    //收藏图片
    @ViewInject(R.id.iv_shoucang) public ImageView iv_shoucang;
    
    @ViewInject(R.id.iv_type) public ImageView iv_type;
    
    @ViewInject(R.id.progressBar1) public ProgressBar progressBar1;
    
    @ViewInject(R.id.tv_progress) public TextView tv_progress;
    
    //删除图片
    @ViewInject(R.id.img_check_del) public ImageView checkBox;
    @ViewInject(R.id.delete_action) public TextView tv_delete;
    
    //点赞按钮
    @ViewInject(R.id.iv_zan) public ImageView iv_zan;
    
    //列表row收藏layout
    @ViewInject(R.id.ll_bottom) public RelativeLayout ll_bottom;
    /**
     * Owning adapter; its `list` and `courseType` are read when a collected course is unmarked.
     */
    private CourseListAdapter adapter;
    /**
     * Both values are written only by `setCourseId`; `index` is the row's position in
     * `adapter.list`.
     */
    private int course_id;
    private int index;
    /**
     * Kept in step with the collect icon by `setShoucangStatus`, so the next tap knows which way
     * to toggle.
     */
    private boolean isColl;//是否收藏该课程
    private MyDbHelper dbHelper;
    private NetWorkUtil netWorkUtil;
    private Context ctx;
    public ViewHolder(Context c,CourseListAdapter courseListAdapter) {
        ctx=c;
        adapter=courseListAdapter;
        dbHelper=MyDbHelper.getInstance(c);
        netWorkUtil=NetWorkUtil.getInstance(c);
    }
    /**
     * `ll_zan` has no injected field here; xUtils binds the click to that view by its id inside
     * the row layout.
     */
    @OnClick({R.id.ll_zan,R.id.iv_shoucang})
    public void onClick(View view){
        switch (view.getId()) {
        case R.id.ll_zan:
            //点赞
            clickZan(ctx, tv_zan, course_id);
            // The pressed icon is set straight away, before the server answers and whatever the
            // answer is.
            iv_zan.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ico_ding_down));
            break;
        case R.id.iv_shoucang:
            // Flag and icon change first, then the local collect table is updated with the same
            // `course_id`.
            if(!isColl){
                //收藏
               setShoucangStatus(true);
               dbHelper.saveCollectCourse(course_id);
            }else{
                setShoucangStatus(false);
                dbHelper.deleteCollectCourse(course_id);
                // Only in adapter `courseType` 13 is the row taken out of the list, at `index`. So
                // `index` must match the current list position, or another item is removed.
                if(adapter.courseType==13){
                    adapter.list.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
    public void setCourseId(int id,int position){
        index=position;
        course_id=id;
    }
    /**
     * `true` shows `ico_zan_down` and `false` shows `ico_zan_up`; this is the only place `isColl`
     * changes.
     */
    public void setShoucangStatus(boolean bool){
        isColl=bool;
        iv_shoucang.setImageDrawable(ctx.getResources().getDrawable(bool?R.drawable.ico_zan_down:R.drawable.ico_zan_up));
    }
    public void setZanStatus(boolean bool){
        iv_zan.setImageDrawable(ctx.getResources().getDrawable(bool?R.drawable.ico_ding_down:R.drawable.ico_ding_up));
    }
    /**
     * 
     * @param c
     * @param zan  显示点赞个数的textview
     * @param courseId 课程id
     */
    public static void clickZan(final Context c,final TextView zan,final int courseId){
        // `user_id` is read from `MyApplication` at call time. The course id is sent as its
        // decimal string.
        RequestParams params=new RequestParams();
        params.addBodyParameter("user_id", MyApplication.user_id);
        params.addBodyParameter("course_id", courseId+"");
        NetWorkUtil.getInstance(c).getHttp().send(HttpRequest.HttpMethod.POST,"http://www.course-portal.example/tm/device/course!clickLike.do", params, new RequestCallBack<String>(){
            // A failed request does nothing: no message appears and the count stays as it was.
            @Override
            public void onFailure(HttpException error, String msg) {
                
            }
            @Override
            public void onSuccess(ResponseInfo<String> rs) {
                // A result that is not JSON is ignored.
                if(FileUtil.isJson(rs.result)){
                    CourseZanBean zanBean =new Gson().fromJson(rs.result,CourseZanBean.class);
                    // Status 1 means the like was counted. The new total is stored for `courseId`
                    // and shown in `zan`. Any other status only shows the already-liked toast.
                    if(zanBean.getStatus()==1){
                        MyDbHelper.getInstance(c).setClickLike(courseId, zanBean.getClick_like());
                        zan.setText(zanBean.getClick_like()+"");
                    }else{
                        ToastUtils.show(c, "您已经点过赞了！");
                    }
                }
            }
        });
    }
    /**
     * Below 60 the value becomes the first field, so 5 gives "05:00". Otherwise it splits into
     * quotient and remainder of 60, so 125 gives "02:05:00".
     */
    public static String fromatTimer(int time){
        String timeStr=null;
        if(time<60){
            timeStr=padTwo(time)+":00";
        }else{
            int minute=time/60;
            int second=time-minute*60;
            timeStr = padTwo(minute) + ":" + padTwo(second) + ":00";
        }
        return timeStr;
    }
    /**
     * Adds one leading zero below 10, so 7 becomes "07" and 12 stays "12".
     */
    private static String padTwo(int time){
        String str="";
        if(time<10){
            str+="0";
        }
        return str+time;
    }
    /**setText 字串
     * @param tv 显示的组件
     * @param resId 字串id
     * @param str  需要添加到字串后面的参数
     */
    public static void formatTextView(TextView tv,int resId,Object str){
        // The resource string is a `String.format` pattern that takes `str` as its single
        // argument.
        String text=tv.getContext().getResources().getString(resId);
        tv.setText(String.format(text, str));
    }
    /**设置字串中的str 高亮
     * @param tv  
     * @param text 原字串
     * @param str 需要高亮的字串
     */
    public static void formatTextStyle(TextView tv,String text,String str){
        // Only the first occurrence of `str` is coloured. `str` is expected to occur in `text`.
        int start=text.indexOf(str);
        int end=start+str.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);  
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(tv.getContext().getResources().getColor(R.color.blue));  
        // Exclusive bounds mean characters later inserted at either edge of the span are not
        // coloured blue.
        builder.setSpan(blueSpan,start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);  
    }
}
