/*
 * Shows a grid of catalogs for one main item, loaded in the background and refreshable by pulling
 * down. Each load queues a CatalogJob on the application's UI job manager. A CatalogEvent received
 * over EventBus on the main thread then either replaces the grid contents or shows the error
 * message, and in both cases ends the refresh animation. Tapping a catalog opens CatalogActivity
 * with that catalog's name. The fragment stays registered on the bus from onCreate to onDestroy.
 */
package com.ralrovia.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.JobManager;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.activity.CatalogActivity;
import com.ralrovia.horiv2.adapter.CatalogListAdapter;
import com.ralrovia.horiv2.event.CatalogEvent;
import com.ralrovia.horiv2.job.CatalogJob;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CatalogList Fragment
 */
public class CatalogListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "CatalogListFragment";
    public static final String ARG_ITEM_ID = "item_id";

    private PtrClassicFrameLayout mPtrFrame;
    private GridViewWithHeaderAndFooter mGridView;
    private CatalogListAdapter mAdapter;
    /**
     * Taken from the arguments and required: onUpdateData writes its site field, and the debug
     * logs read its cgi.
     */
    private MainConfig.MainItem mItem;
    private JobManager UIjobManager;

    public CatalogListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        if (Strings.D) Log.e(TAG, "onCreate");

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem) getArguments().getSerializable(ARG_ITEM_ID);
        }

        UIjobManager = Application.getInstance().getUIJobManager();

        // Subscribes the sticky onEventMainThread handler; this must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        try {
            // A failure while unregistering is swallowed so that super.onDestroy still runs.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView" + mItem.cgi);
        View view = inflater.inflate(R.layout.fragment_catalog_grid, container, false);

        mGridView = view.findViewById(R.id.catalog_grid_view);
        mGridView.setOnItemClickListener(this);

        mPtrFrame = view.findViewById(R.id.catalog_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull starts a fresh load, and pulling is allowed only when the grid is already at its
        // top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        // Tunes the pull: 1.7 resistance, refresh at 1.2 times the header height, close durations
        // in milliseconds, the refresh starts on release rather than at the threshold, and the
        // header stays visible while loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView" + mItem.cgi);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created and the first load started only once per fragment instance; a
        // recreated view reuses the existing adapter and its data without reloading.
        if (mAdapter == null) {
            mAdapter = new CatalogListAdapter(getActivity());
            onUpdateData();
        }
        mGridView.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Strings.D) Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), CatalogActivity.class);
        // Passes the clicked catalog's name under ARG_ITEM_ID, which has the same "item_id" value
        // that CatalogFragment reads.
        intent.putExtra(ARG_ITEM_ID, (Serializable) mAdapter.getItem(position).catalog);
        startActivity(intent);
    }

    private void onUpdateData() {
        // The source setting is re-read on every load, so a changed source takes effect on the
        // next refresh; it is parsed from a string and defaults to 0.
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                getString(R.string.settings_sources_key), "0"));
        // The job runs off the main thread; the grid changes only when a CatalogEvent reaches the
        // handler below.
        UIjobManager.addJobInBackground(new CatalogJob(mItem));
    }

    //
    // EventBus Operation
    //
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(CatalogEvent event) {
        if (Strings.D) Log.e(TAG, "onEventMainThread:CatalogEvent: " + event.getCatalogResult().cataloginfos.size());
        // Code 0 means success, and the list is then replaced wholesale rather than appended. Any
        // other code leaves the current items in place and shows the result message. Both paths
        // call refreshComplete so the pull header closes.
        if (event.getCatalogResult().code == 0) {
            mAdapter.clear();
            mAdapter.addAll(event.getCatalogResult().cataloginfos);
            mPtrFrame.refreshComplete();
            mAdapter.notifyDataSetChanged();
        } else {
            mPtrFrame.refreshComplete();
            Toast.makeText(getActivity(), event.getCatalogResult().msg, Toast.LENGTH_SHORT).show();
        }
    }
}
