/*
 * Shows one manga's details, first from the serialized argument and then from MangaInfoJob's
 * result. Each time the view is built, the job is queued on the LL queue. The chapter list picks
 * its adapter by whether the manga is a favorite at that moment: stored rows for a favorite, the
 * in-memory chapters otherwise. Favorite changes go straight to DBAction, and a removal also
 * queues CleanJob on the DL queue. EventBus registration lasts from onCreate to onDestroy, so both
 * handlers check for a missing view.
 */
package com.ralrovia.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.activity.ProductDownloadActivity;
import com.ralrovia.horiv2.adapter.ProductInfoAdapter;
import com.ralrovia.horiv2.adapter.ProductInfoDBAdapter;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.MangaInfoEvent;
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.job.CleanJob;
import com.ralrovia.horiv2.job.MangaInfoJob;
import com.ralrovia.horiv2.rest.MangaRest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A manga's cover, name, type, detail and chapters. A favorite's chapters come from the database
 * with their download state, other manga's from the source. The menu adds or removes the favorite
 * and opens its downloads.
 */
public class ProductInfoFragment extends Fragment {
    private static final String TAG = "ProductInfoFragment";

    public static final String ARG_ITEM_ID = "item_id";

    private MangaRest.MangaInfo mInfo;
    private ImageView mPhoto;
    private TextView mName, mType, mDetail;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (Strings.D) Log.e(TAG, "onCreate");

        // This value is replaced by the newer copy that a successful MangaInfoEvent carries, while
        // the argument bundle keeps the original.
        mInfo = (MangaRest.MangaInfo) getArguments().getSerializable(ARG_ITEM_ID);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);
        mPhoto = rootView.findViewById(R.id.product_info_photo);
        mName = rootView.findViewById(R.id.product_info_name);
        mType = rootView.findViewById(R.id.product_info_type);
        mDetail = rootView.findViewById(R.id.product_info_detail);
        mListView = rootView.findViewById(R.id.product_info_list);
        showInfo();
        // Queued after showInfo, so the argument's data appears at once and is replaced when the
        // result arrives. Rebuilding the view queues another fetch.
        Application.getInstance().getLLJobManager().addJobInBackground(new MangaInfoJob(mInfo));
        return rootView;
    }

    private void showInfo() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mInfo.name);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress_bar_normal)
                .showImageOnFail(R.drawable.progress_bar_normal)
                .build();
        ImageLoader.getInstance().displayImage(mInfo.photo, mPhoto, options);
        mName.setText(mInfo.name);
        // apisite indexes API_TYPES directly, so it must lie between 0 and 6.
        mType.setText(MainConfig.API_TYPES[mInfo.apisite]);
        mDetail.setText(mInfo.detail);
        showChapters();
    }

    private void showChapters() {
        // Checked on every call, so the list follows a favorite that was toggled here or changed
        // by a job. For a non-favorite, chapterinfos is the fetched list once a result has
        // arrived.
        if (DBAction.checkMangaInFav(mInfo)) {
            // A new adapter is built each time instead of refilling the old one, because the
            // adapter's type can change between calls.
            ProductInfoDBAdapter adapter = new ProductInfoDBAdapter(getActivity());
            adapter.addAll(DBAction.getChapterList(mInfo));
            mListView.setAdapter(adapter);
        } else {
            ProductInfoAdapter adapter = new ProductInfoAdapter(getActivity());
            adapter.addAll(mInfo.chapterinfos);
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_info, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This runs each time the menu is prepared, including after invalidateOptionsMenu, so the
        // title and the downloads item follow the stored state.
        boolean favorite = DBAction.checkMangaInFav(mInfo);
        menu.findItem(R.id.menu_product_info_favorite).setTitle(favorite ? R.string.favorite_remove : R.string.favorite_add);
        menu.findItem(R.id.menu_product_info_download).setVisible(favorite);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_product_info_favorite:
                // Removal deletes the rows first and then queues CleanJob with the same manga.
                // Adding stores mInfo as it is currently held, chapters included.
                if (DBAction.checkMangaInFav(mInfo)) {
                    DBAction.removeManga(mInfo);
                    Application.getInstance().getDLJobManager().addJobInBackground(new CleanJob(mInfo));
                } else {
                    DBAction.addManga(mInfo);
                }
                // Rebuilds the menu so the favorite title and the downloads item are read from the
                // database again.
                getActivity().invalidateOptionsMenu();
                showChapters();
                return true;
            case R.id.menu_product_info_download:
                Intent intent = new Intent(getActivity(), ProductDownloadActivity.class);
                // mInfo is passed as a serialized extra, so the download screen receives its own
                // copy.
                intent.putExtra(ProductDownloadActivity.ARG_ITEM_ID, mInfo);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MangaInfoEvent event) {
        MangaRest.MangaInfo info = event.getMangaInfo();
        // Every open info screen receives every MangaInfoEvent. Only the screen with the same
        // source and name reacts, and only once its view exists.
        if (info.apisite != mInfo.apisite || !info.name.equals(mInfo.name) || mListView == null)
            return;
        MainConfig.MangaInfoResult result = event.getMangaInfoResult();
        // Code 0 replaces mInfo and redraws everything. Any other code keeps the shown data and
        // displays the message, for example 1000 "Unknown" from a parse failure or a cancelled
        // job.
        if (result.code == 0) {
            mInfo = result.mangainfo;
            showInfo();
        } else {
            Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UIEvent event) {
        // Redraws only the chapter list; the cover and text fields stay as they are.
        if (mListView != null) {
            showChapters();
        }
    }
}
