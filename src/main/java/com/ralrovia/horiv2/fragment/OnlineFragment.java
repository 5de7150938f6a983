/*
 * Hosts a ViewPager of online catalogue pages with a SmartTabLayout strip above it.
 * AppSectionsPagerAdapter builds each page's fragment from a MainConfig item and takes tab titles
 * from MainConfig.ITEMS. The options menu picks a source from 0 to 5, kept as a string under the
 * settings_sources_key preference. The menu handlers only read and write that preference; nothing
 * here rebuilds the pages when it changes.
 */
package com.ralrovia.horiv2.fragment;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The pages are children of this fragment, so they are created and destroyed with it.
 */
public class OnlineFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "OnlineFragment";

    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private SharedPreferences mPreferences;
    /**
     * Selected source: 0 en, 1 es, 2 pt, 3 ru, 4 de, 5 it, matching the menu mapping below.
     */
    private int mMangaSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Parsed from the stored string; an absent key gives source 0.
        mMangaSource = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_sources_key), String.valueOf(0)));

        if (Strings.D) Log.e(TAG, "onCreate");
    }
    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) Log.e(TAG, "onCreateView");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_online));
        View rootView = inflater.inflate(R.layout.fragment_online_tabs, container, false);

        mViewPager = rootView.findViewById(R.id.activity_online_tabs_viewpager);
        // Uses the child fragment manager so the page fragments belong to this fragment, not to
        // the activity.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mSmartTabLayout = rootView.findViewById(R.id.activity_online_tabs_indicator);
        // Set after the adapter is attached, so the tab strip can take its titles from
        // getPageTitle.
        mSmartTabLayout.setViewPager(mViewPager);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_online_fragment, menu);


        // Re-read so the checked item matches the stored preference. A value outside 0–5 falls
        // back to the en item.
        mMangaSource = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_sources_key), String.valueOf(0)));

        if (Strings.D) Log.e(TAG, "onCreateOptionsMenu:"+mMangaSource );
        switch (mMangaSource) {
            case 0:
                menu.findItem(R.id.menu_online_fragment_type_en).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.menu_online_fragment_type_es).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.menu_online_fragment_type_pt).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.menu_online_fragment_type_ru).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.menu_online_fragment_type_de).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.menu_online_fragment_type_it).setChecked(true);
                break;
            default:
                menu.findItem(R.id.menu_online_fragment_type_en).setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cases are not in numeric order. For example, ru stores 3 while es stores 1. An
        // unmatched item keeps the current value but still rewrites it below.
        switch (item.getItemId()) {
            case R.id.menu_online_fragment_type_en:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_en");
                item.setChecked(true);
                mMangaSource = 0;
                break;
            case R.id.menu_online_fragment_type_ru:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_ru");
                item.setChecked(true);
                mMangaSource = 3;
                break;
            case R.id.menu_online_fragment_type_es:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_es");
                item.setChecked(true);
                mMangaSource = 1;
                break;
            case R.id.menu_online_fragment_type_pt:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_pt");
                item.setChecked(true);
                mMangaSource = 2;
                break;
            case R.id.menu_online_fragment_type_de:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_de");
                item.setChecked(true);
                mMangaSource = 4;
                break;
            case R.id.menu_online_fragment_type_it:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_it");
                item.setChecked(true);
                mMangaSource = 5;
                break;
            default:
                break;
        }
        // Stored as a string in the same form onCreate and onCreateOptionsMenu parse. The pager's
        // pages are not reloaded here.
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(getResources().getString(R.string.settings_sources_key), String.valueOf(mMangaSource));
        edit.apply();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position picks the page. Position 1 is a ProductListFragment with hlstMainItem;
            // positions 2, 3 and 4 are ProductGridFragments with lstMainItem, grsMainItem and
            // supMainItem; position 5 is a CatalogListFragment with genMainItem; position 0 and
            // every other position get a ProductGridFragment with topMainItem. Each call returns a
            // new fragment, with the item passed in its arguments.
            switch (position) {
                case 1: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ProductListFragment.ARG_ITEM_ID, MainConfig.hlstMainItem);
                    ProductListFragment fragment = new ProductListFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 2: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ProductGridFragment.ARG_ITEM_ID, MainConfig.lstMainItem);
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 3: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ProductGridFragment.ARG_ITEM_ID, MainConfig.grsMainItem);
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 4: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ProductGridFragment.ARG_ITEM_ID, MainConfig.supMainItem);
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }

                case 5: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(CatalogListFragment.ARG_ITEM_ID, MainConfig.genMainItem);
                    CatalogListFragment fragment = new CatalogListFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }default:{
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ProductGridFragment.ARG_ITEM_ID, MainConfig.topMainItem);
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
            }
        }

        @Override
        public int getCount() {
            // The page count comes from MainConfig.ITEMS, so any position past 5 would also get
            // the topMainItem page.
            return MainConfig.ITEMS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the content of the ITEMS entry at the same index, so the ITEMS
            // order must match the position mapping in getItem.
            return MainConfig.ITEMS.get(position).content;
        }
    }
}
