/*
 * Placement row with the same display and switch as PlacementItem, but a tap opens the runtime
 * placement screen, identified by ad type and slot instead of the placement JSON.
 */
package com.velsavan.ad.ui.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.ZenAdRuntimePlacementActivity;

public class RuntimePlacementItem extends PlacementItem {
    public RuntimePlacementItem(Placement placement) {
        super(placement);
        setEnabled(true);
    }

    @Override
    public void onItemClick(Context context, View view) {
        Intent intent = new Intent(context, ZenAdRuntimePlacementActivity.class);
        intent.putExtra("adType", placement.getAdType());
        intent.putExtra("adSlot", placement.getSlot());
        context.startActivity(intent);
    }
}
