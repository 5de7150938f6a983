/*
 * Shows one catalog as five swipeable tabs, each a product grid for a different listing of that
 * catalog. onCreate reads the catalog name from the arguments into a static field, logs a usage
 * event and reads the source setting; onCreateView then titles the action bar with the catalog and
 * connects a pager adapter to the view pager and the tab strip. The adapter is a static nested
 * class, so it reaches the catalog only through that static field, which it reads each time a page
 * is built.
 */
package com.ralrovia.horiv2.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.flurry.android.FlurryAgent;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Catalog Fragment
 */
public class CatalogFragment extends Fragment {
    private static final String TAG = "CatalogFragment";
    /**
     * Static so the static adapter can read it, which means it holds the name from the latest
     * onCreate of any instance; it stays "None" until an argument supplies one.
     */
    public static String mCatalog = "None";
    public static final String ARG_ITEM_ID = "item_id";

    private SharedPreferences mPreferences;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private int mMangaSource;

    public CatalogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The setting is stored as a string and parsed by Integer.valueOf, defaulting to "0" when
        // unset; non-numeric text throws NumberFormatException.
        mMangaSource = Integer.valueOf(mPreferences.getString(
                getResources().getString(R.string.settings_sources_key), String.valueOf(0)));

        // getArguments() must be non-null here; without the key, the previous static value is
        // kept.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mCatalog = (String) getArguments().getSerializable(ARG_ITEM_ID);
        }

        // Reports the opened catalog as an "Online" event whose "Catalog" parameter is the catalog
        // name.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Catalog", mCatalog);
        FlurryAgent.logEvent("Online", articleParams);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mCatalog);
        View rootView = inflater.inflate(R.layout.fragment_catalog_tabs, container, false);
        mViewPager = rootView.findViewById(R.id.activity_catalog_tabs_viewpager);
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // kept and destroyed with it rather than with the activity.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAppSectionsPagerAdapter);

        mSmartTabLayout = rootView.findViewById(R.id.activity_catalog_tabs_indicator);
        // Binding the tab strip after the adapter is set lets it build one tab per page from
        // getPageTitle.
        mSmartTabLayout.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position it has no fragment for yet, so pages
     * are built lazily.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            ProductGridFragment fragment;
            Bundle args;

            // Each position wraps a different MainConfig item kind, together with the current
            // catalog name, in a MainItem that a new ProductGridFragment receives under
            // ARG_ITEM_ID; for example, position 2 gives lstMainItem. Positions outside 0 to 4
            // fall back to the same item as position 0.
            switch (i) {
                case 0:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.topMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;

                case 1:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.hlstMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;

                case 2:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.lstMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;
                case 3:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.grsMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;
                case 4:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.supMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;
                default:
                    args = new Bundle();
                    args.putSerializable(ARG_ITEM_ID,
                            new MainConfig.MainItem(MainConfig.topMainItem, mCatalog));
                    fragment = new ProductGridFragment();
                    fragment.setArguments(args);
                    return fragment;
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the five cases in getItem, and MainConfig.ITEMS, which
            // getPageTitle indexes by position, needs at least five entries.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return MainConfig.ITEMS.get(position).content;
        }
    }
}
