/*
 * Shows a full-screen popup that lists promoted games, one row for each element of moreGames. Each
 * row shows the game's icon and a download button that opens its link. The constructor builds the
 * view and shows the popup. An inner BaseAdapter reads the outer instance's games array, inflater,
 * activity and window. Native code is told when the list is closed or when a game's link was
 * opened. For each row it is also asked whether that game was promoted before, and the answer
 * picks the row's button image.
 */
package com.brilano.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;

public class ZenCrossPromotionMoreGamesView {
    private final ZenCrossPromotionGameInfo[] m_moreGames;
    private PopupWindow m_window = null;
    private Activity m_activity = null;
    /**
     * Set in the constructor before the adapter is created, because the adapter inflates every row
     * with it.
     */
    LayoutInflater m_inflater = null;

    public ZenCrossPromotionMoreGamesView(Activity activity, ZenCrossPromotionGameInfo[] moreGames, String rewardButtonUrl
            , String buttonUrl, String buttonText, String titleText, boolean showDefaultBackground) {
        m_activity = activity;
        m_moreGames = moreGames;

        try {

            m_inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = m_inflater.inflate(R.layout.cross_promotion_more_games, (ViewGroup) m_activity.findViewById(R.id.cross_promotion_more_games));
            // Without the flag, the view keeps whatever background the layout gives it.
            if (showDefaultBackground) {
                view.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.cpmg_background));
            }

            ZenUtils.setViewSystemUiVisibility(view);

            TextView textView = (TextView) view.findViewById(R.id.cp_more_games_title_text);
            textView.setText(titleText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.more_game_title_text_font_size));

            ImageButton imageButton = (ImageButton) view.findViewById(R.id.cp_more_games_close_button);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed first, and native code is then told the list was
                    // closed.
                    m_window.dismiss();
                    informCrossPromotionMoreGamesClosed();
                }
            });

            ListView moreGamesList = (ListView) view.findViewById(R.id.cp_more_games_list);
            // The adapter gets both button URLs and the button text, and chooses a URL for each
            // row when it is built.
            moreGamesList.setAdapter(new ZenCrossPromotionMoreGamesListAdapter(
                    rewardButtonUrl, buttonUrl, buttonText));

            // The popup takes the decor view's current size, so the activity must already be laid
            // out.
            final int width = m_activity.getWindow().getDecorView().getWidth();
            final int height = m_activity.getWindow().getDecorView().getHeight();

            m_window = new PopupWindow(view, width, height, true);
            m_window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // The popup was created focusable, which lets it receive the back key handled through
            // ZenUtils.
            ZenUtils.setViewBackPressedSupport(m_window);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private native static void informCrossPromotionOneOfMoreGamesDownloaded(int id);

    private native static void informCrossPromotionMoreGamesClosed();

    private native static boolean hasAMoreGameBeenCrossPromoted(int id);

    /**
     * A non-static inner class, so each row reads m_moreGames, m_inflater, m_activity and m_window
     * from the enclosing view.
     */
    private class ZenCrossPromotionMoreGamesListAdapter extends BaseAdapter {

        private final String m_rewardButtonImageUrl;
        private final String m_buttonImageUrl;
        private final String m_downloadButtonText;

        public ZenCrossPromotionMoreGamesListAdapter(String rewardButtonImageUrl,
                                                     String buttonImageUrl, String downloadButtonText) {

            m_rewardButtonImageUrl = rewardButtonImageUrl;
            m_buttonImageUrl = buttonImageUrl;
            m_downloadButtonText = downloadButtonText;
        }

        @Override
        public int getCount() {
            return m_moreGames.length;
        }

        @Override
        public Object getItem(int i) {
            return m_moreGames[i];
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored. Each call
            // therefore decodes the icon and button files again and asks native code again.
            // attachToRoot is false because the ListView adds the row itself.
            View item_view = m_inflater.inflate(R.layout.cross_promotion_more_games_item, viewGroup, false);

            final ZenCrossPromotionGameInfo gameInfo = m_moreGames[i];
            ImageView background = (ImageView) item_view.findViewById(R.id.cp_more_games_item_background);



            String iconPath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(gameInfo.getIcon()));
            // createFromPath returns null when the file can't be decoded, and
            // setImageDrawable(null) then leaves the background empty.
            Drawable icon = Drawable.createFromPath(iconPath);

            background.setImageDrawable(
                    icon);

            View.OnClickListener openGameListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The popup is dismissed before the launch. If startActivity throws, the
                        // list is gone and native code is told it closed.
                        m_window.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameInfo.getLink()));
                        m_activity.startActivity(intent);
                        // The download is reported only after startActivity returns without
                        // throwing.
                        informCrossPromotionOneOfMoreGamesDownloaded(gameInfo.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        informCrossPromotionMoreGamesClosed();
                    }
                }
            };

            //Download button image should show moregames button image
            //if the game has been cross promoted before.
            String downloadButtonUrl=m_rewardButtonImageUrl;
            // For example, with a reward URL R and a plain URL B, a game already promoted gets B
            // and any other game gets R.
            if(hasAMoreGameBeenCrossPromoted(gameInfo.getId())){
                downloadButtonUrl=m_buttonImageUrl;
            }

            ImageButton button = (ImageButton) item_view.findViewById(R.id.cp_more_games_item_download_button);

            // When the chosen URL is null or empty, the button keeps the image from the row
            // layout.
            if (downloadButtonUrl != null && !downloadButtonUrl.isEmpty()) {
                String btnPath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(downloadButtonUrl));
                button.setImageBitmap(BitmapFactory.decodeFile(btnPath));
            }
            button.setOnClickListener(openGameListener);

            TextView textView = (TextView) item_view.findViewById(R.id.cp_more_games_item_download_button_text);
            textView.setText(m_downloadButtonText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_activity.getResources().getDimensionPixelSize(R.dimen.download_button_text_font_size));

            return item_view;
        }
    }
}
