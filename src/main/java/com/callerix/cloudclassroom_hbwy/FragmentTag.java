/*
 * Two string tag constants, each equal to its own field name.
 */
package com.callerix.cloudclassroom_hbwy;

public class FragmentTag {
	public static final String LOADINGTAG = "LOADINGTAG";
	public static final String ERRTAG = "ERRTAG";

}
