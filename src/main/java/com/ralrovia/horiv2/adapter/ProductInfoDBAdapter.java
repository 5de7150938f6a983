/*
 * Binds stored chapter records to rows that show the chapter title, colored by the download state
 * kept in the low byte of status. Only the downloading state makes the progress bar visible. Any
 * queued action held above the low byte is masked out and does not change the row. Rows are
 * recycled through a ViewHolder stored in each view's tag.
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
import com.ralrovia.horiv2.models.IChapter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProductInfoDBAdapter extends ArrayAdapter<IChapter> {
    private static final String TAG="ProductInfoDBAdapter";

    private final LayoutInflater mLayoutInflater;

    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("MM-dd");
    }

    /**
     * Each construction points the shared static formats at the current default time zone.
     */
    public ProductInfoDBAdapter(Context context) {
        super(context, R.layout.adapter_product_info);
        mLayoutInflater = LayoutInflater.from(context);
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row, and a recycled row gets its
        // holder back from the tag. Every case below sets both color and background, so no style
        // from the last item carries over.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_product_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTextString = convertView.findViewById(R.id.product_info_item);
            viewHolder.mMaterialProgressBar = convertView.findViewById(R.id.product_info_item_progressbar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IChapter item = getItem(position);

        viewHolder.mTextString.setText(item.chapter);
        // Hidden first because a recycled row may still show it from a downloading item.
        viewHolder.mMaterialProgressBar.setVisibility(View.INVISIBLE);

        // Masking with 0xFF keeps only the low byte. For example 0x201 gives 1 and shows the
        // downloading look with the progress bar, and 0x100 gives 0 and falls to the not-started
        // default.
        switch (item.status & 0xFF) {
            case 1:
                //正在下载/連結 //waitting
                viewHolder.mTextString.setTextColor(Color.WHITE);
                viewHolder.mTextString.setBackgroundResource(R.drawable.downloading_background);

                viewHolder.mMaterialProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                //正在下载 //pause
                viewHolder.mTextString.setTextColor(Color.BLACK);
                viewHolder.mTextString.setBackgroundResource(R.drawable.pause_background);
                break;
            case 3:
                //下载就绪 //ready
                viewHolder.mTextString.setTextColor(Color.WHITE);
                viewHolder.mTextString.setBackgroundResource(R.drawable.download_background);
                break;
            default:
                //尚未开始 //none
                viewHolder.mTextString.setTextColor(Color.BLACK);
                viewHolder.mTextString.setBackgroundResource(R.drawable.internet_background);
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mTextString;
        MaterialProgressBar mMaterialProgressBar;
    }
}
