/*
 * Debug screen that lists ad partners. Tapping a row flips that partner's entry in the partner
 * manager's debug switch, keyed by partner name, and then redraws the list so the row can show the
 * new state.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.model.po.AdPartner;

public class BlockPartnerActivity extends AppCompatActivity {
    private ListView listView;
    private PartnerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_partner);

        listView = findViewById(R.id.partner_list_view);
        adapter = new PartnerListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute can bind to.
     * It only closes the screen.
     */
    public void onClose(View view) {
        finish();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AdPartner partner = adapter.getPartner(position);
            // The toggle runs before notifyDataSetChanged, so the redraw reads the updated switch
            // state.
            AdManager.getInstance().getPartnerManager().getPartnerDebugSwitch().toggle(partner.name);
            adapter.notifyDataSetChanged();
        }
    };
}
