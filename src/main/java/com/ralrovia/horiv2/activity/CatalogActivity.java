/*
 * Hosts a CatalogFragment in the product_info_view container. The intent's ARG_ITEM_ID extra is
 * passed on unchanged as the fragment's argument under the same key.
 */
package com.ralrovia.horiv2.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.fragment.CatalogFragment;

/**
 * Shows CatalogFragment for the genre passed under ARG_ITEM_ID.
 */
public class CatalogActivity extends AppCompatActivity {
    private static final String TAG = "CatalogActivity";

    public static final String ARG_ITEM_ID = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        // The framework action bar may be absent, so up navigation is enabled only when one
        // exists.
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        if(Strings.D) Log.e(TAG, "onCreate");

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_ITEM_ID, getIntent().getSerializableExtra(ARG_ITEM_ID));
            CatalogFragment fragment = new CatalogFragment();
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
