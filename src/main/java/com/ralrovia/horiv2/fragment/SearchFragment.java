/*
 * Shows a search box and a submit button. Tapping submit with non-empty text opens
 * SearchResultActivity with that text as an extra under its ARG_ITEM_ID key. Creating the view
 * also sets the host's action bar title, which needs an AppCompatActivity host with an action bar.
 */
package com.ralrovia.horiv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.activity.SearchResultActivity;

import java.io.Serializable;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchFragment extends Fragment  implements View.OnClickListener {

    private static final String TAG = "SearchFragment";

    private EditText mSearchEditText;

    private FancyButton mSubmitButton;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) {
            Log.e(TAG, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        if (Strings.D) {
            Log.e(TAG, "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Strings.D) {
            Log.e(TAG, "onCreateView");
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_search));
        // Inflates the search activity's layout, so this fragment uses that screen's view IDs.
        View rootView = inflater.inflate(R.layout.activity_search, container, false);
        mSearchEditText = rootView.findViewById(R.id.activity_search_text);
        mSubmitButton = rootView.findViewById(R.id.activity_search_submit);
        mSubmitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) {
            Log.e(TAG, "onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button gets this listener here, so the default branch just logs.
        switch (v.getId()) {
            case R.id.activity_search_submit:
                if (Strings.D) {
                    Log.e(TAG, "onClick:activity_search_submit");
                }
                String text = mSearchEditText.getText().toString();
                // Any non-empty input starts a search, whitespace-only text included.
                if (text != null && text.length() > 0) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    // The cast selects putExtra's Serializable overload, so the text is stored as
                    // a Serializable value rather than through the String overload.
                    intent.putExtra(SearchResultActivity.ARG_ITEM_ID, (Serializable) text);
                    startActivity(intent);
                }
                break;

            default:
                if (Strings.D) {
                    Log.e(TAG, "onClick:default");
                }
                break;
        }
    }

}
