/*
 * Wraps a FragmentManager to show dialog fragments: an alert built from a type and message, and a
 * single loading dialog tracked by a fixed tag. Showing and dismissing the loading dialog both
 * look it up by that tag, so both calls must use the same FragmentManager.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_hbwy.FragmentTag;
import com.callerix.cloudclassroom_hbwy.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_hbwy.dialog.MyDialogFragment;

/**
 * 弹出dialog工具类，添加或减少各类dialog
 */

public class DialogUtils {
	private FragmentManager mFragmentManager;
	Context context;

	/**
	 * 
	 * @param manager
	 *            继承与FragementActivity的getSupportFragmentManager()方法获得
	 */
	public DialogUtils(Context context, FragmentManager manager) {
		this.context = context;
		mFragmentManager = manager;
	}

	/**
	 * 弹出alertDialog，单选框dialog。
	 * 
	 *@param type 错误类型
	 * @param Message
	 *            文本
	 */
	public void showAlertDialog(int type, String Message) {
		// Each call adds a new fragment under ERRTAG without looking for an existing one.
		MyDialogFragment.newInstance(type, Message).show(mFragmentManager,
				FragmentTag.ERRTAG);
	}



	public void showLoadingDialog() {
		LoadingDialogFragment editDialog = (LoadingDialogFragment) mFragmentManager
				.findFragmentByTag(FragmentTag.LOADINGTAG);
		if (editDialog == null) {
			editDialog = new LoadingDialogFragment();
		}
		// 已显示的加载框不再重复添加
		if (!editDialog.isAdded()) {
			editDialog.show(mFragmentManager, FragmentTag.LOADINGTAG);
		}
	}

	public void dismissLoadingDialg() {
		// Does nothing when no fragment is found under the loading tag.
		LoadingDialogFragment editDialog = (LoadingDialogFragment) mFragmentManager
				.findFragmentByTag(FragmentTag.LOADINGTAG);
		if (editDialog != null) {
			editDialog.dismiss();
		}
	}

}
