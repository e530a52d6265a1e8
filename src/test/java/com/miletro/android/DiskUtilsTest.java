/*
 * Checks each DiskUtils method against what Robolectric shows of the emulated device: space, fixed
 * Android folders, environment variables, storage state, install location, child processes, paths,
 * app folders and the storage permission. Before every test a fresh activity is built and
 * published through UnityPlayer.currentActivity, where Unity's player would keep it. Tests that
 * depend on ShadowEnvironment or the package manager set that state themselves first. Space, path
 * and process checks run on the host's real file system and shell through a temporary folder.
 */
package com.miletro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Calls DiskUtils as a Unity script does, with Robolectric as the Android host. */
@RunWith(RobolectricTestRunner.class)
public class DiskUtilsTest {
    /**
     * Assumed absent on the host; every space figure is 0 for it, canWrite is false, and running
     * it as a command gives an empty string.
     */
    private static final String MISSING = "/no/such/path";

    /**
     * JUnit creates a fresh, writable folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Rebuilt for each test, so a permission granted or a package flag set in one test does
        // not carry into the next.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void spaceAtPath() {
        String path = temp.getRoot().getPath();
        long total = DiskUtils.getTotalSpace(path);
        assertTrue(total > 0);
        assertTrue(DiskUtils.getUsableSpace(path) > 0);
        // Used space is total minus free, not minus usable: for example, a total of 100 and free
        // of 30 must give 70.
        assertEquals(total - DiskUtils.getFreeSpace(path), DiskUtils.getUsedSpace(path));

        // The used figure is also 0 here, matching total minus free as 0 - 0.
        assertEquals(0, DiskUtils.getUsableSpace(MISSING));
        assertEquals(0, DiskUtils.getTotalSpace(MISSING));
        assertEquals(0, DiskUtils.getFreeSpace(MISSING));
        assertEquals(0, DiskUtils.getUsedSpace(MISSING));
    }

    @Test
    public void androidFolders() {
        // Points external storage at the temporary folder so the expected path is known; the three
        // fixed folders need no set-up.
        ShadowEnvironment.setExternalStorageDirectory(temp.getRoot().toPath());
        assertEquals("/system", DiskUtils.getRootPath());
        assertEquals("/data", DiskUtils.getDataDirectoryPath());
        assertEquals("/cache", DiskUtils.getDownloadCacheDirectoryPath());
        assertEquals(temp.getRoot().getPath(), DiskUtils.getExternalStorageDirectoryPath());
    }

    @Test
    public void storageFromEnvironment() {
        // Set by surefire: EXTERNAL_STORAGE and SECONDARY_STORAGE; the other two are left unset.
        assertEquals("/sdcard", DiskUtils.getRawExternalStorageDirectoryPath());
        // assertArrayEquals compares in order, so the split must keep the entries in the order
        // they are listed.
        assertArrayEquals(new String[] {"/storage/sdcard1", "/storage/usbdisk"},
                DiskUtils.getRawSecondaryStoragePaths());
        // An unset variable gives null here but an empty array from getExternalUSBPaths, so
        // callers meet both shapes.
        assertNull(DiskUtils.getRawEmulatedStoragePath());
        assertArrayEquals(new String[0], DiskUtils.getExternalUSBPaths());
    }

    @Test
    public void externalStorageState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DiskUtils.canAccessExternalMedia(true));
        assertTrue(DiskUtils.canAccessExternalMedia(false));

        // Read-only storage passes the read check but fails the write check, so the argument asks
        // whether writing is needed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(DiskUtils.canAccessExternalMedia(true));
        assertTrue(DiskUtils.canAccessExternalMedia(false));

        // Removed storage fails both checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DiskUtils.canAccessExternalMedia(true));
        assertFalse(DiskUtils.canAccessExternalMedia(false));

        assertFalse(DiskUtils.isExternalStorageRemovable());
        // Removability is set per directory, so it must name the directory Environment reports as
        // external storage.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertTrue(DiskUtils.isExternalStorageRemovable());
    }

    @Test
    public void installedOnExternalStorage() {
        // Robolectric installs this package without FLAG_EXTERNAL_STORAGE at first.
        assertFalse(DiskUtils.isInstalledOnExternalStorage());
        // The flag is changed in place on the installed package info, so the next call must read
        // the flags afresh to see it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.miletro.android")
                .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertTrue(DiskUtils.isInstalledOnExternalStorage());
    }

    /**
     * The timeout turns a hang in getProcessOutput, such as a child blocked on a full pipe, into a
     * failure instead of a stalled build.
     */
    @Test(timeout = 30000)
    public void processOutput() throws Exception {
        File script = temp.newFile("both.sh");
        Files.write(script.toPath(), "#!/bin/sh\necho out\necho err >&2\n".getBytes("UTF-8"));
        assertTrue(script.setExecutable(true));
        // The answer holds standard error as well as standard output, out first here because the
        // script writes them in that order.
        assertEquals("out\nerr\n", DiskUtils.getProcessOutput(script.getPath()));

        // More output than the pipe holds, so the child can only exit once it is read.
        File large = temp.newFile("large.sh");
        Files.write(large.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x\n".getBytes("UTF-8"));
        assertTrue(large.setExecutable(true));
        // All 200000 characters must come back, so the reader has to drain the pipe while the
        // child is still running.
        assertEquals(200000, DiskUtils.getProcessOutput(large.getPath()).length());

        // A command that cannot start gives an empty string, not null or an exception.
        assertEquals("", DiskUtils.getProcessOutput(MISSING));
    }

    @Test
    public void pathAccess() {
        assertTrue(DiskUtils.canWrite(temp.getRoot().getPath()));
        assertFalse(DiskUtils.canWrite(MISSING));
        // The path is made absolute against user.dir but not normalized, so "a/../b" keeps its
        // "..".
        assertEquals(new File(System.getProperty("user.dir"), "a/../b").getPath(),
                DiskUtils.getAbsoluteFile("a/../b"));
    }

    @Test
    public void appFolders() {
        // Compared with the activity's own answers, so the test holds whatever folders Robolectric
        // picks.
        assertEquals(activity.getFilesDir().getAbsolutePath(), DiskUtils.GetInternalStoragePath(activity));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(),
                DiskUtils.GetExternalStoragePath(activity));

        // The Ex variant builds its path from the external storage root and the package name,
        // ending with a slash, unlike getAbsolutePath.
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.miletro.android/files/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(expected, DiskUtils.GetExternalStoragePathEx(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(expected, DiskUtils.GetExternalStoragePathEx(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Read-only storage still gives the path and removed storage gives "", so the path appears
        // whenever the storage can be read.
        assertEquals("", DiskUtils.GetExternalStoragePathEx(activity));

        // With the storage unavailable, the external files folder is null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // A null folder comes back as an empty string, not null.
        assertEquals("", DiskUtils.GetExternalStoragePath(activity));
    }

    @Test
    public void storagePermission() {
        assertFalse(DiskUtils.isStoragePermissionGranted(activity));
        // The prompt is only asked for; the answer is the state from before it.
        assertFalse(DiskUtils.RequestAccessToExternalStorage(activity));
        // The shadow records the request, so its permissions and code can be checked without any
        // dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Request code 1 is the code the activity's permission result callback would receive.
        assertEquals(1, request.requestCode);

        // After the grant on the application, checks through the activity pass, and the request
        // answers true straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(DiskUtils.isStoragePermissionGranted(activity));
        assertTrue(DiskUtils.RequestAccessToExternalStorage(activity));

        // The rationale flag stays false until the package manager shadow is told otherwise.
        assertFalse(DiskUtils.ShouldShowRequestAccessToExternalStorage(activity));
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(DiskUtils.ShouldShowRequestAccessToExternalStorage(activity));
    }
}
