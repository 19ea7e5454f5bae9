/*
 * Integer codes for course kinds as constants; the values skip 4, so they are not array indices.
 */
package com.callerix.cloudclassroom_hbwy;

public class CourseType {

	public static final int PDFCOURSE = 2;
	public static final int STUDYCOURSE = 3;
	public static final int SINGLEVIDEO = 1;
	public static final int SINGLEANDSPLIT = 6;
	public static final int WEBCOURSE = 5;
}
