/*
 * Plain holder that groups image items under one bucket name with a count.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
