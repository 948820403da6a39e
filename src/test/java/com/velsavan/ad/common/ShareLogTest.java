/*
 * Checks AdManager.shareLog against the SDK log file in external storage after a debug launch of
 * Main. With the file present it starts a chooser wrapping an ACTION_SEND whose stream is the
 * file's URI; once the file is deleted it starts nothing and shows a toast instead.
 */
package com.velsavan.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.ui.DebugScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareLogTest {
    @Test
    public void shareLogSendsTheSdkLogFileOrSaysThereIsNone() throws Exception {
        Main main = DebugScreens.launchDebugMain();
        File file = new File(Environment.getExternalStorageDirectory(), LogTool.fileName);
        String log = new String(Files.readAllBytes(file.toPath()));
        // The launch has already written its init line into the file that the share below sends.
        assertTrue(log.contains("\nZAD:AdManager ->AdManager init succeed in channel: null isProduction: false"));

        AdManager.getInstance().shareLog();
        // getNextStartedActivity also removes the intent it returns, so the later null check sees
        // only what the second shareLog started.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(file.delete());
        AdManager.getInstance().shareLog();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Log file does not exists.", ShadowToast.getTextOfLatestToast());
    }
}
