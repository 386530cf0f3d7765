/*
 * Feeds a list view with one row per Thing, showing its description and a count worked out from
 * the static diff field. Because diff is shared, every instance counts against the same remaining
 * time.
 */
package com.daldetix.birthday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetix.birthday.R;
import com.daldetix.birthday.litepal.Thing;

import java.util.List;

/**
 * The custom countdowns under the death clock: how many more times each thing can happen in the
 * time left, one row per selected LitePal Thing (death page and DeathActivity).
 */
public class DingZhiAdapter extends BaseAdapter {
    /** Milliseconds left until the death date; the tick handlers set it before refreshing. */
    public static long diff;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Length of one period of each type: 0 day, 1 week, 2 month (30 days), 3 year (365 days). */
    private static final long[] PERIOD = {DAY, 7 * DAY, 30 * DAY, 365 * DAY};

    private Context context;
    private List<Thing> list;

    public DingZhiAdapter(Context context, List<Thing> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are then never asked for.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused while scrolling; both texts are set on every call, so a reused row
            // shows only the current Thing.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ding_zhi, parent, false);
        }
        // The count is diff * times / PERIOD[type], multiplied first in long so it truncates only
        // once. For example, 864,000,000 ms left, times 3 and type 1 give 2,592,000,000 /
        // 604,800,000 = 4. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        Thing thing = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_dingzhi_name)).setText(thing.getDescription());
        ((TextView) convertView.findViewById(R.id.tv_dingzhi_count)).setText(diff * thing.getTimes() / PERIOD[thing.getType()] + "次");
        return convertView;
    }
}
