/*
 * Binds chapter entries fetched from the server to rows that show the chapter title. Every row
 * gets the same black text on the internet background, since these entries carry no download
 * state. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralrovia.horiv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.rest.MangaRest;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ProductInfoAdapter extends ArrayAdapter<MangaRest.ChapterInfo> {
    private static final String TAG="ProductInfoAdapter";

    private final LayoutInflater mLayoutInflater;

    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("MM-dd");
    }

    /**
     * Each construction resets the shared static formats to the current default time zone.
     */
    public ProductInfoAdapter(Context context) {
        super(context, R.layout.adapter_product_info);
        mLayoutInflater = LayoutInflater.from(context);
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled one is given; otherwise the cached text view
        // comes back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_product_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTextString = convertView.findViewById(R.id.product_info_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MangaRest.ChapterInfo item = getItem(position);

        viewHolder.mTextString.setText(item.chapter);
        // Color and background are set on every bind, so a row recycled from another list's style
        // still ends up looking the same as the rest.
        viewHolder.mTextString.setTextColor(Color.BLACK);
        viewHolder.mTextString.setBackgroundResource(R.drawable.internet_background);

        return convertView;
    }

    static class ViewHolder {
        TextView mTextString;
    }
}
