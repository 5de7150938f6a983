/*
 * Shows four buttons on a management screen and handles their clicks in one onClick, keyed by view
 * id. The share button starts the intent from Utils.createAppShareIntent, and the settings button
 * opens SettingsActivity. The disk and free-space buttons only log. The free-space label is built
 * once, when the view is created, from the application's storage path.
 */
package com.ralrovia.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.Utils;
import com.ralrovia.horiv2.activity.SettingsActivity;
import com.ralrovia.horiv2.util.DownloadFile;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

public class ManageFragment extends Fragment implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ManageFragment";
    /**
     * Bound in onCreateView; this fragment is the click listener for all four.
     */
    private FancyButton mAppshareButton, mDiskButton, mSettingsButton, mFreediskButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_settings));
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);
        mAppshareButton = rootView.findViewById(R.id.manage_appshare);
        mDiskButton = rootView.findViewById(R.id.manage_disk);
        mSettingsButton = rootView.findViewById(R.id.manage_settings);
        mFreediskButton = rootView.findViewById(R.id.manage_freedisk);

        mAppshareButton.setOnClickListener(this);
        mDiskButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mFreediskButton.setOnClickListener(this);

        // The free-space text is computed only here, so it stays as shown until the view is
        // rebuilt.
        mFreediskButton.setText(getString(R.string.manage_free_disk) + ": " + DownloadFile.getFreediskInfo(new File(Application.getInstance().getStoragePath())));
        return rootView;
    }
    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the share and settings cases start an
        // activity; the rest just log when Strings.D is set.
        switch (v.getId()) {
            case R.id.manage_appshare:
                if (Strings.D) Log.e(TAG, "onClick:manage_appshare");
                startActivity(Utils.createAppShareIntent());
                break;
            case R.id.manage_disk:
                if (Strings.D) Log.e(TAG, "onClick:manage_disk");
                break;
            case R.id.manage_settings:
                if (Strings.D) Log.e(TAG, "onClick:manage_settings");
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.manage_freedisk:
                if (Strings.D) Log.e(TAG, "onClick:manage_freedisk");

                break;
            default:
                if (Strings.D) Log.e(TAG, "onClick:default");
                break;
        }
    }
}
