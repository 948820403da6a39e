/*
 * Row for an ad placement showing its slot, the alternate when not default, and its cache fill,
 * with a switch that turns the placement on or off; tapping the row opens the placement config
 * screen with the placement passed as JSON.
 */
package com.velsavan.ad.ui.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.ZenAdConfigPlacementActivity;

public class PlacementItem extends ListItem {
    protected Placement placement;

    public PlacementItem(Placement placement) {
        this.placement = placement;
        setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_adplacement;
    }

    @Override
    public void bindView(View view) {
        TextView title = view.findViewById(R.id.listitem_placement_title);
        String slotTitle = placement.getSlot();
        // Non-default placements read slot -> alternate, so slot A with alternate B shows A -> B.
        if (! placement.isDefault()) {
            slotTitle += " -> " + placement.getAlternate();
        }
        title.setText(slotTitle);
        TextView detailText = view.findViewById(R.id.listitem_placement_detail);
        // For example, 2 cached with a maximum of 3 reads cached:2/3.
        detailText.setText("cached:"+placement.getCachedCount()+"/"+placement.getMaxCacheCount());
        final Switch enableSwitch = view.findViewById(R.id.listitem_placement_isenable);
        enableSwitch.setChecked(placement.isEnabled());
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View switchView) {
                // Writes the switch's new state straight onto the placement this row holds.
                PlacementItem.this.placement.setEnabled(enableSwitch.isChecked());
            }
        });
        // Default placements still show their state but the switch cannot be toggled.
        if (placement.isDefault()) {
            enableSwitch.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(Context context, View view) {
        Intent intent = new Intent(context, ZenAdConfigPlacementActivity.class);
        intent.putExtra("placement", placement.getAdPlacement().toJSON());
        context.startActivity(intent);
    }
}
