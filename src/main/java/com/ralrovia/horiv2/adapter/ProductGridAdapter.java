/*
 * Binds manga summaries to grid cells showing source type, name, cover image, a recent-update
 * label, last update time and highest chapter. getView recycles cells through a ViewHolder tag. It
 * loads covers through Picasso and picks one of three shared static date formats based on how long
 * ago the last update was. The update time is read as epoch seconds, and the chapter value is
 * divided by 1000 before it is shown.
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
import com.flyco.labelview.LabelView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProductGridAdapter extends ArrayAdapter<MangaRest.MangaInfo> {
    private static final String TAG="ProductGridAdapter";

    private final LayoutInflater mLayoutInflater;

    /**
     * These formats belong to the class, not to an instance, so every adapter of this type shares
     * them.
     */
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat yearFormat;
    static {
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("MM-dd");
        // The pattern begins with a space, so an older update appears as the year with a leading
        // blank.
        yearFormat = new SimpleDateFormat(" yyyy");
    }

    public ProductGridAdapter(Context context) {
        super(context, R.layout.adapter_product_grid);
        mLayoutInflater = LayoutInflater.from(context);
        // Only the time and date formats are set to the default zone here; yearFormat keeps the
        // zone it had when it was created.
        timeFormat.setTimeZone(TimeZone.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_product_grid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mType = convertView.findViewById(R.id.product_item_type);
            viewHolder.mName = convertView.findViewById(R.id.product_item_title);
            viewHolder.mPhoto = convertView.findViewById(R.id.product_item_photo);
            viewHolder.mLabel = convertView.findViewById(R.id.product_item_label);
            viewHolder.mLastupdate = convertView.findViewById(R.id.product_item_lastupdate);
            viewHolder.mChaptermax = convertView.findViewById(R.id.product_item_chaptermax);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MangaRest.MangaInfo item = getItem(position);

        // apisite is used as an index into API_TYPES, so a value outside that array's range throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.mType.setText(MainConfig.API_TYPES[item.apisite]);
        viewHolder.mName.setText(item.name);
        // A null or empty photo clears the recycled cell and cancels its pending load. Otherwise
        // Picasso shows the progress drawable while loading and also if loading fails.
        if(item.photo!=null && item.photo.length()>0)
            Picasso.get().load(item.photo).placeholder(R.drawable.progress_bar_normal).error(R.drawable.progress_bar_normal).into(viewHolder.mPhoto);
        else {
            Picasso.get().cancelRequest(viewHolder.mPhoto);
            viewHolder.mPhoto.setImageDrawable(null);
        }

        // lastupdate is in seconds, and multiplying by 1000L gives the milliseconds Date expects
        // in long arithmetic, so a large int value cannot overflow. For example 90 becomes 90000
        // ms. The label is made visible or invisible every time so a recycled cell does not keep
        // the last item's state.
        if (Utils.isIn24Hour(new Date(item.lastupdate*1000L)))
            viewHolder.mLabel.setVisibility(View.VISIBLE);
        else
            viewHolder.mLabel.setVisibility(View.INVISIBLE);

        // The checks run from narrowest to widest: an update today shows HH:mm, one earlier this
        // year shows MM-dd, and anything older shows " yyyy".
        if (Utils.isSameDay(new Date(), new Date(item.lastupdate*1000L)) ){
            viewHolder.mLastupdate.setText(timeFormat.format(new Date(item.lastupdate*1000L)));
        }
        else if (Utils.isSameYear(new Date(), new Date(item.lastupdate*1000L))){
            viewHolder.mLastupdate.setText(dateFormat.format(new Date(item.lastupdate*1000L)));
        } else {
            viewHolder.mLastupdate.setText(yearFormat.format(new Date(item.lastupdate*1000L)));
        }

        // Integer division drops the part below 1000, and %4d pads to width four. For example
        // 12500 becomes 12, shown as "Ch.  12".
        viewHolder.mChaptermax.setText("Ch."+String.format("%4d", item.chapter_max/1000));
        return convertView;
    }

    static class ViewHolder {
        TextView mTotal;
        TextView mType;
        TextView mName;
        ImageView mPhoto;
        LabelView mLabel;
        TextView mLastupdate;
        TextView mChaptermax;
    }
}
