package com.miletro.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStreamReader;

/**
 * Disk utilities to access disk information and paths.
 */
public class DiskUtils {
    /**
     * Get usable space at path.
     * @param path The path of the disk.
     * @return The usable space at path.
     */
    public static long getUsableSpace(String path) {
        // Returns 0 when the path does not name an existing partition, and the same holds for the
        // total and free getters.
        return (new File(path)).getUsableSpace();
    }

    /**
     * Get the total space at path.
     * @param path The path of the disk.
     * @return The total space at path.
     */
    public static long getTotalSpace(String path) {
        return (new File(path)).getTotalSpace();
    }

    /**
     * Get the free space at path.
     * @param path The path of the disk.
     * @return The free space at path.
     */
    public static long getFreeSpace(String path) {
        return (new File(path)).getFreeSpace();
    }

    /**
     * Get used space at path.
     * @param path The path of the disk.
     * @return The used space at path.
     */
    public static long getUsedSpace(String path) {
        File file = new File(path);
        // Free space includes blocks this app cannot use, so this may be smaller than total minus
        // usable. With 64 GB total and 10 GB free, 54 GB is reported.
        return (file.getTotalSpace() - file.getFreeSpace());
    }

    /**
     * Get the Android root directory path.
     * @return The Android root directory path.
     */
    public static String getRootPath() {
        return Environment.getRootDirectory().getPath();
    }

    /**
     * Get the internal /data directory path.
     * @return The interanal /data directory path.
     */
    public static String getDataDirectoryPath() {
        return Environment.getDataDirectory().getPath();
    }

    /**
     * Get the internal download cache directory path
     * @return The internal download cache directory path.
     */
    public static String getDownloadCacheDirectoryPath() {
        return Environment.getDownloadCacheDirectory().getPath();
    }

    /**
     * Get the external storage directory path.
     * @return The external storage directory path.
     */
    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Get the raw external storage directory path. Specifically "EXTERNAL_STORAGE"
     * @return The raw external storage directory path.
     */
    public static String getRawExternalStorageDirectoryPath() {
        // Returns null when the variable is not set.
        return System.getenv("EXTERNAL_STORAGE");
    }

    /**
     * Get the raw secondary storage paths. Specifically "SECONDARY_STORAGE"
     * @return The raw secondary storage paths.
     */
    public static String[] getRawSecondaryStoragePaths() {
        String secondaryStoragePaths = System.getenv("SECONDARY_STORAGE");
        if(secondaryStoragePaths != null) {
            // The variable holds a colon-separated list, and split drops trailing empty entries.
            // If the variable is unset, an empty array is returned rather than null.
            return secondaryStoragePaths.split(":");
        }
        return new String[0];
    }

    /**
     * Get the raw emulated storage path. Specifically "EMULATED_STORAGE_TARGET"
     * @return The raw emulated storage path.
     */
    public static String getRawEmulatedStoragePath() {
        return System.getenv("EMULATED_STORAGE_TARGET");
    }

    /**
     * Get the paths to external USB storage. Specifically "EXTERNAL_USB_STORAGE"
     * @return The paths to external USB storage.
     */
    public static String[] getExternalUSBPaths() {
        String externalUSBStoragePaths = System.getenv("EXTERNAL_USB_STORAGE");
        if(externalUSBStoragePaths != null) {
            // The variable holds a colon-separated list. If it is unset, an empty array is
            // returned rather than null.
            return externalUSBStoragePaths.split(":");
        }
        return new String[0];
    }

