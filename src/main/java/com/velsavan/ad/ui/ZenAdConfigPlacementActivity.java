/*
 * Debug screen that shows one ad placement's configuration as a flat list. The placement arrives
 * as JSON in the intent extra "placement", and the screen closes if it parses to null. buildItems
 * turns the placement's adunit groups into rows, which ContentAdapter displays. As a
 * Placement.Listener, the screen redraws the list when an ad instance is added.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.items.AdunitGroupItem;
import com.velsavan.ad.ui.items.AdunitItem;
import com.velsavan.ad.ui.items.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZenAdConfigPlacementActivity extends Activity implements Placement.Listener {
    private final String logTag="ZAD:ZenAdPlacementActivity ->";
    private AdPlacement placement;

    private ListView listView;
    private List<ListItem> items;
    private ContentAdapter adapter;

    /**
     * Each group gives a header row followed by one row per adunit, in the map's iteration order.
     * For example, a group with two adunits adds three rows.
     */
    List<ListItem> buildItems(){
        List<ListItem> items = new ArrayList<>();
        for(Map.Entry<String, AdunitGroup> entry: placement.adunitGroup.entrySet()) {
            items.add(new AdunitGroupItem(entry.getKey(), entry.getValue()));
            for (Adunit adunit: entry.getValue().adunits) {
                items.add(new AdunitItem(adunit));
            }
        }
        return items;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_config_placement);

        placement = AdPlacement.fromJSON((String) getIntent().getExtras().get("placement"));
        // A null placement stops setup here, before buildItems would read its groups.
        if(placement == null) {
            LogTool.e(logTag, "onCreate failed, no placement instance received from intent.");
            finish();
            return;
        }

        items = buildItems();
        listView = findViewById(R.id.placement_content_list);
        adapter = new ContentAdapter(items, getApplicationContext());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdInstanceAdded(Placement placement, AdInstance adInstance) {
        // Only redraws. items is not rebuilt, so the rows stay the ones built in onCreate.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdInstanceRemoved(Placement placement) {

    }
}
