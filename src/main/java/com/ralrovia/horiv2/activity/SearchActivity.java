/*
 * Search form that reads a keyword from a text field and, when the submit button is pressed with a
 * non-empty keyword, opens SearchResultActivity with that keyword.
 */
package com.ralrovia.horiv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;

import java.io.Serializable;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";

    private EditText mSearchEditText;
    private FancyButton mSubmitButton;

    public static final String ARG_ITEM_ID = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        // getSupportActionBar is dereferenced without a null check, unlike the getActionBar calls
        // above.
        getSupportActionBar().setTitle(getString(R.string.activity_search));

        if(Strings.D) Log.e(TAG, "onCreate");
        mSearchEditText = findViewById(R.id.activity_search_text);
        mSubmitButton = findViewById(R.id.activity_search_submit);
        // The activity itself handles clicks and dispatches on the view id in onClick.
        mSubmitButton.setOnClickListener(this);

    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.activity_search_submit:
                if(Strings.D) Log.e(TAG, "onClick:activity_search_submit");
                // An empty keyword makes the handler break out without starting anything.
                String keyword = mSearchEditText.getText().toString();
                if(keyword==null || keyword.length()<=0)
                    break;
                Intent intent = new Intent(this, SearchResultActivity.class);
                // The cast makes putExtra store the String as a Serializable, which matches
                // SearchResultActivity reading it back with getSerializableExtra.
                intent.putExtra(SearchResultActivity.ARG_ITEM_ID, (Serializable) keyword);
                startActivity(intent);
                break;

            default:
                // Clicks from any other view are only logged.
                if(Strings.D) Log.e(TAG, "onClick:default");
                break;

        }
    }

}
