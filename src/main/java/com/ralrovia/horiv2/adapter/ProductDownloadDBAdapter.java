/*
 * Binds download records to rows that show the chapter title, colored by its status, with a
 * progress bar during an active download. The status is read as two fields. The part above the low
 * byte holds a queued user action, and when it is set it decides the row's look alone. Otherwise
 * the download state picks one of four looks. Row views are recycled through a ViewHolder kept in
 * each view's tag.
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

public class ProductDownloadDBAdapter extends ArrayAdapter<IChapter> {
    private static final String TAG="ProductDownloadDBAdapter";

    private final LayoutInflater mLayoutInflater;

    /**
     * Shared by every instance of this adapter and set up once when the class loads; each
     * constructor call resets both to the current default time zone.
     */
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("MM-dd");
    }

    public ProductDownloadDBAdapter(Context context) {
        super(context, R.layout.adapter_product_info);
        mLayoutInflater = LayoutInflater.from(context);
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches views only when no recycled row is given. A recycled row keeps
        // whatever look the last item gave it, so every branch below sets both text color and
        // background.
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
        // Hidden first because a recycled row may still show it; only the downloading state makes
        // it visible again.
        viewHolder.mMaterialProgressBar.setVisibility(View.INVISIBLE);

        // the high byte of status holds a pending action, the low part the download state
        if ((item.status >> 8)>0) {
            // Shifting right by 8 drops the low byte. For example 0x103 gives 1, a download
            // action, and 0x201 gives 2, a pause action. Any higher value falls to the delete
            // action. The low byte is ignored on this path.
            switch (item.status >> 8) {
                case 1:
                    viewHolder.mTextString.setTextColor(Color.BLACK);
                    viewHolder.mTextString.setBackgroundResource(R.drawable.download_action_background);
                    break;
                case 2:
                    viewHolder.mTextString.setTextColor(Color.WHITE);
                    viewHolder.mTextString.setBackgroundResource(R.drawable.pause_action_background);
                    break;
                default :
                    viewHolder.mTextString.setTextColor(Color.WHITE);
                    viewHolder.mTextString.setBackgroundResource(R.drawable.delete_action_background);
                    break;
            }
        } else {
            // This branch is reached only when status >> 8 is zero or negative, so for values 0
            // through 255 the whole status equals the download state. For example 3 means ready
            // and 0 falls to the not-started default.
            switch (item.status) {
                case 1:
                    //正在下载/連結 //waitting
                    viewHolder.mTextString.setTextColor(Color.WHITE);
                    viewHolder.mTextString.setBackgroundResource(R.drawable.downloading_background);

                    viewHolder.mMaterialProgressBar.setVisibility(View.VISIBLE);
                    // Only this state shows the progress bar; every other case leaves it hidden.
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
        }

        return convertView;
    }

    static class ViewHolder {
        TextView mTextString;
        MaterialProgressBar mMaterialProgressBar;
    }
}
