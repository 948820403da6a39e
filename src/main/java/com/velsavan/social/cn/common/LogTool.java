/*
 * Writes error logs to the core logger only while SocialManager reports that it is not in
 * production.
 */
package com.velsavan.social.cn.common;

import com.velsavan.social.cn.SocialManager;

public class LogTool {

    public static void e(String tag, String msg) {
        if (!SocialManager.getInstance().isProduction()) {
            com.velsavan.core.LogTool.e(tag, msg);
        }
    }

}
