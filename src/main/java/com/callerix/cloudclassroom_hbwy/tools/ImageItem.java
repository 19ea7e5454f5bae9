package com.callerix.cloudclassroom_hbwy.tools;

/**
 * 相册中的一张图片（ImageBucket.imageList的元素）
 */
public class ImageItem {
}
