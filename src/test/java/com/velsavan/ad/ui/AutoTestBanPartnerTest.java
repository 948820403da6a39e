/*
 * Drives the debug screen's ban-partner auto test twice. The first run uses the local config
 * server. The second uses a fixed-answer server with a different tag that bans nobody. The debug
 * activity is switched to its auto-test tab and the button is clicked. The log view is polled with
 * LocalServers.await until the suite reports a result. Each named rule must then pass in the first
 * run and fail in the second.
 */
package com.velsavan.ad.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.LocalServers;
import com.velsavan.servers.AdConfigServer;
import com.velsavan.servers.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTestBanPartnerTest {
    /**
     * Rule names the suite logs, each followed by " with result: " and true or false.
     */
    private static final String[] RULES = {"normal config test", "admob disable rule", "facebook < 5.5.0 disable rule"};

    @Test
    public void banButtonPassesEveryRuleAgainstTheServerAndFailsThemOnAWrongAnswer() throws Exception {
        CNAdManagerCustomizer customizer = LocalServers.customizer(AdConfigServer.start(0).getUrl(), BiServer.start(0).getUrl());
        // The ad manager is initialized against the real config server before the debug activity
        // opens.
        AdManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), false, customizer);
        ZenAdDebugActivity debug = Robolectric.buildActivity(ZenAdDebugActivity.class).setup().get();
        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.debug_menu_autotest);
        // Idling applies the tab switch before the log view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView log = debug.findViewById(R.id.auto_test_info);

        debug.findViewById(R.id.test_ban_partner_by_server).performClick();
        LocalServers.await(() -> log.getText().toString().contains("ConfigTestSuite with result"));
        for (String rule : RULES) {
            assertTrue(log.getText().toString(), log.getText().toString().contains(rule + " with result: true"));
        }

        // A server that bans nobody and answers another tag.
        LocalServers.FixedAnswerServer wrong = new LocalServers.FixedAnswerServer();
        // Both partners are listed with no banned field, and the tag is not the expected one.
        wrong.answer = "{\"tag\":\"other\",\"version\":1,\"partners\":[{\"name\":\"admob\"},{\"name\":\"facebook\"}],\"banner\":{}}";
        // Only the config URL property changes; the BI server from the first run stays in use.
        System.setProperty("adConfigServerUrl", wrong.getUrl());
        // Cleared so the second wait and checks see only this run's lines; otherwise the first
        // run's "result: true" lines would remain.
        log.setText("");
        debug.findViewById(R.id.test_ban_partner_by_server).performClick();
        LocalServers.await(() -> log.getText().toString().contains("ConfigTestSuite with result"));
        for (String rule : RULES) {
            assertTrue(log.getText().toString(), log.getText().toString().contains(rule + " with result: false"));
        }
    }
}