    /**
     * Check if we can access the external storage.
     * @param requiresWriteAccess When set to true will check specifically for write access. 
     * When set to false will check only for read access
     * @return True if we can access external storage media with given access level. False otherwise.
     */
    public static boolean canAccessExternalMedia(boolean requiresWriteAccess) {
        String storageState = Environment.getExternalStorageState();
        if(requiresWriteAccess) {
            // Write access needs a read-write mount; a read-only mount counts only when reading.
            return Environment.MEDIA_MOUNTED.equals(storageState);
        } else {
            return Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState);
        }
    }

    /**
     * Check if the app is installed on the external storage.
     * @return True if the app is installed on external storate. False otherwise.
     */
    public static boolean isInstalledOnExternalStorage() {
        Context context = UnityPlayer.currentActivity;
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            // A bitmask test that is true only when the external-storage flag is set.
            return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Check if external storage is removable.
     * @return True if external storage is removable. False otherwise.
     */
    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * Get the combined stdout and stderr of a process.
     * @param arg The process to run. 
     * @return The combined stdout and stderr of running the process.
     */
    public static String getProcessOutput(String arg) {
        // Create buffer for reading process ouput
        int bufferSize = 1024;
        StringBuilder outputBuffer = new StringBuilder(bufferSize);
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            // Redirect ErrorStream to InputStream
            Process process =
                    processBuilder.command(arg)
                            .redirectErrorStream(true)
                            .start();

            // Read Input Stream
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            char[] buffer = new char[bufferSize];
            int charsRead;
            while ((charsRead = inputStreamReader.read(buffer)) != -1) {
                // The reader decodes with the platform default charset, across chunk boundaries.
                outputBuffer.append(buffer, 0, charsRead);
            }
            inputStreamReader.close();

            // The output is read while the process runs, so it never blocks on a full pipe, and stderr
            // is merged into stdout so a single stream holds both in the order they were written.
            process.waitFor();
        } catch(Exception e) {
            // On any failure the text gathered so far is returned, so an empty string can mean
            // either no output or a failed start.
            e.printStackTrace();
        }
        return outputBuffer.toString();
    }

    /**
     * Check if a given path can be written to.
     * @param path The path to check write access to.
     * @return True if the path can be written to. False otherwise.
     */
    public static boolean canWrite(String path) {
        return (new File(path)).canWrite();
    }

    /**
     * Gets the absolute path.
     * @param path The path to get the absolute path from.
     * @return The absolute path.
     */
    public static String getAbsoluteFile(String path) {
        // A relative path is resolved against the process working directory, and "." and ".." are
        // left in place.
        return (new File(path)).getAbsolutePath();
    }

    public static String GetInternalStoragePath(Activity in_activity)
    {
        String internalStoragePath = "";
        try {
            internalStoragePath = in_activity.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        catch (Error err) {
            err.printStackTrace();
        }
        return internalStoragePath;
    }

    public static String GetExternalStoragePath(Activity in_activity)
    {
        String externalStoragePath = "";
        try {
            externalStoragePath = in_activity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        }
        catch (Throwable err) {
            err.printStackTrace();
        }
        return externalStoragePath;
    }

    public static String GetExternalStoragePathEx(Activity in_activity)
    {
        String state = null;
        String publicPath = "";
        try {
            state = Environment.getExternalStorageState();

            // A read-only mount is accepted, so the returned path may not be writable.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                publicPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (publicPath.length() > 0) {
                    // For example "/storage/emulated/0" becomes
                    // "/storage/emulated/0/Android/data/<package>/files/", which ends with a slash
                    // unlike the other path getters.
                    publicPath += "/Android/data/" + in_activity.getApplicationContext().getPackageName() + "/files/";
                }
            }
        }
        catch (Error err)
        {
            err.printStackTrace();
        }
        return publicPath;
    }
// Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
/**
 * Checks if the app has permission to write to device storage
 *
 * @param in_activity The activity to check the permission for.
 */
    public static boolean isStoragePermissionGranted(Activity in_activity) {
        if (ContextCompat.checkSelfPermission(in_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean RequestAccessToExternalStorage(Activity in_activity) {
        // Prompt the user for storage permission
        ActivityCompat.requestPermissions(
                in_activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
        // requestPermissions returns at once and the user answers later, so this reflects the
        // permission state from before the prompt.
        return isStoragePermissionGranted(in_activity);
    }

    public static boolean ShouldShowRequestAccessToExternalStorage(Activity in_activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            in_activity,
            PERMISSIONS_STORAGE[0]
        );
    }
}
