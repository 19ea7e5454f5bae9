/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: the body and status of a reply. */
package com.lidroid.xutils.http;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class ResponseStream extends InputStream {

    private final HttpURLConnection conn;
    private final int statusCode;
    private final InputStream in;

    public ResponseStream(HttpURLConnection conn) throws IOException {
        this.conn = conn;
        statusCode = conn.getResponseCode();
        InputStream body = conn.getInputStream();
        in = "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(body) : body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Content-Length，未知时 -1 */
    public long getContentLength() {
        return conn.getContentLengthLong();
    }

    /** 以 UTF-8 读出全部内容，各行直接相连（不保留换行） */
    public String readString() throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            close();
        }
    }

    public void readFile(String savePath) throws IOException {
        try {
            OutputStream out = new FileOutputStream(savePath);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            close();
        }
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
        } finally {
            conn.disconnect();
        }
    }
}
