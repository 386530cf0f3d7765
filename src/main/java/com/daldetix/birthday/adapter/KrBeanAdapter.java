/*
 * Binds a list of KRBean to rows. Each row shows "KR" with its 1-based number, a finished or
 * unfinished label and a matching image. attach sets up a vertical list with a new adapter;
 * setData replaces the whole list and redraws all rows.
 */
package com.daldetix.birthday.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.KRBean;

import java.util.ArrayList;
import java.util.List;

/** The key results of a wish, one row each, with a tick box that shows whether it is finished. */
public class KrBeanAdapter extends RecyclerView.Adapter<KrBeanAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before setData.
     */
    private List<KRBean> data = new ArrayList<>();
    private boolean showCheck = true;

    public KrBeanAdapter(Context context) {
        this.context = context;
    }

    /** Lists the KRs in the given view, one under another; setData refills the returned adapter. */
    public static KrBeanAdapter attach(RecyclerView recyclerView, List<KRBean> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        KrBeanAdapter adapter = new KrBeanAdapter(recyclerView.getContext());
        adapter.setData(data, false, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));
        return adapter;
    }

    /**
     * editable is false at every caller: the rows are only shown. showCheck false hides the tick
     * boxes, as while a screen is captured for the lock-screen picture.
     */
    public void setData(List<KRBean> data, boolean editable, boolean showCheck) {
        // A null list becomes empty, so binding never reads from null.
        this.data = data != null ? data : new ArrayList<KRBean>();
        this.showCheck = showCheck;
        // Redraws every row, which also applies a changed showCheck to the rows already on screen.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_kr_bean, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean finished = data.get(position).getIsFinsh();
        // Position 0, finished, shows "KR1 已完成"; unfinished, it shows "KR1 未完成".
        holder.title.setText("KR" + (position + 1) + (finished ? " 已完成" : " 未完成"));
        holder.check.setImageResource(finished ? R.drawable.kr_finished : R.drawable.kr_unfinished);
        // Set on every bind because a reused holder may still have its box hidden from an earlier
        // bind.
        holder.check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the two views once per row, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView check;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.iv_kr_check);
            title = (TextView) itemView.findViewById(R.id.tv_kr_title);
        }
    }
}
