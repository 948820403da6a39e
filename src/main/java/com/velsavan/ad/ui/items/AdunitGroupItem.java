/*
 * Section header titled with the given name, keeping a reference to its ad unit group.
 */
package com.velsavan.ad.ui.items;

import com.velsavan.ad.model.po.AdunitGroup;

public class AdunitGroupItem extends SectionItem {
    AdunitGroup group;

    public AdunitGroupItem(String name, AdunitGroup group) {
        super(name);
        this.group = group;
    }

}
