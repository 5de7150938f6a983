/*
 * Binds catalog entries to rows that show the catalog name and its total count. getView reuses a
 * recycled row when the list hands one back and looks its two text views up through the holder
 * stored in the view's tag, so each row is inflated once.
 */
package com.ralrovia.horiv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.rest.CatalogRest;

public class CatalogListAdapter extends ArrayAdapter<CatalogRest.CatalogInfo> {
    private static final String TAG="CatalogListAdapter";

    private final LayoutInflater mLayoutInflater;

    public CatalogListAdapter(Context context) {
        super(context, R.layout.adapter_catalog);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // its views are looked up once; otherwise the cached holder is taken back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_catalog, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mCatalog = convertView.findViewById(R.id.catalog_item_title);
            viewHolder.mTotalnum = convertView.findViewById(R.id.catalog_item_totalnum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CatalogRest.CatalogInfo item = getItem(position);

        viewHolder.mCatalog.setText(item.catalog);
        // The int is turned into a String first because TextView.setText(int) would treat the
        // number as a string resource id.
        viewHolder.mTotalnum.setText(String.valueOf(item.total_count));

        return convertView;
    }

    static class ViewHolder {
        TextView mCatalog;
        TextView mTotalnum;
    }
}
