/*
 * A test screen for the share flow. It initializes SocialManager with the production flag off.
 * Each share button checks whether one platform's app is installed, captures the current window to
 * a JPEG in the external cache, and shares that image with a fixed test text. Activity results are
 * also handed on to UMShareAPI.
 */
package com.velsavan.social.cn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.socialize.UMShareAPI;
import com.velsavan.social.R;
import com.velsavan.social.cn.SocialConstant;
import com.velsavan.social.cn.SocialManager;
import com.velsavan.social.cn.common.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug Activity
 */
public class ZenSocialDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_social_debug);
        // The second argument is the slot the Unity wrapper fills with its isProduction value; it
        // is false here.
        SocialManager.getInstance().init(this, false);
    }

    public void onClose(View v) {
        finish();
    }

    public void shareToSina(View v) {
        // The isInstall result is not used, so the share below runs either way.
        SocialManager.getInstance().isInstall(SocialConstant.SOCIAL_PLATFORM_SINA);
        // If capturing the screen fails, saveScreenshot returns null, and that null goes straight
        // to shareToPlatform as the image path.
        SocialManager.getInstance().shareToPlatform(SocialConstant.SOCIAL_PLATFORM_SINA, "#测试分享# 测试分享", saveScreenshot());
    }

    public void shareToQQ(View v) {
        SocialManager.getInstance().isInstall(SocialConstant.SOCIAL_PLATFORM_QQ);
        SocialManager.getInstance().shareToPlatform(SocialConstant.SOCIAL_PLATFORM_QQ, "#测试分享# 测试分享", saveScreenshot());
    }

    public void shareToWechatSession(View v) {
        SocialManager.getInstance().isInstall(SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION);
        SocialManager.getInstance().shareToPlatform(SocialConstant.SOCIAL_PLATFORM_WECHAT_SESSION, "#测试分享# 测试分享", saveScreenshot());
    }

    public void shareToWechatTimeline(View v) {
        SocialManager.getInstance().isInstall(SocialConstant.SOCIAL_PLATFORM_WECHAT_TIMELINE);
        SocialManager.getInstance().shareToPlatform(SocialConstant.SOCIAL_PLATFORM_WECHAT_TIMELINE, "#测试分享# 测试分享", saveScreenshot());
    }

    /**
     * Renders the window's root view into a JPEG at quality 100 and writes it over
     * zen_social_test.jpg in the external cache. It returns the file's absolute path, or null if
     * any step in the try throws.
     */
    private String saveScreenshot() {
        final String cacheDir = getExternalCacheDir().getAbsolutePath();
        File mImagePath = new File(cacheDir, "zen_social_test.jpg");
        FileOutputStream fos = null;

        try {
            // Any earlier capture is removed first, and a new empty file is created in its place.
            if (mImagePath.exists()) {
                mImagePath.delete();
                mImagePath.createNewFile();
            } else {
                mImagePath.createNewFile();
            }
            View dView = getWindow().getDecorView().getRootView();
            // getDrawingCache only returns the rendered view while the drawing cache is enabled.
            // The bitmap is copied before the cache is disabled, because disabling it discards the
            // cached bitmap.
            dView.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache());
            dView.setDrawingCacheEnabled(false);
            fos = new FileOutputStream(mImagePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            LogTool.e(SocialConstant.TAG, "Cache dir : " + cacheDir);
            return mImagePath.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after the return value in the try has
            // been computed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This lets the Umeng SDK receive the results of activities it started during a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
