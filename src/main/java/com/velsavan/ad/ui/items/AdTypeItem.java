/*
 * Row with a switch that shows and sets whether one ad type is enabled in AdManager.
 */
package com.velsavan.ad.ui.items;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;

public class AdTypeItem extends ListItem {
    private String adType;

    public AdTypeItem(String adType) {
        this.adType = adType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_adtype;
    }

    @Override
    public void bindView(View view) {
        ((TextView)view.findViewById(R.id.listitem_title)).setText(adType);
        final Switch enableSwitch = view.findViewById(R.id.listitem_adtype_enabled);
        // Reflects the manager's current state each time the row is bound.
        enableSwitch.setChecked(AdManager.getInstance().isAdTypeEnabled(adType));
        // A click listener, so the setChecked above does not write back to the manager; the switch
        // has already toggled when onClick runs, so isChecked is the new value.
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.getInstance().setAdTypeEnabled(adType, enableSwitch.isChecked());
            }
        });
    }
}
