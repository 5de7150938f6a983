/*
 * Shows search results for a keyword received as an intent extra. The keyword goes into the title,
 * and a MainConfig.MainItem carrying the keyword is passed to a ProductGridFragment as its
 * argument.
 */
package com.ralrovia.horiv2.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.fragment.ProductGridFragment;

public class SearchResultActivity extends AppCompatActivity {
    private static final String TAG = "SearchResultActivity";

    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Static, so it is shared by all instances, and each new instance overwrites it with its own
     * keyword.
     */
    public static String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        if(Strings.D) Log.e(TAG, "onCreate");

        // The keyword is read back as a Serializable and cast to String, matching how
        // SearchActivity stores it.
        mKeyword = (String) getIntent().getSerializableExtra(ARG_ITEM_ID);
        getSupportActionBar().setTitle("Results for: " + mKeyword);

        // Only on first creation; after recreation the fragment manager restores the grid
        // fragment, so it is not added twice.
        if (savedInstanceState == null) {
            MainConfig.MainItem item = new MainConfig.MainItem("98", "Search", "_search");
            // The keyword is attached to the item, which reaches ProductGridFragment as the
            // argument stored under ARG_ITEM_ID.
            item.keyword = mKeyword;
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_ITEM_ID, item);
            ProductGridFragment fragment = new ProductGridFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_searchresult, fragment)
                .commit();
        }
    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

}
