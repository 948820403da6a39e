/*
 * Non-production logging for the ad code: messages go to Logcat and are appended to a text file in
 * the root of external storage, which shareLog can hand to another app through a chooser. Nothing
 * is logged when AdManager reports production, and file writes also need AdManager to hold an
 * activity. The file's creation time is cached in the ad preferences so that writeToFile can start
 * a fresh file once the old one passes its age limit.
 */
package com.velsavan.ad.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class LogTool {
    /**
     * log in error level.
     *
     * @param tag    such like 'ZAD:TAG', 'TAG' is major target, such like Rewarded/Interstitial...
     * @param detail log detail
     */
    public static void e(String tag, String detail) {
        // If either argument is null, the whole message is dropped.
        if (tag == null || detail == null) return;

        if (!AdManager.isProduction()) {
            Log.e(tag, detail);
            writeToFile(tag, detail);
        }
    }

    public static final String fileName = "zen_log.txt";

    public static void writeToFile(String tag, String detail) {
        // The same checks are repeated here because writeToFile is public and can be called
        // directly, not only through e.
        if (AdManager.isProduction() || AdManager.getInstance().getActivity() == null) return;
        if (tag == null || detail == null) return;

        FileWriter fileWriter = null;

        File file = new File(Environment.getExternalStorageDirectory(), fileName);

        try {
            final SharedPreferences preferences =
                    AdConfigManager.getInstance().getAdPreferences();
            final SharedPreferences.Editor editor = preferences.edit();

            if (!file.exists()) {
                file.createNewFile();
                editor.putLong("zen_log_create_date", file.lastModified());
            } else {
                // Get cached creating time of zen_log file.
                final long cachedCreateTime =
                        preferences.getLong("zen_log_create_date", 0);

                final Calendar now = Calendar.getInstance();

                // 1000 * 60 * 24 ms is 1,440,000 ms, which is 24 minutes; for example, a file
                // recorded 30 minutes ago (1,800,000 ms) is deleted and started empty.
                if ((now.getTimeInMillis() - cachedCreateTime) > 1000 * 60 * 24) { // older than 24 minutes, recreate it.
                    file.delete();
                    file.createNewFile();
                    editor.putLong("zen_log_create_date", file.lastModified());
                }
            }
        } catch (Exception e) {
            // Log to Logcat in 'Error' level.
            Log.e(tag, "Create " + fileName + " file failed.");
        }

        // Reached even when the creation step threw; if the file exists at this point, the message
        // is appended anyway.
        if (file.exists()) {
            try {
                // append is true
                fileWriter = new FileWriter(file.getAbsolutePath(), true);

                // plus a newline
                fileWriter.write("\n" + tag + detail);
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void relaxFileUriPolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    public static void shareLog() {
        if (AdManager.getInstance().getActivity() == null)
            return;
        File file = new File(Environment.getExternalStorageDirectory(), fileName);

        if (!file.exists()) {
            Toast.makeText(AdManager.getInstance().getActivity(), "Log file does not exists.", Toast.LENGTH_LONG).show();
            return;
        }

        relaxFileUriPolicy();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, "shareLog");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdManager.getInstance().getActivity().startActivity(Intent.createChooser(intent, "shareLog"));
    }
}
