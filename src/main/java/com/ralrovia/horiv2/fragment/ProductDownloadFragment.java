/*
 * Lists a favorite's chapter rows from the database and lets the user mark an action on each
 * chapter. The manga arrives as a serialized argument. The list is reloaded from the database
 * after every tap and whenever a UIEvent arrives on the main thread. The start menu item queues an
 * UpgradeJob on the DL queue.
 */
package com.ralrovia.horiv2.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.adapter.ProductDownloadDBAdapter;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.job.UpgradeJob;
import com.ralrovia.horiv2.models.IChapter;
import com.ralrovia.horiv2.rest.MangaRest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A favorite's stored chapters. A tap sets or clears a chapter's pending action; the menu queues
 * UpgradeJob, which applies them.
 */
public class ProductDownloadFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "ProductDownloadFragment";

    public static final String ARG_ITEM_ID = "item_id";

    private MangaRest.MangaInfo mInfo;
    private ProductDownloadDBAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (Strings.D) Log.e(TAG, "onCreate");

        // Registration lasts from onCreate to onDestroy, so events can arrive before the view
        // exists; the event handler checks mAdapter for that case.
        mInfo = (MangaRest.MangaInfo) getArguments().getSerializable(ARG_ITEM_ID);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        try {
            // The unregister call is wrapped so that a failure here cannot stop super.onDestroy
            // from running.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if (Strings.D) Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mInfo.name);
        View rootView = inflater.inflate(R.layout.fragment_product_download, container, false);
        ListView listView = rootView.findViewById(R.id.product_download_list);
        mAdapter = new ProductDownloadDBAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        onUpdateData();
        return rootView;
    }

    private void onUpdateData() {
        // Refills the list from a fresh query, so it shows the stored status rather than an
        // in-memory copy.
        mAdapter.clear();
        mAdapter.addAll(DBAction.getChapterList(mInfo));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A pending action is cleared; otherwise none or paused asks for a download, downloading for
     * a pause and ready for a delete.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IChapter chapter = mAdapter.getItem(position);
        // The low byte is the state and the higher bits are the action. Trace: status 1 has state
        // 1 and no action, so the action is 2 and the new status is 2<<8|1 = 513. Tapping again
        // sees 513>>8 = 2 > 0 and writes 0<<8|1 = 1. Status 3 becomes 3<<8|3 = 771, and statuses 0
        // and 2 become 256 and 258.
        int state = chapter.status & 0xFF;
        int action;
        if ((chapter.status >> 8) > 0) {
            action = 0;
        } else if (state == 1) {
            action = 2;
        } else if (state == 3) {
            action = 3;
        } else {
            action = 1;
        }
        // Only the action part changes; the state part is written back as it was.
        DBAction.setChapterStatus(chapter, (action << 8) | state);
        onUpdateData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_download, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_product_download_start) {
            // UpgradeJob gets no arguments, so the chapters it acts on are the marks that
            // onItemClick stored.
            Application.getInstance().getDLJobManager().addJobInBackground(new UpgradeJob());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UIEvent event) {
        // Ignores events that arrive before onCreateView has built the adapter.
        if (mAdapter != null) {
            onUpdateData();
        }
    }
}
