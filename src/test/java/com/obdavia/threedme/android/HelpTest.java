/*
 * Tests the help screen and the update paths behind it: links and phone items, the About entries
 * read from the device, version parsing and comparison, the firmware upload through the
 * bootloader, and the software download and install. Downloads are played by hand: download()
 * marks a request done, writes its file and sends the completion broadcast, and versions() uses it
 * to answer the version check's pending list. The DownloadServer shadow makes the download cursor
 * name its columns. Each test starts online from Harness.reset() and closes what Harness started.
 */
package com.obdavia.threedme.android;

import static com.obdavia.threedme.android.Harness.DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.obdavia.threedme.android.ui.HelpActivity;
import com.obdavia.threedme.android.ui.PdfViewActivity;
import com.obdavia.threedme.android.ui.WebViewActivity;

import com.ftdi.j2xx.D2xxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import app.audio.storage.FirmwareUpdater;
import app.audio.storage.UiHelper;
import app.device.CommandSender;
import app.audio.storage.VersionChecker;
import app.firmware.loader.FirmwareLoadTask;
import app.firmware.loader.FirmwareUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The help screen, the version check, firmware and software updates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadServer.class)
public class HelpTest {
    /**
     * The Robolectric application; files and broadcasts go through it.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Harness.reset();
        ScreensTest.online(true);
    }

    @After
    public void tearDown() {
        Harness.finish();
    }

    /** Plays the download server: the file lands where it was asked for, then the completion. */
    void download(DownloadManager manager, long id, String fileName, byte[] content) throws IOException {
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id)))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set before the file and the broadcast, so the receiver finds the request
        // successful and its file present in the external files directory.
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), fileName))) {
            out.write(content);
        }
        // The completion carries the request id the receiver matches; idling delivers it.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Harness.idle();
    }

    void versions(String text) throws IOException {
        // Answers the version checker's pending request with the given text as its list file.
        download(VersionChecker.instance.downloader.downloadManager, VersionChecker.instance.downloadId, "latestversions.txt", text.getBytes(StandardCharsets.UTF_8));
    }

    static HelpActivity help() {
        // setup() runs the whole start-up, so the screen's device read has run when this returns.
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    static void click(HelpActivity help, int group, int child) {
        ExpandableListView list = help.expandableListView;
        // The group must be expanded for its child to have a flat position; the click passes a
        // null view and id 0.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
        Harness.idle();
    }

    static String lastMessage() {
        // Message of the last alert dialog shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void helpLinksOpenPagesOnlineAndPhoneNumbersAskToCall() {
        HelpActivity help = help();
        help.expandableListView.expandGroup(0);
        // Expanding group 0 alone starts the guide page, its address passed as the url extra.
        Intent guide = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("https://vendor.example/pages/user-guide-android", guide.getStringExtra("url"));

        click(help, 4, 4);
        Intent terms = shadowOf(help).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms open as a PDF screen told it was started from help.
        assertEquals("helpActivity", terms.getStringExtra("from"));

        click(help, 2, 0);
        // Item (2, 0) offers a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());

        ScreensTest.online(false);
        // Offline, item (4, 7) starts nothing.
        click(help, 4, 7);
        assertNull(shadowOf(help).getNextStartedActivity());

        PackageManager pm = context.getPackageManager();
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Both intents get a resolver so the call and dial intents can be started.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:833-555-0100")), dialer);
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1 216-555-0101")), dialer);
        click(help, 2, 1);
        // Item (2, 1) asks for CALL_PHONE; granting it under request code 1000 starts a direct
        // call.
        assertEquals("android.permission.CALL_PHONE", shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        help.onRequestPermissionsResult(1000, new String[] {"android.permission.CALL_PHONE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:833-555-0100", call.getDataString());

        click(help, 2, 2);
        // With item (2, 2) the permission is denied, so the dial screen opens with the second
        // number instead.
        help.onRequestPermissionsResult(1000, new String[] {"android.permission.CALL_PHONE"},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 216-555-0101", dial.getDataString());
    }

    @Test
    public void aboutShowsTheSerialNumberAndFirmwareVersionReadFromTheDevice() {
        DEVICE.preset('k', 23);
        HelpActivity help = help();
        List<String> about = help.childrenMap.get("About");
        // About lists the app version, the serial number and the firmware version; with k preset
        // to 23 the firmware reads as "2.3".
        assertEquals("3DME version 2.5.10", about.get(0));
        // 0x01E240 = 123456, then 07 and 20
        assertEquals("3DME Serial Number: 1234560720", about.get(1));
        assertEquals("3DME Firmware Version: 2.3", about.get(2));
        // Only the b and k reads are sent; nothing else is asked of the device.
        assertEquals(List.of("?b", "?k"), Harness.frames());

        // Pausing and resuming with the device detached reads again and shows dashes.
        help.onPause();
        DEVICE.attached = false;
        help.onResume();
        assertEquals("3DME Serial Number: -----------", about.get(1));
        assertEquals("3DME Firmware Version: ---", about.get(2));

        // a driver that cannot start: dashes, and leaving the screen still works
        D2xxManager.failing = true;
        ActivityController<HelpActivity> failed = Robolectric.buildActivity(HelpActivity.class).setup();
        assertEquals("3DME Serial Number: -----------", failed.get().childrenMap.get("About").get(1));
        // Pausing the screen whose driver failed must not throw.
        failed.pause();
    }

    @Test
    public void afterAGoodReadTheMainScreenTellsOfNewSoftwareAndFirmware() throws IOException {
        DEVICE.preset('k', 23);
        DEVICE.preset('a', 5);
        // Built directly rather than through startMain so the version list can be answered before
        // waiting for the read; it is added to started so tearDown closes it.
        ActivityController<AudioSenseActivity> main = Robolectric.buildActivity(AudioSenseActivity.class).setup();
        Harness.started.add(main);
        AudioSenseActivity activity = main.get();
        // 2.6.0 is newer than the app's 2.5.10 and firmware 30 newer than the device's 23, so both
        // updates are announced.
        versions("software:2.6.0\nfirmware:30\n");
        Harness.waitForRead(activity);
        assertEquals("There are new software and firmware update available.", Harness.snackbar(activity));
    }

    @Test
    public void versionAndFirmwareNumberRules() throws Exception {
        // The result callback is not used here.
        FirmwareUpdater updater = new FirmwareUpdater(context, ok -> { });
        // Versions compare number by number, not as text: 2.5.9 is older than 2.5.10, 2.6 is
        // newer, a trailing .0 counts as equal and .1 as newer; each case names itself in the
        // assertion message.
        String[][] cases = {{"2.5.10", "false"}, {"2.5.9", "false"}, {"2.5.11", "true"}, {"2.6", "true"},
                {"2.5.10.0", "false"}, {"2.5.10.1", "true"}, {"3.0.0", "true"}, {"1.9.99", "false"}};
        for (String[] c : cases) {
            updater.versionChecker.softwareVersion = c[0];
            assertEquals(c[0], Boolean.parseBoolean(c[1]), updater.isSoftwareOutdated());
        }
        VersionChecker checker = updater.versionChecker;
        // The other:1 line does not disturb the firmware and software values.
        checker.processVersionList(List.of("firmware:31", "software:2.7.1", "other:1"));
        assertEquals("31", checker.getFirmwareVersion());
        assertEquals("2.7.1", checker.getSoftwareVersion());

        CommandSender sender = new CommandSender(context, D2xxManager.getInstance(context), null, null);
        // The link is opened before any read and closed at the end.
        sender.open();
        DEVICE.preset('k', 31);
        assertEquals(31, updater.readFirmwareVersion(sender));
        // a byte read as negative is taken unsigned: 0xF6 is 246
        DEVICE.preset('k', -10);
        assertEquals(246, updater.readFirmwareVersion(sender));
        DEVICE.answering = false;
        // With no answer the read gives -1.
        assertEquals(-1, updater.readFirmwareVersion(sender));
        sender.close();
    }

    @Test
    public void updateFirmwareChecksThenUploadsTheRomThroughTheBootloader() throws IOException {
        HelpActivity help = help();
        ScreensTest.online(false);
        // Offline, the update item only tells to check the connection; OK closes that dialog.
        help.expandableListView.performItemClick(null, 3, 3);
        assertEquals("Please check your internet connection and try again.", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        ScreensTest.online(true);
        help.expandableListView.performItemClick(null, 3, 3);
        // Online but before the version list arrives, the item asks to try later.
        assertEquals("The latest version information has not finished downloading. Try again later.", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();

        DEVICE.preset('k', 23);
        versions("software:2.5.10\nfirmware:30\n");
        // With the list saying 30 and the device at 23, the item asks for confirmation first.
        help.expandableListView.performItemClick(null, 3, 3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("While updating"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // Confirming takes the target version from the list.
        assertEquals("30", help.firmwareVersion);
        // the version check the tap started ends during the ROM download: not the ROM, nothing loads
        versions("software:2.5.10\nfirmware:30\n");

        // the ROM: two 128-byte blocks, the second starting with a read frame's 0x3F, then three 16-byte packets
        byte[] rom = new byte[2 * 128 + 48];
        // Filling with i × 7 makes neighbouring bytes differ by 7, so a shifted or reordered byte
        // shows up and the checksums are not all zero.
        for (int i = 0; i < rom.length; i++) {
            rom[i] = (byte) (i * 7);
        }
        rom[128] = 0x3F;
        // Only frames sent after this point belong to the upload.
        int before = DEVICE.received.size();
        download(help.firmwareLoader.downloadManager, help.firmwareLoader.downloadId, "3DME_30.Rom", rom);
        // Waits at most 200 × 10 ms = 2 s for the success text.
        for (int i = 0; i < 200 && !"Firmware is installed successfully!".equals(help.loadingLayout.loadingStatus.getText().toString()); i++) {
            Harness.sleep(10);
            Harness.idle();
        }
        List<byte[]> sent = DEVICE.received.subList(before, DEVICE.received.size());
        // Five frames: the !Z command, a frame starting 2, 1, 2, the two blocks and one 17-byte
        // packet frame.
        assertEquals(5, sent.size());
        assertEquals("!Z", new String(sent.get(0), StandardCharsets.US_ASCII));
        assertEquals(List.of((byte) 2, (byte) 1, (byte) 2), List.of(sent.get(1)[0], sent.get(1)[1], sent.get(1)[2]));
        for (int block = 0; block < 2; block++) {
            byte[] frame = sent.get(2 + block);
            // Each block is 128 data bytes plus one checksum byte.
            assertEquals(129, frame.length);
            // Byte addition wraps modulo 256, matching a one-byte checksum.
            byte sum = 0;
            for (int i = 0; i < 128; i++) {
                assertEquals(rom[block * 128 + i], frame[i]);
                sum += rom[block * 128 + i];
            }
            assertEquals(sum, frame[128]);
        }
        byte[] last = sent.get(4);
        assertEquals(17, last.length);
        // The recorded packet frame starts at offset 288, the third 16-byte packet after the
        // blocks.
        assertEquals(rom[256 + 32], last[0]);
        assertEquals("Please follow the following steps before using the 3DME device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The ROM file is gone from the app's files directory once the install is done.
        assertFalse(new File(help.getFilesDir(), "3DME_30.Rom").exists());
    }

    @Test
    public void firmwareUploadThatTheDeviceDoesNotAcknowledgeReportsTheError() throws IOException {
        HelpActivity help = help();
        DEVICE.preset('k', 23);
        versions("software:2.5.10\nfirmware:30\n");
        help.expandableListView.performItemClick(null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        Harness.idle();
        // The device stops answering after the confirmation, before the ROM arrives.
        DEVICE.answering = false;
        // 176 bytes: one 128-byte block and three 16-byte packets.
        download(help.firmwareLoader.downloadManager, help.firmwareLoader.downloadId, "3DME_30.Rom", new byte[128 + 48]);
        // Waits at most 300 × 10 ms = 3 s for the error text.
        for (int i = 0; i < 300 && !"Error in installing Firmware!".equals(help.loadingLayout.loadingStatus.getText().toString()); i++) {
            Harness.sleep(10);
            Harness.idle();
        }
        assertEquals("Error in installing the firmware. Please try again later.", lastMessage());
    }

    @Test
    public void firmwareLoadWithABadBlockReadABadPacketReadOrNoLastAcknowledgementFails() throws Exception {
        HelpActivity help = help();
        // The help screen fills every role the uploader needs.
        FirmwareUploader uploader = new FirmwareUploader(help, help, "30", help);
        CommandSender plain = new CommandSender(context, D2xxManager.getInstance(context), null, null);
        // the stand-in device acknowledges every bootloader frame: this link drops the 17-byte closing packet
        CommandSender dropping = new CommandSender(context, D2xxManager.getInstance(context), null, null) {
            @Override
            public synchronized int send(byte[] frame) {
                return frame.length == 17 ? -1 : super.send(frame);
            }
        };
        plain.open();
        dropping.open();
        // the stream fails at once (block), after the block (packets), or never, with the last packet dropped
        for (int failAt : new int[] {0, 128, Integer.MAX_VALUE}) {
            // Fields are set by hand so the load task runs on this thread without a download: one
            // block, a 129-byte block buffer and a 17-byte read buffer.
            uploader.downloadSuccessful = true;
            uploader.transport = failAt == Integer.MAX_VALUE ? dropping : plain;
            uploader.blockCount = 1;
            uploader.buffer = new byte[129];
            uploader.readBuffer = new byte[17];
            uploader.inputStream = new InputStream() {
                // left counts down once per read, and a read made when it is 0 or below throws
                // instead of returning 1.
                int left = failAt;

                @Override
                public int read() throws IOException {
                    if (left-- <= 0) {
                        throw new IOException("unreadable");
                    }
                    return 1;
                }
            };
            // Clearing the status keeps a previous run's error text from satisfying the check.
            help.loadingLayout.setLoadingStatus("");
            new FirmwareLoadTask(uploader, help).run();
            Harness.idle();
            // failAt is the assertion message, naming the case that broke.
            assertEquals(String.valueOf(failAt), "Error in installing Firmware!", help.loadingLayout.loadingStatus.getText().toString());
        }
        plain.close();
    }

    @Test
    public void updateSoftwareDownloadsTheApkAndAsksToInstallItOrSaysUpToDate() throws IOException {
        HelpActivity help = help();
        versions("software:2.5.10\nfirmware:1\n");
        click(help, 4, 9);
        // The list's version equals the app's, so the software is up to date.
        assertEquals("Your software is up to date.", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();

        // the tap started another check
        versions("software:2.6.1\nfirmware:1\n");
        click(help, 4, 9);
        // 2.6.1 is newer, so the click starts the APK download and marks it pending.
        assertTrue(help.downloadPending);
        // The file name carries the package and the new version.
        download((DownloadManager) help.getSystemService(Context.DOWNLOAD_SERVICE), help.pendingDownloadId, "com.obdavia.threedme.android-2.6.1.apk", new byte[] {1, 2, 3});
        Intent install = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is offered through a content URI from the app's file provider.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.obdavia.threedme.android.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("com.obdavia.threedme.android-2.6.1.apk"));
        // Completion clears the pending flag.
        assertFalse(help.downloadPending);
    }
}
