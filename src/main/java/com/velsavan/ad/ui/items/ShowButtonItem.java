/*
 * Enabled row holding one button whose clicks go to the listener passed in; the row's own click
 * keeps the base no-op.
 */
package com.velsavan.ad.ui.items;

import android.view.View;
import android.widget.Button;

import com.velsavan.ad.R;

public class ShowButtonItem extends ListItem {
    View.OnClickListener listener;
    public ShowButtonItem(View.OnClickListener listener) {
        setEnabled(true);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_showbutton;
    }

    @Override
    public void bindView(View view) {
        Button button = view.findViewById(R.id.listitem_showbutton_show);
        button.setOnClickListener(listener);
    }
}
