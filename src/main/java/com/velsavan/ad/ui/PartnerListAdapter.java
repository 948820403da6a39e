/*
 * Shows the configured ad partners as rows. Each row has the partner name, a status string, its
 * runtime state, and a checkbox icon that reflects the debug switch. The partner list and status
 * map are fetched once in the constructor. Ban state and the debug switch are queried again on
 * every getView call.
 */
package com.velsavan.ad.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.model.bo.Partner;
import com.velsavan.ad.model.po.AdPartner;

import java.util.List;
import java.util.Map;

public class PartnerListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Map<String, String> partnerInfo;
	/**
	 * Taken from the AdManager singleton when the adapter is built, and used for the status map,
	 * runtime lookups and the debug switch.
	 */
	private AdPartnerManager partnerManager = AdManager.getInstance().getPartnerManager();

	private List<AdPartner> partners;


	/**
	 * Caches a row's two child views so a recycled row skips findViewById.
	 */
	class PartnerViewHolder {
		private TextView nameView;
		private ImageView enabledImageView;

		public PartnerViewHolder(View view) {
			nameView = view.findViewById(R.id.name);
			enabledImageView = view.findViewById(R.id.enabled_image_view);
		}
	}

	@Override
	public Object getItem(int position) {
		return getPartner(position);
	}

	public PartnerListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		partnerInfo = partnerManager.getPartnerInfo();
		partners = AdConfigManager.getInstance().getAdPartnerList();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getPartner then returns null.
		return partners != null ? partners.size() : 0;
	}

	public AdPartner getPartner(int position) {
		return partners != null ? partners.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartnerViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_partner, parent, false);
			viewHolder = new PartnerViewHolder(convertView);
			// The holder travels with the view as its tag, and the else branch reads it back for
			// recycled rows.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PartnerViewHolder) convertView.getTag();
		}

		AdPartner partner = getPartner(position);
		if (partner != null) {
			// A partner missing from the map yields null, which is concatenated as the text null.
			String statusInfo = partnerInfo.get(partner.name);

            // For a partner named A with status ok: if it is registered and not banned the row
            // reads "A - ok - actived"; if banned it ends in "- banned (" plus Build.DEVICE ")";
            // if it has no runtime entry it ends in "- unregistered".
            String text = partner.name + " - " + statusInfo;
            Partner partnerRuntime = partnerManager.getPartnerRuntime(partner.name);
            if (partnerRuntime != null) {
                if (partnerRuntime.getIsBanned()) {
                    text += String.format(" - banned (%s)", Build.DEVICE);
                } else {
                    text += " - actived";
                }
            } else {
                text += " - unregistered";
            }

			viewHolder.nameView.setText(text);

			// check status
			if (partnerManager.getPartnerDebugSwitch().isPartnerEnabled(partner.name)) {
				viewHolder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_on);
			} else {
				viewHolder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
			}

		} else {
			// Both views are reset so a recycled row keeps nothing from the partner it showed
			// before.
			viewHolder.nameView.setText("");
			viewHolder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
		}
		return convertView;
	}
}
