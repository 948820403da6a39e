package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.ad.R;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.ui.items.ListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Runtime tab of the debug screen: ad type rows and runtime placement rows. Tapping a placement
 * opens its runtime screen. The list is rebuilt on every RefreshDebugViewMessage.
 */
public class RuntimeFragment extends Fragment {
    ListView listView;
    ContentAdapter adapter;
    /**
     * ListView reads getViewTypeCount only in setAdapter, so the adapter is set again when a row
     * class first built after that (e.g. placements loaded later) has grown ListItem.count().
     */
    int viewTypeCount;

    /**
     * ConfigFragment overrides this to list the config rows instead.
     */
    protected List<ListItem> buildItems() {
        return PlacementListBuilder.buildItems(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_list, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.content_list);
        adapter = new ContentAdapter(buildItems(), getActivity());
        viewTypeCount = ListItem.count();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ListItem) adapter.getItem(position)).onItemClick(getActivity(), view);
            }
        });

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posted from placements and the partner manager on any thread, so it is handled on the main
     * thread, where the views are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDebugView(RefreshDebugViewMessage message) {
        adapter.setItems(buildItems());
        if (viewTypeCount != ListItem.count()) {
            viewTypeCount = ListItem.count();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
