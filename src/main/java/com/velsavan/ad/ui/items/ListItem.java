/*
 * Base for debug list rows: each subclass supplies a layout id and fills the inflated view in
 * bindView, inflate does both, and a static map gives each concrete class a distinct view type
 * number.
 */
package com.velsavan.ad.ui.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class ListItem {
    /**
     * Class hash code to index in order of first construction: the first class seen gets 0, the
     * next 1; count is the classes seen so far.
     */
    private static Map<Integer, Integer> viewTypes = new HashMap<>();

    public static int count() {
        return viewTypes.size();
    }

    // each item class gets its own view type index on first construction
    protected ListItem() {
        if (! viewTypes.containsKey(getClass().hashCode())) {
            viewTypes.put(getClass().hashCode(), viewTypes.size());
        }
    }

    public int getViewType() {
        return viewTypes.get(getClass().hashCode());
    }

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    protected void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    protected abstract int getLayoutId();

    protected abstract void bindView(View view);

    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view.
        View view = inflater.inflate(getLayoutId(), parent, false);
        bindView(view);
        return view;
    }

    public void onItemClick(Context context, View view) {

    }
}
