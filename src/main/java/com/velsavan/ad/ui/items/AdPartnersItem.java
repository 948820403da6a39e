/*
 * Clickable row showing how many configured ad partners have their debug toggle on, and opening
 * the partner blocking screen when tapped.
 */
package com.velsavan.ad.ui.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.PartnerToggleStore;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.ui.BlockPartnerActivity;

import java.util.List;

public class AdPartnersItem extends ListItem {
    public AdPartnersItem() {
        setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_adpartners;
    }

    @Override
    public void bindView(View view) {
        TextView text = view.findViewById(R.id.adpartners_count);
        // Read from the managers on each bind, so the count reflects toggles changed on the
        // blocking screen once the row is rebound.
        List<AdPartner> partners = AdConfigManager.getInstance().getAdPartnerList();
        PartnerToggleStore toggleStore = AdManager.getInstance().getPartnerManager().getPartnerDebugSwitch();
        // Counts partners whose flag, keyed by partner name, reads true; with three partners and
        // one flag on, the text reads 1/3 enabled (debug mode).
        int enabled = 0;
        for (int i = 0; i < partners.size(); i ++) {
            if (toggleStore.readFlag(partners.get(i).name)) {
                enabled ++;
            }
        }
        text.setText(enabled + "/" + partners.size() + " enabled (debug mode)");
    }

    @Override
    public void onItemClick(Context context, View view) {
        super.onItemClick(context, view);
        Intent intent = new Intent(context, BlockPartnerActivity.class);
        context.startActivity(intent);
    }
}
