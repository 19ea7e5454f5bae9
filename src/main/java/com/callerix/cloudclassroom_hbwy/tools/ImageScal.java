/*
 * Turns an image path from the server into a full URL. Null or empty gives "", and http or https
 * URLs pass through unchanged.
 */
package com.callerix.cloudclassroom_hbwy.tools;

/**
 * 图片地址处理
 */
public class ImageScal {

    /** 图片服务器（返回的图片路径为站内相对路径时拼在其前面） */
    private static final String IMAGE_HOST = "http://www.classroom.example";

    /**
     * 把接口返回的图片路径转为完整的图片地址；已是完整地址的原样返回
     */
    public static String getImageUrl(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Exactly one slash joins host and path, so "upload/a.jpg" and "/upload/a.jpg" give the
        // same URL.
        return IMAGE_HOST + (path.startsWith("/") ? path : "/" + path);
    }
}
