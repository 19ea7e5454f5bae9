package com.callerix.cloudclassroom_hbwy.widget;

/**
 * 删除事件的接口
 */
public interface OnDeleteListioner {
    /**
     * 删除
     */
    void onDelete(int position);

    /**
     * 是否可以删除
     */
    boolean isCandelete(int position);

    /**
     * 返回
     */
    void onBack();
}
