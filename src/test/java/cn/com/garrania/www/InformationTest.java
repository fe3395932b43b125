/*
 * Covers the information screens: the notice page shown in H5IndexActivity's WebView, and the
 * feedback form with its photo upload. Robolectric's WebView loads nothing, so the tests call the
 * shadow's chrome and view clients by hand. They play progress, page-finished, link and error
 * events and check which URL gets loaded. The feedback tests submit through Host and then read
 * what was kept in the stubs.run directory. That is feedback.txt, with one line per submission and
 * fields split by |, plus the stored image the line names.
 */
package cn.com.garrania.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.com.garrania.www.acty.information.FeedbackActy;
import cn.com.garrania.www.acty.information.H5IndexActivity;
import cn.com.garrania.www.acty.information.ZiXunActy;
import cn.com.garrania.www.myviews.WebLineView;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Before
    public void setUp() {
        Host.giveRunningTask();
    }

    @Test
    public void noticesOpenWithTheUsersIdAndBackAndRefreshFollowThePageList() throws Exception {
        Activity main = Host.signIn("13800000007", "123456");
        main.findViewById(R.id.btn_zixun).performClick();
        ZiXunActy info = (ZiXunActy) Host.follow(main);
        info.findViewById(R.id.btn_zx).performClick();
        // The first button only needs its intent checked: a URL ending in the info-list path.
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra("url").endsWith("/APP/InfoList"));
        info.findViewById(R.id.btn_tz).performClick();
        H5IndexActivity page = (H5IndexActivity) Host.follow(info);
        WebView web = (WebView) page.findViewById(R.id.websh_webView1);
        ShadowWebView shadow = shadowOf(web);
        // The user's id is appended as the userid query parameter; the doubled slash is part of
        // the expected URL.
        String first = "https://www.gas-portal.example//APP/NotifyList?userid=U1007";
        assertEquals(first, shadow.getLastLoadedUrl());

        WebLineView line = (WebLineView) page.findViewById(R.id.myLine);
        // The progress line shows while the page loads and hides at 100.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, line.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, line.getVisibility());

        shadow.getWebViewClient().onPageFinished(web, first);
        // A link on the same site is loaded with the user's id added, joined with & because the
        // link already has a query.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.gas-portal.example/APP/Notify?id=7");
        String second = "https://www.gas-portal.example/APP/Notify?id=7&userid=U1007";
        assertEquals(second, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, second);

        // The onPageFinished calls record the pages in order. Refresh then reloads the current
        // page and back returns to the previous one.
        page.findViewById(R.id.btn).performClick();
        assertEquals(second, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, second);
        page.findViewById(R.id.im_iv_left).performClick();
        assertEquals(first, shadow.getLastLoadedUrl());

        // A link to another site is loaded as it is, with no user id.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", shadow.getLastLoadedUrl());
        // A key other than back does not close the page.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error shows the refresh view, and clicking
        // that view hides it again.
        shadow.getWebViewClient().onReceivedError(web, -2, "unreachable", first);
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh_h5).getVisibility());
        page.findViewById(R.id.refresh_h5).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.refresh_h5).getVisibility());
    }

    @Test
    public void feedbackWithAPhotoIsUploadedAndKept() throws Exception {
        Host.signIn("13800000007", "123456");
        MediaScanner.install();
        FeedbackActy feedback = Host.start(FeedbackActy.class);
        feedback.findViewById(R.id.btn_sctp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bd_camera).performClick();
        // The camera is asked to write to EXTRA_OUTPUT, so the test writes a JPEG there itself, as
        // a camera would.
        Intent camera = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen must load the photo from the output path it
        // chose.
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(((ImageView) feedback.findViewById(R.id.pic_show)).getDrawable() instanceof BitmapDrawable);

        Host.type(feedback, R.id.txt_title, "燃气味道");
        Host.type(feedback, R.id.txt_info, "厨房有燃气味道，请检查。");
        feedback.findViewById(R.id.btn_tj).performClick();
        assertEquals("反馈提交成功", Host.awaitDialog(null));
        ShadowDialog.getLatestDialog().findViewById(R.id.error_ok).performClick();
        assertTrue(feedback.isFinishing());

        Path run = Paths.get(System.getProperty("stubs.run"));
        List<String> kept = Files.readAllLines(run.resolve("feedback.txt"), StandardCharsets.UTF_8);
        // The last line is the newest submission: user id, title, text, and the stored image's
        // path relative to the run directory.
        String[] last = kept.get(kept.size() - 1).split("\\|");
        assertEquals("U1007", last[0]);
        assertEquals("燃气味道", last[1]);
        assertEquals("厨房有燃气味道，请检查。", last[2]);
        byte[] image = Files.readAllBytes(run.resolve(last[3]));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file is a JPEG.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void aGalleryPhotoIsSentScaledDownAndTheUsersFileStays() throws Exception {
        Host.signIn("13800000007", "123456");
        MediaScanner.install();
        Path gallery = Files.createTempFile("gallery", ".jpg");
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(gallery.toFile())) {
            // A 1000 × 1000 picture at full quality, large enough to need scaling.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        byte[] original = Files.readAllBytes(gallery);
        MediaScanner.picked = gallery.toString();
        FeedbackActy feedback = Host.start(FeedbackActy.class);
        feedback.findViewById(R.id.btn_sctp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bd_gallery).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The gallery answers with a content URI rather than a file path.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Drawable preview = ((ImageView) feedback.findViewById(R.id.pic_show)).getDrawable();
        // The preview is scaled to 500 wide, half of the 1000-pixel original.
        assertEquals(500, ((BitmapDrawable) preview).getBitmap().getWidth());

        Host.type(feedback, R.id.txt_title, "表具照片");
        feedback.findViewById(R.id.btn_tj).performClick();
        assertEquals("反馈提交成功", Host.awaitDialog(null));
        // The scaled copy is written elsewhere, so the user's gallery file is unchanged byte for
        // byte.
        assertArrayEquals(original, Files.readAllBytes(gallery));

        feedback.findViewById(R.id.btn_sctp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bd_camera).performClick();
        Uri photo = shadowOf(feedback).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A later camera capture gets its own output path, so it cannot overwrite the gallery
        // file.
        assertNotEquals(gallery.toString(), photo.getPath());
    }

    @Test
    public void feedbackChecksTitleAndLengthAndAFailedUploadSaysSo() throws Exception {
        // Started without signing in, which the last step relies on.
        FeedbackActy feedback = Host.start(FeedbackActy.class);
        // A 21-character title and 256 characters of content, each one past its limit.
        String[][] cases = {
                {"", "x", "请输入意见反馈标题"},
                {"标题标题标题标题标题标题标题标题标题标题长", "x", "标题文字限定在20字以内"},
                {"标题", new String(new char[256]).replace('\0', '字'), "内容文字限定在255字以内"},
        };
        for (String[] c : cases) {
            Host.type(feedback, R.id.txt_title, c[0]);
            Host.type(feedback, R.id.txt_info, c[1]);
            feedback.findViewById(R.id.btn_tj).performClick();
            assertEquals(c[2], Host.lastDialogText());
        }
        // With valid entries the upload goes out, but the server finds no user. Passing the prior
        // dialog makes the wait hold for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Host.type(feedback, R.id.txt_info, "没有登录的反馈");
        feedback.findViewById(R.id.btn_tj).performClick();
        assertEquals("用户不存在", Host.awaitDialog(before));
    }
}
