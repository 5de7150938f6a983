/*
 * Hosts a ProductInfoFragment and passes the MangaInfo it receives as an intent extra to that
 * fragment's arguments under the same key.
 */
package com.ralrovia.horiv2.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.fragment.ProductInfoFragment;
import com.ralrovia.horiv2.rest.MangaRest;

public class ProductInfoActivity extends AppCompatActivity {
    private static final String TAG = "ProductInfoActivity";

    /**
     * Callers such as the home screen put the MangaInfo under this key, and the fragment reads its
     * argument under the same key.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private MangaRest.MangaInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        if(Strings.D) Log.e(TAG, "onCreate");
        // The extra is cast without a check; if the extra is absent, null is forwarded to the
        // fragment.
        mInfo = (MangaRest.MangaInfo)getIntent().getSerializableExtra(ARG_ITEM_ID);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_ITEM_ID, mInfo);
            ProductInfoFragment fragment = new ProductInfoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.product_info_view, fragment)
                    .commit();
        }
    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

}
