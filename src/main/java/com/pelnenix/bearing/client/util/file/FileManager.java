package com.pelnenix.bearing.client.util.file;

import android.os.Environment;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Storage locations of the application, and copying files into them.
 */
public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    public boolean getExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAppSDCardRoot() {
        return ApplicationDelegate.getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getAppInternalStorageRoot() {
        return ApplicationDelegate.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Copies a file of the application's assets to toPath, replacing what is there.
     */
    public static void copyFromBundle(String assetPath, String toPath) throws IOException {
        try (InputStream in = ApplicationDelegate.getContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(toPath)) {
            in.transferTo(out);
        }
    }

    /**
     * @return the directory the current event's database is unzipped to
     */
    public static String getEventAssetAbsolutePath() {
        return DatabaseHelper.getEventDBDirForOid(StorageManager.getCurrentEventOid());
    }

    /**
     * Writes the first file of the archive to toDir/targetFilename.
     *
     * @return the path written, or null if the archive is missing, unreadable or holds no file
     */
    public String unzipZipArchiveFromPathToPathWithTargetFilename(String archivePath, String toDir, String targetFilename) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    File target = new File(toDir, targetFilename);
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        zip.transferTo(out);
                    }
                    return target.getPath();
                }
            }
            CCLogger.error(TAG, "unzipZipArchiveFromPathToPathWithTargetFilename", "no file in archive " + archivePath);
        } catch (IOException e) {
            CCLogger.error(TAG, "unzipZipArchiveFromPathToPathWithTargetFilename", "could not unzip " + archivePath, e);
        }
        return null;
    }
}
