/*
 * Row showing this device's build device and model names, with a checkbox bound to whether
 * BadDeviceManager is enabled.
 */
package com.velsavan.ad.ui.items;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.manager.BadDeviceManager;

public class BadDeviceItem extends ListItem {
    @Override
    protected int getLayoutId() {
        return R.layout.listitem_baddevicemgr;
    }

    @Override
    public void bindView(View view) {
        TextView deviceIdText = view.findViewById(R.id.device_id);
        deviceIdText.setText(String.format("%s(%s)", Build.DEVICE, Build.MODEL));

        final CheckBox isEnabled = view.findViewById(R.id.baddevicemgr_isenabled);
        isEnabled.setChecked(BadDeviceManager.getInstance().isEnabled());
        // Attached after setChecked, so setting the initial state does not fire it.
        isEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes only when the value differs, so a change that already matches the manager
                // does not call setEnabled again.
                if (BadDeviceManager.getInstance().isEnabled() != isChecked) {
                    BadDeviceManager.getInstance().setEnabled(isChecked);
                }
            }
        });
    }
}
