/*
 * Header row that shows a fixed title; its constructor leaves the enabled flag at its default
 * false, unlike the clickable rows.
 */
package com.velsavan.ad.ui.items;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.R;

public class SectionItem extends ListItem {
    String title;
    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_section;
    }

    @Override
    public void bindView(View view) {
        TextView titleView = view.findViewById(R.id.section_title);
        titleView.setText(title);
    }
}
