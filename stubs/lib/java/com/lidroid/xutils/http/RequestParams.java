/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: the body parameters of a request. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> texts = new ArrayList<String[]>();
    // 文件参数：{name, File, mimeType}
    private final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        texts.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String key, File file) {
        addBodyParameter(key, file, "application/octet-stream");
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        files.add(new Object[]{key, file, mimeType});
    }

    /** 写出请求体：只有文本时为表单编码，有文件时为 multipart/form-data，均为 UTF-8 */
    public void writeTo(HttpURLConnection conn) throws IOException {
        // The whole body, file contents included, is built in memory before anything is sent, and
        // no upload progress is reported; xUtils 2 streams the parts through its multipart entity.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (String[] p : texts) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
            body.write(sb.toString().getBytes("UTF-8"));
        } else {
            String boundary = "----xutils" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] p : texts) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream out = conn.getOutputStream();
        try {
            body.writeTo(out);
        } finally {
            out.close();
        }
    }
}
