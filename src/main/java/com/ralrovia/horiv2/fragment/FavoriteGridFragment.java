/*
 * Shows the favorites stored in the local database as a grid, sorted by a user-chosen order.
 * onCreate reads the saved order, gets the application's job manager and subscribes to EventBus.
 * onCreateView wires the grid and pull-to-refresh, and onActivityCreated attaches the adapter.
 * onResume, a sort-menu choice, a pull-to-refresh and each matching MangaInfoEvent all reload the
 * same way: clear the adapter, refill it from DBAction.getMangaList_toMangaInfo with
 * mMangaListOrder, then notify it. A pull-to-refresh also queues one MangaInfoJob per favorite,
 * whose results come back as events.
 */
package com.ralrovia.horiv2.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.JobManager;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.adapter.ProductGridAdapter;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.MangaInfoEvent;
import com.ralrovia.horiv2.job.MangaInfoJob;
import com.ralrovia.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the user's favorites from the local database in a grid. Pull-to-refresh reloads the grid
 * and queues a background MangaInfoJob for each favorite. Each MangaInfoEvent for a manga still in
 * favorites, and each return to the screen, re-reads the list.
 */
public class FavoriteGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Log tag; every log call here is gated by Strings.D.
     */
    @SuppressWarnings("unused")
    private static final String TAG = "FavoriteGridFragment";

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreGridViewContainer mLoadmoreContainer;
    private GridViewWithHeaderAndFooter mGridView;
    private ProductGridAdapter mAdapter;
    private SharedPreferences mPreferences;
    /**
     * Sort order passed to the database query: 0 default, 1 type, 2 name, 3 last update, as mapped
     * by the menu handlers below.
     */
    private int mMangaListOrder;
    /**
     * Job queue from Application; onUpdateData adds one background MangaInfoJob per favorite to
     * it.
     */
    private JobManager LLjobManager;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoriteGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (Strings.D) Log.e(TAG, "onCreate");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string, so it is parsed back to an int; when the key is
        // absent the default "0" gives order 0.
        mMangaListOrder = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_favoritesorder_key), String.valueOf(0)));

        LLjobManager = Application.getInstance().getLLJobManager();

        // Registered for the whole fragment lifetime, not just while a view exists; because the
        // subscriber is sticky, registering also delivers the last sticky MangaInfoEvent at once.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        try {
            // Guarded so a failing unregister only logs, and super.onDestroy still runs.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_favorites));
        View rootView = inflater.inflate(R.layout.fragment_product_grid, container, false);

        mGridView = rootView.findViewById(R.id.product_grid_view);
        mGridView.setOnItemClickListener(this);

        mPtrFrame = rootView.findViewById(R.id.product_grid_view_pullrefresh);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Runs onUpdateData synchronously when the user releases the pull.
                onUpdateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the grid is scrolled to its top, so pulling down
                // inside a scrolled grid just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }
        });
        // Pull tuning: 1.7 resistance, and a release past 1.2 times the header height starts a
        // refresh.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // False means the refresh starts on release, not as soon as the pull passes the threshold.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mLoadmoreContainer = rootView.findViewById(R.id.product_grid_view_loadmore);

        // Load-more is switched off. loadMoreFinish(false, false) reports "not empty, no more
        // pages", so the footer never asks for another page and the whole list loads at once.
        mLoadmoreContainer.setAutoLoadMore(false);
        mLoadmoreContainer.useDefaultHeader();
        mLoadmoreContainer.loadMoreFinish(false, false);

        return rootView;
    }
    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter survives view recreation. onResume, which always follows, fills it.
        if (mAdapter == null) {
            mAdapter = new ProductGridAdapter(getActivity());
        }
        // The grid view is new after each view recreation, so the kept adapter is attached again
        // each time.
        mGridView.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also on each return: a favorite may have been added or removed on a screen opened over
        // this one.
        mAdapter.clear();
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (Strings.D) Toast.makeText(getActivity(), "Item Clicked: " + position,
                Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        // The clicked MangaInfo is handed to ProductInfoActivity under ARG_ITEM_ID.
        intent.putExtra(ARG_ITEM_ID, mAdapter.getItem(position));
        startActivity(intent);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_favorite_fragment, menu);


        // Re-read here so the checked item follows the stored preference even if it changed
        // elsewhere. For example, a stored "2" checks the name item, and any value outside 0–3
        // checks the default item.
        mMangaListOrder = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_favoritesorder_key), String.valueOf(0)));

        if (Strings.D) Log.e(TAG, "onCreateOptionsMenu:"+mMangaListOrder );
        switch (mMangaListOrder) {
            case 0:
                menu.findItem(R.id.settings_favoritesorder_default).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.settings_favoritesorder_type).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.settings_favoritesorder_name).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.settings_favoritesorder_lastupdate).setChecked(true);
                break;
            default:
                menu.findItem(R.id.settings_favoritesorder_default).setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the menu id to an order. An unmatched item leaves mMangaListOrder unchanged, but
        // the preference is still rewritten and the list reloaded.
        switch (item.getItemId()) {
            case R.id.settings_favoritesorder_default:
                item.setChecked(true);
                mMangaListOrder = 0;
                break;
            case R.id.settings_favoritesorder_type:
                item.setChecked(true);
                mMangaListOrder = 1;
                break;
            case R.id.settings_favoritesorder_name:
                item.setChecked(true);
                mMangaListOrder = 2;
                break;
            case R.id.settings_favoritesorder_lastupdate:
                item.setChecked(true);
                mMangaListOrder = 3;
                break;
            default:
                break;
        }
        // Saved as a string, the same form onCreate and onCreateOptionsMenu parse.
        SharedPreferences.Editor preferenceEdit = mPreferences.edit();
        preferenceEdit.putString(getResources().getString(R.string.settings_favoritesorder_key), String.valueOf(mMangaListOrder));
        preferenceEdit.apply();
        mAdapter.clear();
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mAdapter.notifyDataSetChanged();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the grid at once from the database. The favorites query runs a second time for the
     * job loop.
     */
    private void onUpdateData() {
        mAdapter.clear();
        mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
        mAdapter.notifyDataSetChanged();


        for (MangaRest.MangaInfo mangaInfo:DBAction.getMangaList_toMangaInfo(mMangaListOrder)) {
            // Each job runs off the main thread; its outcome reaches onEventMainThread as a
            // MangaInfoEvent.
            LLjobManager.addJobInBackground(new MangaInfoJob(mangaInfo));
        }
        // Closes the refresh header right after queueing, before any job finishes; the grid
        // updates later as events arrive.
        mPtrFrame.refreshComplete();
    }

    /**
     * Delivered on the main thread so the adapter can be changed directly. Only events for a manga
     * that is still a favorite trigger a full reload; all others are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MangaInfoEvent mangaInfoEvent) {
        if (DBAction.checkMangaInFav(mangaInfoEvent.getMangaInfoResult().mangainfo)) {
            if (Strings.D) Log.e(TAG, "onEventMainThread:MangaInfoEvent:" + mangaInfoEvent.getMangaInfoResult().mangainfo.name + ":" + mangaInfoEvent.getMangaInfoResult().mangainfo.chapterinfos.size());
            mAdapter.clear();
            mAdapter.addAll(DBAction.getMangaList_toMangaInfo(mMangaListOrder));
            mAdapter.notifyDataSetChanged();
        }
    }

}
