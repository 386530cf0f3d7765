/*
 * Lists lock-screen styles as image tiles in a two-column staggered grid. Tapping one of the first
 * five tiles opens the matching VipLockType activity. The static chooseIndex holds the saved
 * "type" value from the "switch" preferences. The adapter reads chooseIndex while binding to mark
 * the chosen tile. onRestart reads the value again and refreshes the list, so a choice made in a
 * detail screen shows when the user comes back.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;

public class LockTypeActivity extends NBaseActivity{
    RecyclerView rv_lock_type;
    ViewGroup bannerViewContainer;
    LockTypeAdapter lockTypeAdapter;
    /**
     * Static so the nested adapter can read it; -1, the default when nothing is saved, matches no
     * tile.
     */
    public static int chooseIndex = -1;
    @Override
    View getPopView() {
        // Gives the base class the list as the view it asks for.
        return rv_lock_type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is hidden only when getVipState() returns 1 and a container has been set.
        if(VipUtilsNew.getVipState()==1&&bannerViewContainer!=null){
            bannerViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on return from a VipLockType screen, which may have changed the saved type.
        chooseIndex = getSharedPreferences("switch",MODE_PRIVATE).getInt("type",-1);
        lockTypeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type);
        rv_lock_type = (RecyclerView) findViewById(R.id.rv_lock_type);
        lockTypeAdapter = new LockTypeAdapter();
        chooseIndex = getSharedPreferences("switch",MODE_PRIVATE).getInt("type",-1);
        rv_lock_type.setAdapter(lockTypeAdapter);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_lock_type.setLayoutManager(staggeredGridLayoutManager);
        // Set before any row can be clicked; the adapter calls this listener without a null check.
        lockTypeAdapter.setOnItemClickListener(new LockTypeAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // Only positions 0–4 have a screen; a click at any other position does nothing.
                switch (position){
                    case 0:
                        startActivity(new Intent(LockTypeActivity.this,VipLockType1Activity.class));
                        break;
                    case 1:
                        startActivity(new Intent(LockTypeActivity.this,VipLockType2Activity.class));
                        break;
                    case 2:
                        startActivity(new Intent(LockTypeActivity.this,VipLockType3Activity.class));
                        break;
                    case 3:
                        startActivity(new Intent(LockTypeActivity.this,VipLockType4Activity.class));
                        break;
                    case 4:
                        startActivity(new Intent(LockTypeActivity.this,VipLockType5Activity.class));
                        break;
                }
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler.
     */
    public void close(View v){
        finish();
    }
    public static class LockTypeAdapter extends RecyclerView.Adapter<LockTypeAdapter.ViewHolder> {
        OnItemClickListener onItemClickListener;
        /**
         * Six entries, so getItemCount returns 6. Position 5 repeats display5 and is the "more"
         * tile, whose image is hidden when bound.
         */
        int[] res  = {R.drawable.display1,R.drawable.display2,R.drawable.display3,R.drawable.display4,R.drawable.display5,R.drawable.display5};
        public  class ViewHolder extends RecyclerView.ViewHolder{
            ImageView item_iv_image;
            ImageView item_iv_choose;
            TextView item_tv_more;
            public ViewHolder(View itemView) {
                super(itemView);
                 item_iv_image = (ImageView) itemView.findViewById(R.id.item_iv_image);
                 item_iv_choose = (ImageView) itemView.findViewById(R.id.item_iv_choose);
                 item_tv_more = (TextView) itemView.findViewById(R.id.item_tv_more);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_type,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LockTypeAdapter.ViewHolder holder, final int position) {
            // the last entry shows the "more" text instead of an image
            if(position==res.length-1){
                holder.item_iv_image.setVisibility(View.GONE);
                holder.item_iv_choose.setVisibility(View.GONE);
                holder.item_tv_more.setVisibility(View.VISIBLE);
            }else{
                // Both branches set all three views because holders are recycled, so a holder that
                // last showed the "more" tile gets its image back.
                holder.item_iv_image.setVisibility(View.VISIBLE);
                holder.item_iv_choose.setVisibility(View.VISIBLE);
                holder.item_tv_more.setVisibility(View.GONE);
            }
            Glide.with(MyApplication.getContext())
                    .load(res[position])
                    .into(holder.item_iv_image);
            holder.item_iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, so the listener reports the row
                    // this holder was last bound to.
                    onItemClickListener.onItemClick(position);
                }
            });
            // Runs after the branch above, so it decides the marker's visibility on every row:
            // only the row equal to chooseIndex shows it.
            if(LockTypeActivity.chooseIndex==position){
                holder.item_iv_choose.setVisibility(View.VISIBLE);
            }else {
                holder.item_iv_choose.setVisibility(View.INVISIBLE);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.onItemClickListener = onItemClickListener;
        }
        private interface OnItemClickListener{
            void onItemClick(int position);
        }
        @Override
        public int getItemCount() {
            return res.length;
        }

    }

}
