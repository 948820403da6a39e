/*
 * Read-only row showing one ad unit's partner, id, eCPM, auto-reward seconds and bidding flag.
 */
package com.velsavan.ad.ui.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.po.Adunit;

public class AdunitItem extends ListItem {
    Adunit adunit;
    public AdunitItem(Adunit adunit) {
        this.adunit = adunit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_adunit;
    }

    @Override
    public void bindView(View view) {
        TextView partner = view.findViewById(R.id.adunit_partner);
        TextView adunitId = view.findViewById(R.id.adunit_id);
        TextView ecpm = view.findViewById(R.id.ecpm);
        CheckBox isBidding = view.findViewById(R.id.isbidding);
        TextView autoRewardAfterSeconds = view.findViewById(R.id.autoRewardAfterSeconds);

        partner.setText(adunit.partner);
        adunitId.setText(adunit.id);
        // Numbers go through String.valueOf; passing an int to setText would look it up as a
        // string resource id instead.
        ecpm.setText(String.valueOf(adunit.ecpm));
        autoRewardAfterSeconds.setText(String.valueOf(adunit.autoRewardAfterSeconds));
        isBidding.setChecked(adunit.isBidding);
        // Disabled so the checkbox only displays the flag and a tap cannot change it.
        isBidding.setEnabled(false);
    }

}
