/*
 * Declares a one-method callback that passes no arguments and returns nothing.
 */
package com.callerix.cloudclassroom_hbwy.widget;

public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
