/*
 * Builds the four-tab home screen, queues background jobs and reacts to a JSON payload passed in
 * the launching intent. onCreate registers on EventBus, builds the tabs and queues an UpgradeJob;
 * it also queues a CheckJob unless the "check" value in the "check_config" preferences says not
 * to. Each onStart reads the "com.parse.Data" extra, removes it, and branches on its "type" field:
 * refresh a stored manga, show a link dialog, or open a manga's info screen. CheckEvent results
 * are written back to "check_config", which controls whether the next onCreate queues a CheckJob.
 */
package com.ralrovia.horiv2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.birbit.android.jobqueue.JobManager;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.CheckEvent;
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.fragment.FavoriteGridFragment;
import com.ralrovia.horiv2.fragment.ManageFragment;
import com.ralrovia.horiv2.fragment.OnlineFragment;
import com.ralrovia.horiv2.fragment.SearchFragment;
import com.ralrovia.horiv2.job.CheckJob;
import com.ralrovia.horiv2.job.MangaInfoJob;
import com.ralrovia.horiv2.job.UpgradeJob;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainTabsActivity extends AppCompatActivity {
    private static final String TAG = "MainTabsActivity";

    /**
     * LLjobManager runs the MangaInfoJob started from an "update" payload, and DLjobManager runs
     * the UpgradeJob and CheckJob. Both are fetched from the Application in onCreate, so onStart
     * relies on onCreate having run first.
     */
    private JobManager LLjobManager;
    private JobManager DLjobManager;

    /**
     * Filled only by a "promot" payload and passed straight to showPromotUrlDialog; they keep the
     * values of the most recent payload of that type.
     */
    private String parse_promot_title;
    private String parse_promot_msg;
    private String parse_promot_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        if(getActionBar()!=null) {
            getActionBar().setHomeButtonEnabled(false);
        }

        if(Strings.D)Log.e(TAG, "onCreate");

        // Both subscribers are sticky, so an event posted before this registration is still
        // delivered once registration happens.
        EventBus.getDefault().register(this);

        // setup must come before any addTab call, because it binds the tab host to the fragment
        // manager and to the container that holds the tab fragments.
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent
        );

        // All four indicators are inflated from the same layout and differ only in their icon; no
        // parent is passed because addTab attaches each view to the tab host.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.tab_content, null);
        ImageView image1 = view1.findViewById(R.id.tab_imageview);
        image1.setImageResource(R.drawable.ic_baseline_public_36);

        View view2 = inflater.inflate(R.layout.tab_content, null);
        ImageView image2 = view2.findViewById(R.id.tab_imageview);
        image2.setImageResource(R.drawable.ic_baseline_search_36);

        View view3 = inflater.inflate(R.layout.tab_content, null);
        ImageView image3 = view3.findViewById(R.id.tab_imageview);
        image3.setImageResource(R.drawable.ic_baseline_favorite_36);

        View view4 = inflater.inflate(R.layout.tab_content, null);
        ImageView image4 = view4.findViewById(R.id.tab_imageview);
        image4.setImageResource(R.drawable.ic_baseline_settings_36);

        // Tab indexes follow the order of these addTab calls: 0 online, 1 search, 2 favorite, 3
        // user. The setCurrentTab(2) below depends on this order.
        tabHost.addTab(tabHost.newTabSpec("online").setIndicator(view1),
                OnlineFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("search").setIndicator(view2),
                SearchFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator(view3),
                FavoriteGridFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("user").setIndicator(view4),
                ManageFragment.class, null);

        // Opens on the favorites tab only when the database holds at least one manga; otherwise
        // the first tab added stays selected.
        if(DBAction.getMangaCount()>0)
            tabHost.setCurrentTab(2);

        LLjobManager = Application.getInstance().getLLJobManager();
        DLjobManager = Application.getInstance().getDLJobManager();
        // Queued on every onCreate, so a recreated activity queues another UpgradeJob.
        DLjobManager.addJobInBackground(new UpgradeJob());

        // A missing key reads as -1. The values 0 and 2 suppress the automatic CheckJob, and any
        // other value queues it; for example, a fresh install reads -1 and queues the job.
        SharedPreferences prf = this.getSharedPreferences("check_config", MODE_PRIVATE);
        int result = prf.getInt("check", -1);
        if(Strings.D)Log.e(TAG, "check_result:" + result);
        if(result==0 || result==2){
            //Don't check status automatically.
        }else{
            DLjobManager.addJobInBackground(new CheckJob());
        }
    }

    @Override
    public void onDestroy() {
        if(Strings.D)Log.e(TAG, "onDestroy");
        // The unregister call is guarded so that a failure here cannot stop super.onDestroy from
        // running.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            if(Strings.D)Log.e(TAG, "onDestroy: EventBus unregister failed");
        }
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
        if(Strings.D) Log.e(TAG, "onStart");

        // Runs on every start; removing the extra after reading it keeps the same payload from
        // being handled again on the next onStart. Any exception, such as a missing or malformed
        // field, is caught below and only logged.
        try {
            Bundle extra = getIntent().getExtras();
            if(extra!=null) {
                if (Strings.D) Log.e(TAG, "extras:" + extra.toString());
                String parse_data = extra.getString("com.parse.Data");
                getIntent().removeExtra("com.parse.Data");
                // The payload string is parsed again for each field. A missing key makes getString
                // or getInt throw, which skips the rest of the branch.
                String parse_type = new JSONObject(parse_data).getString("type");
                if (Strings.D) Log.e(TAG, "parse_type:" + parse_type);
                if(parse_type.equals("update")) {
                    int parse_apisite = new JSONObject(parse_data).getInt("apisite");
                    String parse_name = new JSONObject(parse_data).getString("name");
                    String parse_chapter =new JSONObject(parse_data).getString("chapter");
                    // An "update" payload acts only on a manga already stored under that apisite
                    // and name; an unknown manga is ignored. The chapter value is only logged.
                    MangaRest.MangaInfo parse_info = DBAction.getManga_toMangaInfo(parse_apisite,parse_name);
                    if (Strings.D) Log.e(TAG, "parse_apisite:" + parse_apisite);
                    if (Strings.D) Log.e(TAG, "parse_name:" + parse_name);
                    if (Strings.D) Log.e(TAG, "parse_chapter:" + parse_chapter);
                    if(parse_info!=null)
                        LLjobManager.addJobInBackground(new MangaInfoJob(parse_info));
                }else if(parse_type.equals("promot")) {
                    // All three fields must be present before the dialog is shown, because any
                    // missing key throws first.
                    parse_promot_title = new JSONObject(parse_data).getString("title");
                    parse_promot_msg = new JSONObject(parse_data).getString("msg");
                    parse_promot_url = new JSONObject(parse_data).getString("url");
                    showPromotUrlDialog(parse_promot_title,parse_promot_msg,parse_promot_url);
                }else if(parse_type.equals("mangaofday")) {
                    // A "mangaofday" payload builds the MangaInfo entirely from the payload, with
                    // an empty chapter list, and hands it to ProductInfoActivity as a Serializable
                    // extra.
                    MangaRest.MangaInfo parse_info = new MangaRest.MangaInfo();
                    parse_info.apisite = new JSONObject(parse_data).getInt("apisite");
                    parse_info.name = new JSONObject(parse_data).getString("name");
                    parse_info.detail = new JSONObject(parse_data).getString("detail");
                    parse_info.photo = new JSONObject(parse_data).getString("photo");
                    parse_info.total = new JSONObject(parse_data).getInt("total");
                    parse_info.chapter_max = new JSONObject(parse_data).getInt("chapter_max");
                    parse_info.click = new JSONObject(parse_data).getInt("click");
                    parse_info.chapterinfos = new ArrayList<>(0);
                    Intent intent = new Intent(this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.ARG_ITEM_ID, parse_info);
                    startActivity(intent);
                }
            }
        }catch(Exception e){
            // Swallowing the exception leaves the activity usable when the payload is bad.
            e.printStackTrace();
            if(Strings.D) Log.e(TAG, "Exception");
        }
    }

    /**
     * promotUrl Dialog
     */
    public void showPromotUrlDialog(String title,String msg,final String mPromotUrl){
        // The positive button opens the URL with an ACTION_VIEW intent; the negative button has no
        // callback of its own.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(msg)
                .positiveText(R.string.promoturldialog_ok)
                .negativeText(R.string.promoturldialog_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The URL is captured as a final parameter so the callback can read it
                        // when the button is pressed.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mPromotUrl));
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * EventBus
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UIEvent event) {
    }

    /**
     * If the stored value is 0, only a result of 1 changes it, and it becomes 2; any other stored
     * value is replaced by the result. For example: stored 0 with result 1 gives 2; stored -1 with
     * result 0 gives 0; stored 2 with result 1 gives 1. Because the event is sticky, it can be
     * handled again on each registration.
     */
    @Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckEvent event) {
        if(Strings.D) Log.e(TAG, "onEventMainThread:CheckEvent:result:" + event.mResult);
        SharedPreferences.Editor edit;
        SharedPreferences prf = this.getSharedPreferences("check_config", MODE_PRIVATE);
        int result = prf.getInt("check", -1);
        if(result==0){
            if(event.mResult==1) {
                if (Strings.D) Log.e(TAG, "onEventMainThread:CheckEvent:set:2");
                edit = Application.getInstance().getSharedEditor("check_config");
                edit.putInt("check", 2);
                // commit writes synchronously, so the value is on disk before the next onCreate
                // reads it.
                edit.commit();
            }
        }else {
            if(Strings.D)Log.e(TAG, "onEventMainThread:CheckEvent:set:"+event.mResult);

            edit = Application.getInstance().getSharedEditor("check_config");
            edit.putInt("check", event.mResult);
            edit.commit();
        }
    }
}
