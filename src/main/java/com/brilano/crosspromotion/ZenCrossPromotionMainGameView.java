/*
 * Builds and shows a full-screen popup that promotes one game, all inside the constructor. It
 * fills in the name, the description, the portrait and landscape images and the button images from
 * a ZenCrossPromotionGameInfo and from files found through URL hashes. It then shows one of two
 * button rows, depending on whether more games exist. Clicks report back to native code through
 * static native methods: closed, downloaded after the game link is launched, or a request for the
 * more-games dialog. The listeners dismiss through m_window, which is assigned near the end of the
 * constructor. Any exception during construction is only printed, never rethrown.
 */
package com.brilano.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;

public class ZenCrossPromotionMainGameView {

    private final boolean m_areThereAnyMoreGames;
    private final ZenCrossPromotionGameInfo m_mainGame;
    /**
     * Kept so that the click listeners, which run after the constructor returns, can launch
     * intents and read resources.
     */
    private Activity m_activity = null;
    /**
     * Stays null until the popup is created. The listeners only run after the popup is shown, so
     * they see it set.
     */
    private PopupWindow m_window = null;

    public ZenCrossPromotionMainGameView(Activity activity, boolean areThereAnyMoreGames, final ZenCrossPromotionGameInfo mainGame, String rewardButtonUrl
            , String buttonUrl, String downloadButtonText, String moregamesButtonText) {
        m_activity = activity;
        m_areThereAnyMoreGames = areThereAnyMoreGames;
        m_mainGame = mainGame;
        try {

            final LayoutInflater layoutInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.cross_promotion_main_game, (ViewGroup) m_activity.findViewById(R.id.cross_promotion_main_game));
            ZenUtils.setViewSystemUiVisibility(view);

            TextView textView = (TextView)view.findViewById(R.id.cp_main_game_name_text);

            textView.setText(m_mainGame.getName());
            // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to stop
            // the size being scaled a second time by density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_name_text_font_size));

            ImageButton imageButton = (ImageButton)view.findViewById(R.id.cp_main_game_close_button);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Native code is told which game was closed before the popup goes away.
                    informCrossPromotionMainGameClosed(m_mainGame.getId());
                    m_window.dismiss();
                }
            });

            TextView textView2 = (TextView)view.findViewById(R.id.cp_main_game_description_text);

            textView2.setText(m_mainGame.getDescription());
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_description_text_font_size));

            ImageView imageView = (ImageView) view.findViewById(R.id.cp_main_game_main_image);
            // The image file path is ZenUtils.getFilePath applied to the MD5 of the image URL, the
            // same lookup used for the button images below.
            String imagePath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(m_mainGame.getImage()));
            // The null checks let the layout leave out either the portrait or the landscape image
            // view without failing.
            if(imageView != null)
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            ImageView landView = (ImageView) view.findViewById(R.id.cp_main_game_main_image_land);
            String landPath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(m_mainGame.getImageLandscape()));
            if(landView != null)
                landView.setImageBitmap(BitmapFactory.decodeFile(landPath));


            final LinearLayout hasMgLayout = (LinearLayout) view.findViewById(R.id.cp_main_game_has_more_games_button_layout);
            final LinearLayout hasntMgLayout = (LinearLayout) view.findViewById(R.id.cp_main_game_hasnt_more_games_button_layout);
            View.OnClickListener moreGamesListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This popup is dismissed first, and then native code is asked for the
                    // more-games dialog with showDefaultBackground set to true.
                    m_window.dismiss();
                    showCrossPromotionMoreGamesDialog(true);
                }
            };

            View.OnClickListener openGameListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The game link is opened with ACTION_VIEW. If startActivity throws, the
                        // download is not reported and the popup stays open.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_mainGame.getLink()));
                        m_activity.startActivity(intent);

                        informCrossPromotionMainGameDownloaded(m_mainGame.getId());
                        m_window.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //Download button image should show moregames button image
            //if the game has been cross promoted before.
            Bitmap rewardBtnImg = null;
            Bitmap btnImg = null;
            // A null or empty URL leaves the bitmap null. decodeFile also returns null when the
            // file is missing or can't be decoded.
            if (rewardButtonUrl != null && !rewardButtonUrl.isEmpty()) {
                String rwdBtnPath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(rewardButtonUrl));
                rewardBtnImg = BitmapFactory.decodeFile(rwdBtnPath);
            }
            if (buttonUrl != null && !buttonUrl.isEmpty()) {
                String btnPath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(buttonUrl));
                btnImg = BitmapFactory.decodeFile(btnPath);
            }
            // Native code is asked once, and the answer picks between the two decoded button
            // images.
            boolean hasBeenPromotedBefore = hasAMainGameBeenCrossPromoted(m_mainGame.getId());

            // Only one of the two button rows is used. The other is made INVISIBLE, so it still
            // keeps its place in the layout.
            if (m_areThereAnyMoreGames) {
                ImageButton btn = (ImageButton) view.findViewById(R.id.cp_main_game_hasmg_moregames_button);
                if (btnImg != null)
                    btn.setImageBitmap(btnImg);
                btn.setOnClickListener(moreGamesListener);

                TextView moreGamesText = (TextView) view.findViewById(R.id.cp_main_game_hasmg_moregames_button_text);
                moreGamesText.setText(moregamesButtonText);
                moreGamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_hasmg_more_games_button_text_font_size));

                ImageButton btn2 = (ImageButton) view.findViewById(R.id.cp_main_game_hasmg_download_button);
                // The layout's default download image is replaced only when both bitmaps decoded.
                // For example, if both decoded and the game was promoted before, btnImg is used,
                // the same image as the more-games button; otherwise rewardBtnImg is used.
                if (rewardBtnImg != null && btnImg != null)
                    btn2.setImageBitmap(
                            hasBeenPromotedBefore ? btnImg : rewardBtnImg);
                btn2.setOnClickListener(openGameListener);

                TextView downloadText = (TextView) view.findViewById(R.id.cp_main_game_hasmg_download_button_text);
                downloadText.setText(downloadButtonText);
                downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_hasmg_download_button_text_font_size));

                hasntMgLayout.setVisibility(View.INVISIBLE);
            } else {
                // Without more games, only the download button is wired up, and it shares
                // openGameListener with the other row.
                ImageButton btn = (ImageButton) view.findViewById(R.id.cp_main_game_hasntmg_download_button);
                if (rewardBtnImg != null && btnImg != null)
                    btn.setImageBitmap(
                            hasBeenPromotedBefore ? btnImg : rewardBtnImg);
                btn.setOnClickListener(openGameListener);

                TextView downloadText = (TextView) view.findViewById(R.id.cp_main_game_hasntmg_download_button_text);
                downloadText.setText(downloadButtonText);
                downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_hasntmg_download_button_text_font_size));

                hasMgLayout.setVisibility(View.INVISIBLE);

            }

            // The popup takes the decor view's current size, so the constructor needs an activity
            // that has already been laid out.
            final int width = m_activity.getWindow().getDecorView().getWidth();
            final int height = m_activity.getWindow().getDecorView().getHeight();

            // Passing true makes the popup focusable, so it receives key events, which the
            // back-press support below relies on.
            m_window = new PopupWindow(view, width, height, true);
            // NO_GRAVITY at 0,0 puts the popup at the top-left, where it covers the whole decor
            // view.
            m_window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

            // Fullscreen and layout-in-screen flags are added to the activity window while the
            // popup is up. Nothing here clears them.
            m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            ZenUtils.setViewBackPressedSupport(m_window);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The four static native methods are implemented in native code through JNI and identify games
     * by the id from ZenCrossPromotionGameInfo.
     */
    private static native void informCrossPromotionMainGameClosed(int id);

    private static native void informCrossPromotionMainGameDownloaded(int id);

    private native static void showCrossPromotionMoreGamesDialog(boolean showDefaultBackground);

    private native static boolean hasAMainGameBeenCrossPromoted(int id);

}
