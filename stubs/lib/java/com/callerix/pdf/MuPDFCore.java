/*
 * Stand-in for the app's native MuPDF renderer (com.callerix.pdf.MuPDFCore), whose native library
 * cannot be had. It opens the PDF file it is given and reads the page count and page sizes from the
 * file's own text (page objects "/Type /Page" and their "/MediaBox", else the first "/MediaBox" of
 * the file, as inherited from the page tree), including objects packed in Flate-compressed object
 * streams (PDF 1.5). Page sizes are listed in the order of the objects in the file. Pages are not
 * rendered: drawPage1 gives a white placeholder image showing the page number.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class MuPDFCore {
    private static final Pattern OBJ = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String NUM = "\\s*(-?[\\d.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUM + NUM + NUM + NUM + "\\s*\\]");

    private final List<PointF> pageSizes = new ArrayList<PointF>();

    public MuPDFCore(Context context, String filename) throws Exception {
        File file = new File(filename);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + filename);
        }
        List<String> bodies = new ArrayList<String>();
        Matcher m = OBJ.matcher(text);
        while (m.find()) {
            if (m.group(1).contains("/ObjStm")) {
                readObjectStream(m.group(1), bodies);
            } else {
                bodies.add(m.group(1));
            }
        }
        // 页面未写 MediaBox 时沿用页树上的（找到的第一个），都没有则按 US Letter
        PointF inherited = null;
        for (int i = 0; i < bodies.size() && inherited == null; i++) {
            inherited = mediaBox(bodies.get(i));
        }
        if (inherited == null) {
            inherited = new PointF(612, 792);
        }
        for (String body : bodies) {
            if (PAGE.matcher(body).find()) {
                PointF size = mediaBox(body);
                pageSizes.add(size != null ? size : inherited);
            }
        }
        if (pageSizes.isEmpty()) {
            throw new IOException("no pages found in " + filename);
        }
    }

    /** PDF 1.5 的对象流（FlateDecode 压缩）：解压后按头部的偏移量切成各对象 */
    private static void readObjectStream(String body, List<String> bodies) throws Exception {
        int s = body.indexOf("stream");
        int e = body.lastIndexOf("endstream");
        String dict = body.substring(0, s);
        if (e < 0 || !dict.contains("/FlateDecode")) {
            return;
        }
        s += 6;
        if (body.charAt(s) == '\r') {
            s++;
        }
        if (body.charAt(s) == '\n') {
            s++;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(body.substring(s, e).getBytes("ISO-8859-1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        String dec = out.toString("ISO-8859-1");
        int first = intValue(dict, "/First"), count = intValue(dict, "/N");
        String[] head = dec.substring(0, Math.min(first, dec.length())).trim().split("\\s+");
        for (int i = 0; i < count && 2 * i + 1 < head.length; i++) {
            int from = first + Integer.parseInt(head[2 * i + 1]);
            int to = 2 * i + 3 < head.length ? first + Integer.parseInt(head[2 * i + 3]) : dec.length();
            bodies.add(dec.substring(Math.min(from, dec.length()), Math.min(to, dec.length())));
        }
    }

    private static int intValue(String dict, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)").matcher(dict);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static PointF mediaBox(String text) {
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) {
            return null;
        }
        float x0 = Float.parseFloat(m.group(1)), y0 = Float.parseFloat(m.group(2));
        float x1 = Float.parseFloat(m.group(3)), y1 = Float.parseFloat(m.group(4));
        return new PointF(Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public int countPages() {
        return pageSizes.size();
    }

    /** 页面尺寸，单位为点（1/72 英寸） */
    public PointF getPageSize(int page) {
        PointF size = pageSizes.get(page);
        return new PointF(size.x, size.y);
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH: a white
     * page with its number in the middle. The cookie is not used.
     */
    public Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookie) {
        if (page < 0 || page >= pageSizes.size()) {
            throw new IllegalArgumentException("page " + page + " of " + pageSizes.size());
        }
        Bitmap bmp = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12, Math.min(pageW, pageH) / 10f));
        canvas.drawText((page + 1) + " / " + pageSizes.size(), pageW / 2f - patchX, pageH / 2f - patchY, paint);
        return bmp;
    }
}
