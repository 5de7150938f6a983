/*
 * Shows a paged grid of list results for one MainConfig.MainItem taken from the fragment
 * arguments, with pull-to-refresh for page one and a tap-to-load footer for later pages. Both
 * refresh and load-more rewrite the shared mItem (site and page) and queue a MangaListJob on the
 * application's UI job manager. Results come back on the main thread as sticky MangaListEvent
 * posts. The fragment stays registered with EventBus from onCreate to onDestroy, so it keeps
 * receiving events while its view is torn down and rebuilt. The adapter outlives the view, so only
 * the first onActivityCreated starts an automatic refresh.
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
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.adapter.ProductListAdapter;
import com.ralrovia.horiv2.event.MangaListEvent;
import com.ralrovia.horiv2.job.MangaListJob;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductListFragment extends Fragment  implements AdapterView.OnItemClickListener {

    private static final String TAG = "ProductListFragment";

    /**
     * Bundle and Intent key used both for this fragment's own MainItem argument and for the
     * clicked adapter item handed to ProductInfoActivity.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private GridViewWithHeaderAndFooter mGridView;
    private ProductListAdapter mAdapter;
    /**
     * Shared request state: site and page are rewritten before each job is queued, while cgi and
     * keyword decide which MangaListEvents belong to this fragment.
     */
    private MainConfig.MainItem mItem;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreGridViewContainer mLoadmoreContainer;

    private JobManager UIjobManager;

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) {
            Log.e(TAG, "onCreate");
        }
        // If the argument is absent, mItem stays null, and refresh, load-more and event handling
        // all dereference it, so callers must supply ARG_ITEM_ID.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem)getArguments().getSerializable(ARG_ITEM_ID);
        }

        UIjobManager = Application.getInstance().getUIJobManager();
        // Registered in onCreate rather than onCreateView so events keep arriving across view
        // recreation; because the subscriber is sticky, the last MangaListEvent posted before
        // registering is delivered at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) {
            Log.e(TAG, "onDestroy");
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) {
                Log.e(TAG, "onDestroy: EventBus unregister failed");
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) {
            Log.e(TAG, "onCreateView");
        }
        View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
        mGridView = rootView.findViewById(R.id.product_grid_view);
        mGridView.setOnItemClickListener(this);

        mPtrFrame = rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed when the grid is scrolled to its top, so a pull in
                // mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onUpdateData();
            }
        });

        // Refresh fires once the pull reaches 1.2 times the header height, under a resistance of
        // 1.7; with pull-to-refresh off it fires on release, and the header stays shown until
        // refreshComplete is called from the event handler.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mLoadmoreContainer = rootView.findViewById(R.id.product_grid_view_loadmore);
        // Auto load is off, so onLoadMoreItems runs only when the user taps the footer.
        mLoadmoreContainer.setAutoLoadMore(false);
        mLoadmoreContainer.useDefaultHeader();
        mLoadmoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                onLoadMoreItems();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) {
            Log.e(TAG, "onDestroyView" + mItem.cgi);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuse the adapter if it has already been created
        if (mAdapter == null) {
            mAdapter = new ProductListAdapter(getActivity());
            // Runs only for a newly created adapter, so a reused adapter keeps its items without a
            // reload; autoRefresh calls onRefreshBegin, which queues page one.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh(false);
                }
            }, 100);
        }
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Strings.D) {
            Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        intent.putExtra(ARG_ITEM_ID, mAdapter.getItem(position));
        startActivity(intent);
    }

    private void onLoadMoreItems() {
        // Compares the site that produced the current list with the source now chosen in settings,
        // stored as a string with default "0". If they match, the next page is queued, for example
        // page 3 becomes 4. If the user switched source, the footer is reset and the list reloads
        // from page one of the new site instead of appending pages from a different source.
        if (mItem.site == Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"))) {
            mItem.page++;
            UIjobManager.addJobInBackground(new MangaListJob(mItem));
        } else {
            mLoadmoreContainer.loadMoreFinish(false, true);
            onUpdateData();
        }
    }

    private void onUpdateData() {
        // Storing the chosen source here is what lets onLoadMoreItems detect a later source
        // change.
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        mItem.page = 1;
        UIjobManager.addJobInBackground(new MangaListJob(mItem));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(MangaListEvent event) {
        // Only events with the same cgi and an equal, non-null keyword are handled, and only once
        // the adapter exists; every event is ignored while mItem.keyword is null.
        if (mItem.cgi.equals(event.getMainItem().cgi)
                && mAdapter != null
                && mItem.keyword != null
                && mItem.keyword.equals(event.getMainItem().keyword)) {

            if (Strings.D) {
                Log.e(TAG, "onEventMainThread:MangaListEvent:" + event.getMainItem().cgi);
            }
            // Code 0 is success: a page-one result replaces the list and closes the refresh
            // header, while a later page is appended.
            if (event.getMangaListResult().code == 0) {
                if (event.getMainItem().page == 1) {
                    mAdapter.clear();
                    mAdapter.addAll(event.getMangaListResult().mangainfos);
                    mPtrFrame.refreshComplete();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addAll(event.getMangaListResult().mangainfos);
                    // An empty later page passes hasMore as false, so the footer stops offering
                    // more.
                    if (event.getMangaListResult().mangainfos.size() > 0) {
                        mLoadmoreContainer.loadMoreFinish(false, true);
                    } else {
                        mLoadmoreContainer.loadMoreFinish(false, false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure the indicator that started the request is closed so it doesn't keep
                // spinning; a failed load-more also ends further loading.
                if (event.getMainItem().page == 1) {
                    mPtrFrame.refreshComplete();
                } else {
                    mLoadmoreContainer.loadMoreFinish(false, false);
                }
                if (Strings.D) {
                    Toast.makeText(getActivity(), event.getMangaListResult().msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
