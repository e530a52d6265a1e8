/*
 * Calls every DiskUtils entry point once under Robolectric and prints each answer as "name: value"
 * on standard output, so the plug-in's results can be read for a chosen path, command and storage
 * state rather than asserted. The inputs are read and the emulated storage state is set first.
 * Then an activity is built and stored in UnityPlayer.currentActivity. Only after that are the
 * calls made, since several take the activity and DiskUtils may read the static field.
 */
package com.miletro.android;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Unity's part: sets the player's activity and calls each method of the plug-in once.
 * Inputs: system properties path, command and state; the storage variables of the run's environment.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskUtilsExample {
    @Test
    public void run() {
        // Defaults to ".", the working directory of the run, so with no properties the space and
        // path calls describe that directory.
        String path = System.getProperty("path", ".");
        // The command is handed to getProcessOutput as given, with "date" when none is set.
        String command = System.getProperty("command", "date");
        // Must come before the calls, because canAccessExternalMedia and GetExternalStoragePathEx
        // answer from this state; any string is passed through, so unknown states can be tried
        // too.
        ShadowEnvironment.setExternalStorageState(System.getProperty("state", "mounted"));
        // setup() takes the activity through create, start and resume, so it has a package manager
        // and app folders to ask.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        print("getUsableSpace", DiskUtils.getUsableSpace(path));
        print("getTotalSpace", DiskUtils.getTotalSpace(path));
        print("getFreeSpace", DiskUtils.getFreeSpace(path));
        print("getUsedSpace", DiskUtils.getUsedSpace(path));
        print("getRootPath", DiskUtils.getRootPath());
        print("getDataDirectoryPath", DiskUtils.getDataDirectoryPath());
        print("getDownloadCacheDirectoryPath", DiskUtils.getDownloadCacheDirectoryPath());
        print("getExternalStorageDirectoryPath", DiskUtils.getExternalStorageDirectoryPath());
        print("getRawExternalStorageDirectoryPath", DiskUtils.getRawExternalStorageDirectoryPath());
        // Arrays.toString prints "null" for a null array and "[]" for an empty one, so both
        // outcomes stay visible.
        print("getRawSecondaryStoragePaths", Arrays.toString(DiskUtils.getRawSecondaryStoragePaths()));
        print("getRawEmulatedStoragePath", DiskUtils.getRawEmulatedStoragePath());
        print("getExternalUSBPaths", Arrays.toString(DiskUtils.getExternalUSBPaths()));
        print("canAccessExternalMedia(true)", DiskUtils.canAccessExternalMedia(true));
        print("canAccessExternalMedia(false)", DiskUtils.canAccessExternalMedia(false));
        print("isInstalledOnExternalStorage", DiskUtils.isInstalledOnExternalStorage());
        print("isExternalStorageRemovable", DiskUtils.isExternalStorageRemovable());
        // trim() drops the trailing newline a command usually prints; a command that cannot start
        // gives an empty string, which trims safely.
        print("getProcessOutput", DiskUtils.getProcessOutput(command).trim());
        print("canWrite", DiskUtils.canWrite(path));
        print("getAbsoluteFile", DiskUtils.getAbsoluteFile(path));
        print("GetInternalStoragePath", DiskUtils.GetInternalStoragePath(activity));
        print("GetExternalStoragePath", DiskUtils.GetExternalStoragePath(activity));
        print("GetExternalStoragePathEx", DiskUtils.GetExternalStoragePathEx(activity));
        print("isStoragePermissionGranted", DiskUtils.isStoragePermissionGranted(activity));
        // This only records a permission prompt that nobody answers here, so the printed value is
        // the grant state from before it.
        print("RequestAccessToExternalStorage", DiskUtils.RequestAccessToExternalStorage(activity));
        print("ShouldShowRequestAccessToExternalStorage", DiskUtils.ShouldShowRequestAccessToExternalStorage(activity));
    }

    /**
     * String concatenation turns null into "null" and booleans and longs into their text, so one
     * printer serves every answer type.
     */
    private static void print(String method, Object answer) {
        System.out.println(method + ": " + answer);
    }
}
