/*
 * Static helpers the game calls to reach Android UI through Main.app: composing a mailto email and
 * showing a privacy-consent dialog. The dialog is built once and cached in gdprDialog, so later
 * calls only re-show it with the texts from the first call. Button taps report
 * game_privacy_accepted, game_privacy_opened or game_privacy_cancelled to the script layer through
 * TortaNix.SendJsEvent.
 */
package com.norrolix;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prirovik.yummy.Main;
import com.prirovik.yummy.R;
import com.brilano.tortanix.TortaNix;

public class ZNativeUtil {
    private static final String TAG = "ZNativeUtil";
    private static MaterialDialog gdprDialog;


    private static Main getGameActivity() {
        // Main.app must already be set, because every helper here dereferences it without a null
        // check.
        return Main.app;
    }

    public static final boolean sendEmail(String toEmail, String subject, String content) {
        boolean result = false;
        try {
            // ACTION_SENDTO with a mailto URI targets email clients, and toEmail becomes the URI's
            // recipient.
            Uri uri = Uri.parse("mailto:" + toEmail);
            Intent itE = new Intent(Intent.ACTION_SENDTO, uri);
            PackageInfo pkInfo = getGameActivity().getPackageManager().getPackageInfo(getGameActivity().getPackageName(), 0);
            // The subject gets the app's versionCode appended; for example, Help with versionCode
            // 42 becomes Help(Android 42).
            itE.putExtra(Intent.EXTRA_SUBJECT, subject + "(Android " + pkInfo.versionCode + ")");
            itE.putExtra(Intent.EXTRA_TEXT, content);
            getGameActivity().startActivity(itE);
            // true only means an activity was started; if no activity can handle the intent,
            // startActivity throws and the method returns false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // region GDPR
    public static void showGDPRDialogInUIThread(final String title, final String content, final String policyText1, final String policyUrl1, final String policyText2, final String policyText3) {
        // Entry point for callers off the UI thread, since building and showing the dialog must
        // happen on the UI thread.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGDPRDialog(title, content, policyText1, policyUrl1, policyText2, policyText3);
            }
        });
    }

    static public void showGDPRDialog(final String title, final String content, final String policyText1, final String policyUrl1, final String policyText2, final String policyText3) {

        // Any missing required text makes the call a silent no-op; policyText3 may be null, which
        // only leaves out the negative button.
        if (title == null || content == null || policyText1 == null || policyUrl1 == null || policyText2 == null) {
            return;
        }

        if (gdprDialog != null && gdprDialog.isShowing()) {
            return;
        }

        // The dialog is built only on first use, and the title, content and button texts of that
        // first call stay for all later shows.
        if (gdprDialog == null) {
            // With autoDismiss off, each button handler decides whether the dialog closes, and
            // cancelable(false) also blocks back-press and outside taps.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getGameActivity())
                    .backgroundColorRes(android.R.color.white)
                    .autoDismiss(false)
                    .titleGravity(GravityEnum.CENTER)
                    .title(title)
                    .titleColorRes(R.color.color_black60)
                    .content(content)
                    .contentColorRes(R.color.common_gray_83)
                    .positiveColorRes(R.color.common_green)
                    .positiveText(policyText2)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            TortaNix.SendJsEvent("game_privacy_accepted", "{}");
                            gdprDialog.dismiss();
                        }
                    })
                    .neutralText(policyText1)
                    .neutralColorRes(R.color.common_gray_83)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            TortaNix.SendJsEvent("game_privacy_opened", "{}");
                            // The neutral button opens the policy URL in a viewer but leaves the
                            // dialog open, since autoDismiss is off.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl1));
                            getGameActivity().startActivity(intent);
                        }
                    })
                    .cancelable(false);
            if (policyText3 != null && !"".equals(policyText3.trim())) {
                builder.negativeText(policyText3)
                        .negativeColorRes(R.color.common_gray_83)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                TortaNix.SendJsEvent("game_privacy_cancelled", "{}");
                                gdprDialog.dismiss();
                            }
                        });
            }
            gdprDialog = builder.build();
        }

        gdprDialog.show();
    }
//endregion
}
