/*
 * Keeps the application context handed to init and provides a helper that copies a bundled asset
 * into a file at a given path. The copy streams the asset in 1024-byte chunks. When the asset
 * cannot be opened, it prints the error and returns without creating the destination file.
 */
package com.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class X5Web {
    public static final String TAG = "CatDog" + X5Web.class.getSimpleName();
    private Context _context;

    /**
     * Stores ctx before any other step, so copyAssetFile callers can use the same context
     * afterwards.
     */
    public void init(Context ctx) {
        _context = ctx;
        if (!startX5WebProcessPreinitService()) {
            return;
        }
        PLog.i(TAG,"install x5: start");
    }

    private boolean startX5WebProcessPreinitService() {
        return false;
    }


    private String[] DownloadUrls64;
    private String[] DownloadUrls32;
    private int DownloadUrlIdx = 0;
    private int DownloadUrlRetry = 0;

    /**
     * A failure while reading or writing is printed and can leave a partly written destination
     * file. An existing file at destinationPath is overwritten, because FileOutputStream truncates
     * it.
     */
    private void copyAssetFile(Context context, String assetFileName, String destinationPath) {
        AssetManager assetManager = context.getAssets();
        File destinationFile = new File(destinationPath);

        InputStream inputStream;
        try {
            inputStream = assetManager.open(assetFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The already opened asset stream is rebound as a resource here so that try-with-resources
        // closes it together with the output stream, even when the copy throws.
        try (InputStream in = inputStream;
             OutputStream outputStream = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
