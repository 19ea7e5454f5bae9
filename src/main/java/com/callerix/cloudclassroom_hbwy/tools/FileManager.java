/*
 * Returns the image directory, with a trailing slash only when an SD card is reported.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import com.callerix.cloudclassroom_hbwy.MyApplication;

public class FileManager {
	
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {

			return MyApplication.getImgDir() + "/";
		} else{
			return MyApplication.getImgDir();
		}
	}


}
