/*
 * Exercises the settings features: taking, cropping and uploading an avatar; offering an update
 * and refusing the downloaded package; clearing the cache while keeping the current user's data;
 * and the about screen. The answer helper plays the camera and the cropper: it writes a picture to
 * the file each request names and hands back a result. MediaScanner is a content provider
 * registered under the media authority for the camera step. offers narrows the shown dialogs down
 * to update offers, and the portal server's state is read after each flow to see what the app
 * sent.
 */
package com.callerix.cloudclassroom_hbwy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_hbwy.tools.Encrypt;
import com.callerix.cloudclassroom_hbwy.ui.AboutActivity;
import com.callerix.cloudclassroom_hbwy.ui.HomePageActivity;
import com.callerix.cloudclassroom_hbwy.ui.SetActivity;
import com.callerix.stubserver.PortalData;
import com.callerix.stubserver.PortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.callerix.cloudclassroom_hbwy.AccountTest.openSettings;
import static com.callerix.cloudclassroom_hbwy.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 7, 8, 47 and 48: avatar, update, clear cache, about. */
public class SettingsTest extends AppTest {

    /** Android's media scanner, which a camera intent naming a file asks (targetSdk < 30); Robolectric has none. */
    public static class MediaScanner extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Whatever the method, call returns a Bundle holding a file URI for the given path under
         * EXTRA_STREAM; the other operations return empty results.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The camera or cropper answers: writes a picture where the request asked and returns the result. */
    private static Intent answer(Activity a, int size, Intent data) throws Exception {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // The request's EXTRA_OUTPUT decides which file the picture is written to.
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A solid blue square of size by size pixels, saved as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        FileOutputStream file = new FileOutputStream(out.getPath());
        picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        Shadows.shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                data == null ? null : data.putExtra("data", picture));
        return request.intent;
    }

    /** Native graphics, as the start runs, decodes the picture file through its descriptor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromCameraIsCroppedCompressedUploadedAndShown() throws Exception {
        // The provider is registered before the settings screen opens, so it is there when the
        // camera request is made.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        SetActivity set = openSettings("zhangsan", "123456");
        set.findViewById(R.id.roundImage_two_border).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_take_photo).performClick();
        assertFalse(menu.isShowing());
        // The camera answers with a 600 pixel square and the cropper with 300, so the uploaded
        // picture should be 150 wide, half the crop.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(set, 600, null).getAction());
        assertEquals("com.android.camera.action.CROP", answer(set, 300, new Intent()).getAction());
        waitToast("上传成功");

        PortalData.User user = PortalServer.state().user(11);
        // The upload is looked up under the avatar name that the server stored for user 11.
        byte[] sent = PortalServer.state().uploads.get(user.avatar);
        assertEquals(150, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth()); // 压缩为一半
        // The stored user info is decrypted with the app's key and must contain the new avatar
        // name.
        String stored = Encrypt.decrypt(Encrypt.USER_INFO_KEY, Encrypt.getUserInfo(RuntimeEnvironment.getApplication()));
        assertTrue(stored, stored.contains(user.avatar));
        final ImageView avatar = (ImageView) set.findViewById(R.id.roundImage_two_border);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // 图片库分批交付，要让时钟走
                // The wait ends once the shown drawable is a bitmap 150 pixels wide, the same size
                // as the upload.
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 150;
            }
        });
    }

    /** The update dialogs shown so far (the login's progress dialog is an AlertDialog too). */
    private static List<AlertDialog> offers() {
        List<AlertDialog> offers = new ArrayList<AlertDialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                offers.add((AlertDialog) d);
            }
        }
        return offers;
    }

    @Test
    public void updateOfferedForNewerVersionAndUnsignedPackageRefused() throws Exception {
        HomePageActivity home = start(HomePageActivity.class, login("zhangsan", "123456"));
        waitRequestsDone();
        assertEquals(0, offers().size()); // 已是最新版本
        // A latest version of 1.5.0, above the 1.4.0 shown on the about screen, makes opening
        // settings offer an update.
        PortalServer.state().latest_version = "1.5.0";
        home.findViewById(R.id.iv_set).performClick();
        SetActivity set = start(SetActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offers().size() > 0;
            }
        });
        AlertDialog offer = offers().get(0);
        assertEquals(PortalServer.state().update_message, Shadows.shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the accept click show its progress dialog before that dialog
        // is read as the newest one.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitToast("下载失败");
        assertFalse(progress.isShowing());
        // The expected size is the length of target/resources.ap_, and the progress must reach it
        // in full, so the download completed before the package was refused.
        long size = new File("target/resources.ap_").length();
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        // The refused package must not stay in the external cache.
        assertFalse(new File(set.getExternalCacheDir(), "new.apk").exists());
        Intent next = Shadows.shadowOf(set).getNextStartedActivity(); // 没有安装
        assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
        // Only one offer is shown, so the refusal does not bring up the offer again.
        assertEquals(1, offers().size());
    }

    @Test
    public void clearCacheKeepsDownloadedCoursesAndOwnData() throws Exception {
        SetActivity set = openSettings("zhangsan", "123456");
        // 以前下载过的课程 C301 的记录
        SQLiteDatabase db = set.dbUtil.getDatabase();
        // These rows recreate course C301 as downloaded (user course 7, one section at status 5),
        // so clearing must keep its JSON folder.
        db.execSQL("insert into course(id, course_no, deleted) values(?, ?, ?)", new Object[]{301, "C301", 0});
        db.execSQL("insert into user_course(course_id, user_course_id) values(?, ?)", new Object[]{301, 7});
        db.execSQL("insert into scorm(course_id, course_sco_id, user_course_id) values(?, ?, ?)", new Object[]{301, "301_1", 7});
        db.execSQL("insert into download_course(course_sco_id, status) values(?, ?)", new Object[]{"301_1", 5});
        File json = new File(MyApplication.getUserJsonDir());
        // Kept: the category JSON, the C301 folder and user 11's database. Removed: the C399
        // folder, the root folder named 12 and the database of user 12.
        File[] kept = {new File(json, "category.json"), new File(json, "C301"), set.getDatabasePath("11_CloudClassRoom.db")};
        File[] gone = {new File(json, "C399"), new File(MyApplication.rootFile, "12"), set.getDatabasePath("12_CloudClassRoom.db")};
        kept[0].createNewFile();
        kept[1].mkdirs();
        gone[0].mkdirs();
        gone[1].mkdirs();
        gone[2].createNewFile();
        set.findViewById(R.id.set_qlhc).performClick();
        assertEquals("缓存清除完毕!", toastText());
        // Each file is checked with its name as the failure message.
        for (int i = 0; i < 3; i++) {
            assertTrue(kept[i].getName(), kept[i].exists());
            assertFalse(gone[i].getName(), gone[i].exists());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        SetActivity set = openSettings("zhangsan", "123456");
        set.findViewById(R.id.set_gybrj).performClick();
        AboutActivity about = start(AboutActivity.class, Shadows.shadowOf(set).getNextStartedActivity());
        // Each text must appear in exactly one view of the about window.
        for (String text : new String[]{"云课堂", "版本号：1.4.0"}) {
            ArrayList<View> found = new ArrayList<View>();
            about.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(text, 1, found.size());
        }
    }
}
