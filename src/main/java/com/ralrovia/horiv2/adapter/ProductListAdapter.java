/*
 * Binds manga summaries to list rows showing source type, name, cover image, last update time and
 * highest chapter. getView recycles rows through a ViewHolder tag and loads covers through
 * Picasso. It also chooses among three shared static date formats by comparing the last update,
 * read as epoch seconds, with the current day and year. The chapter value is shown divided by
 * 1000.
 */
package com.ralrovia.horiv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Utils;
import com.ralrovia.horiv2.rest.MangaRest;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProductListAdapter extends ArrayAdapter<MangaRest.MangaInfo> {
    private static final String TAG="ProductListAdapter";

    private final LayoutInflater mLayoutInflater;

    /**
     * Static, so every instance of this adapter shares these three formats.
     */
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat yearFormat;
    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("MM-dd");
        // The leading space in the pattern shows up before the year in the text.
        yearFormat = new SimpleDateFormat(" yyyy");
    }

    public ProductListAdapter(Context context) {
        super(context, R.layout.adapter_product_list);
        mLayoutInflater = LayoutInflater.from(context);
        // yearFormat is not included here and keeps the time zone it had when the class loaded.
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the row's views only when no recycled row is given, and stores
        // them in the tag for reuse.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_product_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mType = convertView.findViewById(R.id.product_item_type);
            viewHolder.mName = convertView.findViewById(R.id.product_item_title);
            viewHolder.mPhoto = convertView.findViewById(R.id.product_item_photo);
            viewHolder.mLastupdate = convertView.findViewById(R.id.product_item_lastupdate);
            viewHolder.mChaptermax = convertView.findViewById(R.id.product_item_chaptermax);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MangaRest.MangaInfo item = getItem(position);

        // apisite indexes API_TYPES directly, so a value outside that array's range throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.mType.setText(MainConfig.API_TYPES[item.apisite]);
        viewHolder.mName.setText(item.name);

        // A null or empty photo clears the recycled row and cancels its pending load. Otherwise the
        // progress drawable stands in while loading and on failure.
        if(item.photo!=null && item.photo.length()>0)
            Picasso.get().load(item.photo).placeholder(R.drawable.progress_bar_normal).error(R.drawable.progress_bar_normal).into(viewHolder.mPhoto);
        else {
            Picasso.get().cancelRequest(viewHolder.mPhoto);
            viewHolder.mPhoto.setImageDrawable(null);
        }

        // lastupdate is in seconds and is turned into milliseconds with a long multiply. An update
        // from today shows HH:mm, one from earlier this year shows MM-dd, and anything older shows
        // the year.
        if (Utils.isSameDay(new Date(), new Date(item.lastupdate*1000L)) ){
            viewHolder.mLastupdate.setText(timeFormat.format(new Date(item.lastupdate*1000L)));
        }
        else if (Utils.isSameYear(new Date(), new Date(item.lastupdate*1000L))){
            viewHolder.mLastupdate.setText(dateFormat.format(new Date(item.lastupdate*1000L)));
        } else {
            viewHolder.mLastupdate.setText(yearFormat.format(new Date(item.lastupdate*1000L)));
        }

        // Integer division by 1000 drops the part below a whole chapter, and %4d pads to width
        // four. For example 7999 becomes 7, shown as "Ch.   7".
        viewHolder.mChaptermax.setText("Ch."+String.format("%4d", item.chapter_max/1000));

        return convertView;
    }

    static class ViewHolder {
        TextView mTotal;
        TextView mType;
        TextView mName;
        ImageView mPhoto;
        TextView mLastupdate;
        TextView mChaptermax;
    }
}
