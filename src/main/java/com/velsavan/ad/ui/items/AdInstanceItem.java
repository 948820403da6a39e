/*
 * List row for a live ad instance that adds a status line with its showing, loading and ready
 * flags to the ad unit row.
 */
package com.velsavan.ad.ui.items;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.AdInstance;

public class AdInstanceItem extends AdunitItem {
    AdInstance instance;
    public AdInstanceItem(AdInstance instance) {
        super(instance.adunit);
        this.instance = instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_adinstance;
    }

    @Override
    public void bindView(View view) {
        // The instance layout must contain every view AdunitItem looks up, or its setText calls
        // fail on a null view.
        super.bindView(view);
        TextView statusText = view.findViewById(R.id.status);
        statusText.setText(" isShowing:"+instance.isShowing()+" isLoading: " + instance.isLoading() + " isReady: " + instance.isReady());

    }
}
