/*
 * Shows a grid of manga entries for one MainItem and loads them page by page through MangaListJob
 * runs queued in the background. Pull-to-refresh resets to page one using the current source
 * setting. Tapping the load-more footer requests the next page, or restarts from page one if the
 * source setting has changed. Results return as sticky MangaListEvents on the main thread and are
 * filtered by cgi and keyword. Page one replaces the grid and ends the refresh, while later pages
 * are appended and end the load-more, so both paths share and change mItem's site and page.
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
import com.ralrovia.horiv2.adapter.ProductGridAdapter;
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

/**
 * A fragment showing a pull-to-refresh, load-more grid of manga items.
 */
public class ProductGridFragment extends Fragment implements AdapterView.OnItemClickListener{
    private final static String TAG = "ProductGridFragment";
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The list item this fragment is presenting.
     */
    private MainConfig.MainItem mItem;
    /**
     * Shared queue from Application; every list request is added here and answered by a
     * MangaListEvent rather than a return value.
     */
    private JobManager UIjobManager;

    private GridViewWithHeaderAndFooter mGridView;
    private ProductGridAdapter mAdapter;
    private LoadMoreGridViewContainer mLoadmoreContainer;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Strings.D) Log.e(TAG, "onCreate");
        // Arguments must be present, and mItem must be set here, because onCreateView and every
        // event handler dereference it.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = (MainConfig.MainItem) getArguments().getSerializable(ARG_ITEM_ID);
        }

        UIjobManager = Application.getInstance().getUIJobManager();
        // Registering for sticky events can deliver the last MangaListEvent right away, but the
        // handler ignores it until mAdapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        // Any failure to unregister is logged and swallowed so the fragment still completes
        // onDestroy.
        try{
            EventBus.getDefault().unregister(this);
        }
        catch (Throwable t){
            if(Strings.D) Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(Strings.D) Log.e(TAG, "onCreateView:" + mItem.cgi);
        View rootView = inflater.inflate(R.layout.fragment_product_grid, container, false);

        mGridView = rootView.findViewById(R.id.product_grid_view);
        mGridView.setOnItemClickListener(this);

        mPtrFrame = rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler(){
            @Override
            public void onRefreshBegin(PtrFrameLayout frame){
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header){
                // A refresh can begin only when the grid itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mLoadmoreContainer = rootView.findViewById(R.id.product_grid_view_loadmore);
        // Automatic loading is off, so another page is fetched only when the user taps the default
        // footer.
        mLoadmoreContainer.setAutoLoadMore(false);
        mLoadmoreContainer.useDefaultHeader();
        mLoadmoreContainer.setLoadMoreHandler(new LoadMoreHandler (){
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                onLoadMoreItems();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView(){
        if(Strings.D) Log.e(TAG, "onDestroyView:" + mItem.cgi);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created once per fragment instance; when the view is recreated, the
        // existing adapter and its items are reattached without another refresh.
        if(mAdapter == null){
            mAdapter = new ProductGridAdapter(getActivity());
            // Delayed so the frame has been laid out before the refresh starts; the refresh calls
            // onUpdateData for page one.
            mPtrFrame.postDelayed(new Runnable(){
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
        if(Strings.D) Toast.makeText(getActivity(), "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        // The target activity receives the clicked item under the same ARG_ITEM_ID key used for
        // this fragment's argument.
        intent.putExtra(ARG_ITEM_ID, mAdapter.getItem(position));
        startActivity(intent);
    }

    private void onLoadMoreItems(){
        // The source setting changed since the last load: reload from page one
        if (mItem.site != Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0")).intValue()){
            // Resets the footer before reloading. For example, if the site was 0 and the setting
            // is now "2", page goes back to 1 instead of being incremented.
            mLoadmoreContainer.loadMoreFinish(false, true);
            onUpdateData();
        }
        else{
            // The page is advanced before the job runs, so page 3 becomes a request for page 4.
            ++mItem.page;
            UIjobManager.addJobInBackground(new MangaListJob(mItem));
        }
    }

    private void onUpdateData() {
        // The setting is stored as a string with a default of "0"; a non-numeric value would make
        // Integer.valueOf throw NumberFormatException.
        mItem.site = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_sources_key), "0"));
        mItem.page = 1;
        UIjobManager.addJobInBackground(new MangaListJob(mItem));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MangaListEvent event){
        // Drops events for a different cgi, as well as those delivered before the adapter is
        // created.
        if (!mItem.cgi.equals(event.getMainItem().cgi) || mAdapter == null)
            return;
        // An item whose keyword is null accepts no events, and the keywords must match exactly.
        if(mItem.keyword == null || !mItem.keyword.equals(event.getMainItem().keyword))
            return;
        if(Strings.D) Log.e(TAG,
                "onEventMainThread:" + "MangaListEvent:" + event.getMainItem().cgi);
        // A code of 0 marks success. The page of the event's item, not mItem, chooses between the
        // replace and append branches.
        if(event.getMangaListResult().code == 0) {
            if (event.getMainItem().page == 1) {
                mAdapter.clear();
                mAdapter.addAll(event.getMangaListResult().mangainfos);
                mPtrFrame.refreshComplete();
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.addAll(event.getMangaListResult().mangainfos);
                // A non-empty page leaves the footer ready for more, while an empty page tells the
                // container that no further items exist.
                if (event.getMangaListResult().mangainfos.size() > 0)
                    mLoadmoreContainer.loadMoreFinish(false, true);
                else
                    mLoadmoreContainer.loadMoreFinish(false, false);
                mAdapter.notifyDataSetChanged();
            }
        }
        else {
            // On failure, the indicator for whichever request was running is ended so the UI does
            // not stay in a loading state.
            if(event.getMainItem().page == 1)
                mPtrFrame.refreshComplete();
            else
                mLoadmoreContainer.loadMoreFinish(false, false);
            if(Strings.D) Toast.makeText(getActivity(), event.getMangaListResult().msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
