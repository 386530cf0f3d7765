/*
 * Lets the user pick a letter background from a slice of MyApplication.letters_big and returns the
 * chosen index to the caller. initData maps the "type" extra to an inclusive index range held in
 * static fields. It then builds LettersBgAdapter, whose list is cut from those fields when the
 * adapter is constructed, so the range has to be set first. The adapter shows the slice in a
 * two-column grid and reports taps through OnItemClickListener. A tap either returns the index
 * with result code 1000 or opens the VIP activity instead.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;

import java.util.List;

public class ChooseLettersBgActivity extends NBaseActivity implements View.OnClickListener {

    ImageView back;
    /**
     * Static so the static nested adapter can read it; during binding, type also picks the view
     * types and the image scaling.
     */
    static String type = "";
    /**
     * Inclusive bounds into MyApplication.letters_big; the adapter takes subList(startIndex,
     * endIndex + 1).
     */
    static int startIndex = 29;
    static int endIndex = 31;
    ViewGroup bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and cached; when getVipState() returns 1 it is hidden
        // but still returned.
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState() == 1) {//是会员
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_letter_bg);
        ImmersionBar.with(this).init();
        // The second chain applies the bar again with a dark status bar font.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        initData();
    }

    private void initData() {

        // The extra must be present, because a switch on a null String throws
        // NullPointerException. Any value other than "2", "3" or "4" falls back to the 29..31
        // range.
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "2":
                // For example, type "2" gives subList(32, 42): ten items, with grid positions 0 to
                // 9 mapping to indexes 32 to 41.
                startIndex = 32;
                endIndex = 41;
                break;
            case "3":
                startIndex = 42;
                endIndex = 51;
                break;
            case "4":
                startIndex = 52;
                endIndex = 56;
                break;
            default:
                startIndex = 29;
                endIndex = 31;
                break;
        }

        RecyclerView rv_letter = (RecyclerView) findViewById(R.id.rv_letter);
        rv_letter.setLayoutManager(new GridLayoutManager(this, 2));

        // Created only after the switch, because the adapter takes its slice from startIndex and
        // endIndex when it is constructed.
        LettersBgAdapter lettersBgAdapter = new LettersBgAdapter();
        lettersBgAdapter.setListener(new LettersBgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // startIndex == 29 marks the default range, which any user may pick; the other
                // ranges need getVipState() == 1.
                if (VipUtilsNew.getVipState() == 1 || startIndex == 29) {//是会员
                    Intent intent = getIntent();
                    // Reuses the launching intent as the result data; with type "3" and position 2
                    // the caller receives index 44.
                    intent.putExtra("index",startIndex + position);
                    setResult(1000,intent);
                    finish();
                } else {
                    // Non-members who tap in a restricted range are sent to the VIP activity with
                    // request code 100, and this screen stays open.
                    startActivityForResult(new Intent(ChooseLettersBgActivity.this, ThisVipActivity.class),100);
                }
            }

        });
        rv_letter.setAdapter(lettersBgAdapter);
    }

    @Override
    View getPopView() {
        return back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public static class LettersBgAdapter extends RecyclerView.Adapter<LettersBgAdapter.ViewHolder> {
        /**
         * Taken from the static bounds as they stand when the adapter is constructed; a range
         * beyond the list's size makes subList throw IndexOutOfBoundsException.
         */
        List<Integer> letters_big = MyApplication.letters_big.subList(startIndex,endIndex + 1);

        OnItemClickListener listener;

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letters_bg, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Only position 0, when type is set to something other than "1", gets the highlight
            // colour and label.
            if (getItemViewType(position) == 3) {
                holder.view_point.setBackgroundColor(Color.parseColor("#fc3673"));
                holder.tv_bg.setText("会员背景");
            }
            if (position == 0) {
                holder.ll_top.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                holder.ll_top.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_top.setVisibility(View.GONE);
            }
            // Type "4" images are fitted whole inside the view; all other types are cropped to
            // fill it.
            if ("4".equals(type)) {
                Glide.with(MyApplication.getContext()).load(letters_big.get(position)).fitCenter().into(holder.iv_img);
            } else {
                Glide.with(MyApplication.getContext()).load(letters_big.get(position)).centerCrop().into(holder.iv_img);
            }
            holder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the value captured at bind time: an index within the slice,
                        // not within letters_big.
                        listener.onItemClick(position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return letters_big.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 3 or 4 when type is anything but null, empty or "1", and 1 or 2 otherwise;
            // in both pairs the first value marks position 0.
            if (type != null && !"".equals(type) && !"1".equals(type)) {
                if (position == 0) {
                    return 3;
                }

                return 4;
            }
            if (position == 0) {
                return 1;
            }
            return 2;

        }

        public static interface OnItemClickListener {
            void onItemClick(int position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_top;
            View view_point;
            TextView tv_bg;
            ImageView iv_img;

            public ViewHolder(View itemView) {
                super(itemView);
                // Child views are looked up once per holder and reused each time it is rebound.
                ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
                view_point = itemView.findViewById(R.id.view_point);
                tv_bg = (TextView) itemView.findViewById(R.id.tv_bg);
                iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            }
        }


    }


}
