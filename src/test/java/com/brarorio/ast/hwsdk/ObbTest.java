/*
 * Checks how AstGamePlatform.init handles the game's expansion file once setObbConfig is applied
 * in setUp. A readable zip is unpacked by ObbUnzipActivity and recorded, so the next init skips
 * it. An unreadable or missing file leads to a download offer, and refusing it, backing out,
 * cancelling or a failed licence ends init with initFail and a matching message. The tests drive
 * each screen by hand: they open the next started activity, answer its dialog, grant permissions
 * and feed results back, while initHeard collects the callback and is cleared before each reuse.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.obb.AstObbDownloadActivity;
import com.brarorio.ast.hwsdk.obb.AstObbDownloadService;
import com.brarorio.ast.hwsdk.obb.ObbUnzipActivity;
import com.brarorio.ast.hwsdk.obb.UnzipThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    /**
     * An empty builder means init has not reported yet, which the waits rely on.
     */
    private final StringBuilder initHeard = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
        AstGamePlatform.getInstance().setObbConfig(true, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A", 7, true);
    }

    private void init() throws Exception {
        AstGamePlatform.getInstance().init(app(), SdkTestSupport.appInfo(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), new InitCallbackListener() {
            @Override
            public void initSuccess() {
                initHeard.append("initSuccess");
            }

            @Override
            public void initFail(String errorMsg) {
                initHeard.append("initFail:").append(errorMsg);
            }
        });
    }

    private static File obbFile() {
        // The path comes from UnzipThread, and its parent folders are created so that tests can
        // write the file there.
        File file = new File(UnzipThread.getObbFilePath(app()));
        file.getParentFile().mkdirs();
        return file;
    }

    private static String string(String name) {
        return BaseActivity.getStringByName(app(), name);
    }

    @Test
    public void theExpansionFileIsUnpackedOnceAndSkippedOnTheNextInit() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile()))) {
            zip.putNextEntry(new ZipEntry("levels/"));
            zip.putNextEntry(new ZipEntry("levels/one.txt"));
            zip.write("level one".getBytes(StandardCharsets.UTF_8));
            // This entry names a path above the target folder, and the test expects it not to be
            // written outside.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write("not unpacked".getBytes(StandardCharsets.UTF_8));
        }
        init();
        // A present file opens the unzip screen, which reports initSuccess and finishes when it is
        // done.
        ObbUnzipActivity screen = SdkTestSupport.openNext(ObbUnzipActivity.class);
        SdkTestSupport.await(() -> initHeard.length() > 0);
        assertEquals("initSuccess", initHeard.toString());
        assertTrue(screen.isFinishing());
        File unpacked = new File(obbFile().getParentFile(), "levels/one.txt");
        assertEquals("level one", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        // outside.txt would land in the grandparent folder if the ../ entry were followed.
        assertTrue(!new File(obbFile().getParentFile().getParentFile(), "outside.txt").exists());
        // The remember_unziped_obb preferences map the file's absolute path to yes, which marks it
        // as unpacked.
        assertEquals("yes", app().getSharedPreferences("remember_unziped_obb", Context.MODE_PRIVATE)
                .getString(obbFile().getAbsolutePath(), null));

        initHeard.setLength(0);
        SdkTestSupport.forgetStartedScreens();
        init();
        SdkTestSupport.await(() -> initHeard.length() > 0);
        assertEquals("initSuccess", initHeard.toString());
        // The second init starts no screen because the file is already recorded as unpacked.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anUnreadableExpansionFileOffersTheDownloadAndDecliningFailsInit() throws Exception {
        // Plain text under the expansion file's name cannot be read as a zip.
        Files.write(obbFile().toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        init();
        SdkTestSupport.openNext(ObbUnzipActivity.class);
        // Declining the download offer ends init with download_refused.
        SdkTestSupport.answerDialog("negative");
        assertEquals("initFail:" + string("download_refused"), initHeard.toString());
    }

    @Test
    public void backingOutOfTheOfferOrADownloadClosedWithoutAResultFailsInit() throws Exception {
        init();
        ObbUnzipActivity offer = SdkTestSupport.openNext(ObbUnzipActivity.class);
        // Pressing back raises another dialog, and its positive button ends init with
        // unzip_canceled.
        offer.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(SdkTestSupport.id("positive")).performClick();
        assertEquals("initFail:" + string("unzip_canceled"), initHeard.toString());
        assertTrue(offer.isFinishing());

        initHeard.setLength(0);
        init();
        ObbUnzipActivity unzip = SdkTestSupport.openNext(ObbUnzipActivity.class);
        SdkTestSupport.answerDialog("positive");
        ShadowActivity unzipShadow = shadowOf(unzip);
        ShadowActivity.PermissionsRequest request = unzipShadow.getLastRequestedPermission();
        // Both requested permissions are granted, after which the unzip screen starts the download
        // screen for a result.
        unzip.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A RESULT_CANCELED with no data is reported as download_canceled.
        unzipShadow.receiveResult(unzipShadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("initFail:" + string("download_canceled"), initHeard.toString());
        assertTrue(unzip.isFinishing());
    }

    @Test
    public void aMissingFileIsDownloadedOnlyWithALicenceSoTheRefusedDownloadFailsInit() throws Exception {
        init();
        ObbUnzipActivity unzip = SdkTestSupport.openNext(ObbUnzipActivity.class);
        SdkTestSupport.answerDialog("positive");
        ShadowActivity unzipShadow = shadowOf(unzip);
        String[] requested = unzipShadow.getLastRequestedPermission().requestedPermissions;
        // The permission request includes storage writing before any download starts.
        assertTrue(java.util.Arrays.asList(requested).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        unzip.onRequestPermissionsResult(unzipShadow.getLastRequestedPermission().requestCode, requested,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult forDownload = unzipShadow.getNextStartedActivityForResult();
        // The service is created by hand and registered for binding, so the download screen talks
        // to this instance.
        AstObbDownloadService downloader = Robolectric.buildService(AstObbDownloadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AstObbDownloadService.class),
                downloader.onBind(null));
        AstObbDownloadActivity download = Robolectric.buildActivity(AstObbDownloadActivity.class, forDownload.intent).setup().get();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AstObbDownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the command is delivered by hand.
        downloader.onStartCommand(started, 0, 1);
        // Moving the main looper on two seconds lets the posted download state changes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SdkTestSupport.await(download::isFinishing);
        // Without a licence the download fails, the screen shows obb_state_failed_unlicensed and
        // finishes with ERROR_RESULT_CODE.
        assertEquals(string("obb_state_failed_unlicensed"), ShadowToast.getTextOfLatestToast());
        assertEquals(AstObbDownloadActivity.ERROR_RESULT_CODE, shadowOf(download).getResultCode());
        // The download screen's result is passed back by hand, and the unzip screen puts 'download
        // failed:' in front of the message.
        unzipShadow.receiveResult(forDownload.intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        assertEquals("initFail:download failed:" + string("obb_state_failed_unlicensed"), initHeard.toString());
        assertTrue(unzip.isFinishing());
    }
}
