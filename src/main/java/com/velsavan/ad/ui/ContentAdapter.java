/*
 * Backs a ListView with ListItem rows, and each row supplies its own enabled state, view type and
 * view. The adapter keeps the caller's list by reference, so the caller can mutate it or swap it
 * with setItems and then call notifyDataSetChanged.
 */
package com.velsavan.ad.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsavan.ad.ui.items.ListItem;

import java.util.List;

public class ContentAdapter extends BaseAdapter {
	List<ListItem> items;
	Context context;

	public ContentAdapter(List<ListItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void setItems(List<ListItem> items) {
		this.items = items;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row, so rows such as section
		// headers can be made unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh view from the item; convertView is not reused.
		return items.get(position).inflate(inflater, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to fall between zero and this count minus
		// one.
		return ListItem.count();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
