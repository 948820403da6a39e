/*
 * Robolectric tests that build the cross-promotion popups on a real Main activity, click their
 * buttons, and check three things: what each popup shows, which market link it starts, and the
 * calls recorded in EngineLog. setUp writes cached PNG squares of distinct widths, so an assertion
 * can tell which image a view shows by its bitmap width alone. Every helper reads Robolectric's
 * latest popup window, so each check applies to whichever view was constructed last. The log shows
 * one hasA…BeenCrossPromoted query per main popup built and per more-games row drawn.
 */
package com.brilano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;
import com.prirovik.yummy.Main;

import java.io.FileOutputStream;

import org.cocos2dx.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine builds the popups on the game's activity; what they tell it is in EngineLog. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionViewsTest {

    /**
     * Cached 3 pixels wide in setUp, so a width of 3 means the reward image is showing.
     */
    private static final String REWARD = "https://img.example/rwd.png";
    /**
     * Cached 2 pixels wide, so a width of 2 means the plain button image is showing.
     */
    private static final String BUTTON = "https://img.example/btn.png";

    /**
     * A fresh activity for every test; the popups are built on it and it receives the started
     * intents.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Clears the log so the call lists asserted in the tests hold only calls made after setup.
        EngineLog.clear();
        // Widths 3 and 2 must differ from each other and from the game images (5 and 6) so each
        // width identifies one image.
        cache(REWARD, 3);
        cache(BUTTON, 2);
    }

    /** An image downloaded earlier, as a square of that width (the width tells the images apart). */
    private void cache(String url, int width) throws Exception {
        // The file name is the URL's MD5 under ZenUtils.getFilePath, the place where the views
        // find an image already downloaded.
        try (FileOutputStream out = new FileOutputStream(ZenUtils.getFilePath(main, ZenUtils.getMd5(url)))) {
            // A width-by-width ARGB_8888 square; PNG is lossless, so the quality argument 100 has
            // no effect on the pixels.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Assumes an ImageView holding a BitmapDrawable; a view with no drawable makes getBitmap fail
     * with a NullPointerException.
     */
    private static int width(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // Only the most recently shown popup is returned, so callers must construct the view under
        // test just before calling this.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ZenCrossPromotionGameInfo game(int id) {
        String img = "https://img.example/" + id;
        return new ZenCrossPromotionGameInfo(id, "Game " + id, "About " + id, img + ".png", img + "l.png",
                img + "i.png", "market://details?id=g" + id);
    }

    /**
     * The constructor shows the popup itself, so the adapter is read back from the latest popup's
     * list view.
     */
    private ListAdapter moreGames(ZenCrossPromotionGameInfo... games) {
        new ZenCrossPromotionMoreGamesView(main, games, REWARD, BUTTON, "Get", "More games", true);
        return ((ListView) popup().getContentView().findViewById(R.id.cp_more_games_list)).getAdapter();
    }

    @Test
    public void popupsShowGamesAndReportToTheEngine() throws Exception {
        // Only the image of game 7 and the icon of game 8 are cached, at widths 5 and 6, so the
        // main image and the row background can be identified.
        cache(game(7).getImage(), 5);
        cache(game(8).getIcon(), 6);
        // With the flag true, the layout with a more-games button is used, which is why the layout
        // without one is asserted INVISIBLE below.
        new ZenCrossPromotionMainGameView(main, true, game(7), REWARD, BUTTON, "Download", "More");
        PopupWindow window = popup();
        View view = window.getContentView();
        assertTrue(window.isShowing());
        assertEquals("Game 7", text(view, R.id.cp_main_game_name_text));
        assertEquals("About 7", text(view, R.id.cp_main_game_description_text));
        assertEquals("More", text(view, R.id.cp_main_game_hasmg_moregames_button_text));
        assertEquals(5, width(view.findViewById(R.id.cp_main_game_main_image)));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.cp_main_game_hasnt_more_games_button_layout).getVisibility());
        // A successful download click starts the market link and dismisses the popup, and it
        // reports informCrossPromotionMainGameDownloaded(7).
        view.findViewById(R.id.cp_main_game_hasmg_download_button).performClick();
        assertEquals("market://details?id=g7", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(window.isShowing());

        // With the flag false, only the close button is clicked; this adds
        // informCrossPromotionMainGameClosed(7) to the log.
        new ZenCrossPromotionMainGameView(main, false, game(7), REWARD, BUTTON, "Download", "More");
        popup().getContentView().findViewById(R.id.cp_main_game_close_button).performClick();
        new ZenCrossPromotionMainGameView(main, true, game(7), REWARD, BUTTON, "Download", "More");
        // The more-games button closes this popup and reports
        // showCrossPromotionMoreGamesDialog(true) rather than a close.
        popup().getContentView().findViewById(R.id.cp_main_game_hasmg_moregames_button).performClick();
        assertFalse(popup().isShowing());

        // Only row 0 (game 8) is ever drawn, so hasAMoreGameBeenCrossPromoted appears for 8 but
        // never for 9.
        ListAdapter list = moreGames(game(8), game(9));
        assertEquals("More games", text(popup().getContentView(), R.id.cp_more_games_title_text));
        assertEquals(2, list.getCount());
        View row = list.getView(0, null, null);
        // The row background is game 8's icon, cached 6 wide, not its main image.
        assertEquals(6, width(row.findViewById(R.id.cp_more_games_item_background)));
        assertEquals("Get", text(row, R.id.cp_more_games_item_download_button_text));
        row.findViewById(R.id.cp_more_games_item_download_button).performClick();
        assertEquals("market://details?id=g8", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(popup().isShowing());
        // A second list whose rows are never drawn; closing it logs only
        // informCrossPromotionMoreGamesClosed().
        moreGames(game(9));
        popup().getContentView().findViewById(R.id.cp_more_games_close_button).performClick();
        assertFalse(popup().isShowing());

        // The expected order is the main-popup query followed by its outcome for each of the three
        // main popups, then the row query and download for game 8, then the close of the second
        // list.
        assertEquals("[hasAMainGameBeenCrossPromoted(7), informCrossPromotionMainGameDownloaded(7),"
                + " hasAMainGameBeenCrossPromoted(7), informCrossPromotionMainGameClosed(7),"
                + " hasAMainGameBeenCrossPromoted(7), showCrossPromotionMoreGamesDialog(true),"
                + " hasAMoreGameBeenCrossPromoted(8), informCrossPromotionOneOfMoreGamesDownloaded(8),"
                + " informCrossPromotionMoreGamesClosed()]", EngineLog.calls().toString());
    }

    @Test
    public void downloadButtonShowsTheRewardUntilTheGameWasPromoted() {
        // Game 5 has not yet been downloaded, so its download button carries the reward image (3
        // wide).
        new ZenCrossPromotionMainGameView(main, false, game(5), REWARD, BUTTON, "Download", "More");
        View download = popup().getContentView().findViewById(R.id.cp_main_game_hasntmg_download_button);
        assertEquals(3, width(download));
        // Clicking download promotes game 5; the next popup for the same game shows the plain
        // button image (2 wide) instead.
        download.performClick();
        new ZenCrossPromotionMainGameView(main, false, game(5), REWARD, BUTTON, "Download", "More");
        assertEquals(2, width(popup().getContentView().findViewById(R.id.cp_main_game_hasntmg_download_button)));
        // Only one button image given: the layout's own is kept
        new ZenCrossPromotionMainGameView(main, false, game(6), REWARD, null, "Download", "More");
        // A null drawable means the view keeps whatever the layout gives it, which here is no
        // bitmap at all.
        assertNull(((ImageView) popup().getContentView().findViewById(R.id.cp_main_game_hasntmg_download_button)).getDrawable());

        // In the list, the same rule holds per row: game 5, already promoted, gets the button
        // image (2), and game 6 gets the reward image (3).
        ListAdapter list = moreGames(game(5), game(6));
        assertEquals(2, width(list.getView(0, null, null).findViewById(R.id.cp_more_games_item_download_button)));
        assertEquals(3, width(list.getView(1, null, null).findViewById(R.id.cp_more_games_item_download_button)));
    }

    @Test
    public void downloadWithNoAppForTheLinkIsNotReported() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for the market
        // link because no app resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ZenCrossPromotionMainGameView(main, false, game(4), REWARD, BUTTON, "Download", "More");
        popup().getContentView().findViewById(R.id.cp_main_game_hasntmg_download_button).performClick();
        // The failed launch leaves the main popup open and reports no download.
        assertTrue(popup().isShowing());

        // The list row behaves differently: the popup still closes, but the log gains only the
        // close and no download for game 4.
        moreGames(game(4)).getView(0, null, null).findViewById(R.id.cp_more_games_item_download_button).performClick();
        assertFalse(popup().isShowing());
        assertEquals("[hasAMainGameBeenCrossPromoted(4), hasAMoreGameBeenCrossPromoted(4), informCrossPromotionMoreGamesClosed()]",
                EngineLog.calls().toString());
    }
}
