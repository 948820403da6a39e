package com.velsavan.ad.ui;

import com.velsavan.ad.ui.items.AdPartnersItem;
import com.velsavan.ad.ui.items.BadDeviceItem;
import com.velsavan.ad.ui.items.ListItem;

import java.util.List;

/**
 * Config tab of the debug screen: the partners summary, the bad-device row, then ad type switches
 * and configured placement rows. List, row taps and refresh work as in RuntimeFragment.
 */
public class ConfigFragment extends RuntimeFragment {
    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> items = PlacementListBuilder.buildItems(false);
        items.add(0, new AdPartnersItem());
        items.add(1, new BadDeviceItem());
        return items;
    }
}
