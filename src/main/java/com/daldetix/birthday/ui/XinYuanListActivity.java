/*
 * Shows an editable wish above a fixed list of preset wishes, and a counter shows the text's
 * length against 20. Tapping a preset copies it into the EditText. An incoming "wish" extra
 * pre-fills the field, and finish(View) trims the text and sends it back under the same key with
 * result code 100. The same EditText is what getPopView hands to the base class.
 */
package com.daldetix.birthday.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;

public class XinYuanListActivity extends NBaseActivity {

    /**
     * Stays null until getBannerViewContainer first runs, which looks it up once and then reuses
     * it.
     */
    ViewGroup bannerViewContainer;

    private EditText content;


    @Override
    View getPopView() {
        return content;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinyuan_list);
        View fanhui = findViewById(R.id.fanhui);
        RecyclerView rv_xinyuan = (RecyclerView) findViewById(R.id.rv_xinyuan);
        this.content = (EditText) findViewById(R.id.content);
        TextView text_num = (TextView) findViewById(R.id.text_num);

        rv_xinyuan.setLayoutManager(new LinearLayoutManager(this));
        // wishes is declared further down, but field initializers run at construction, so the
        // array is already filled when onCreate reaches this line.
        rv_xinyuan.setAdapter(new XinYuanListAdapter(wishes));

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                text_num.setText(text.length() + "/" + 20);
            }
        });

        String wish = getIntent().getStringExtra("wish");
        // Runs after the watcher is attached, so the counter already reflects the pre-filled wish.
        if (wish != null) {
            content.setText(wish);
        }



    }


    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        // When getVipState returns 1 the banner is hidden, but the container is still returned, so
        // the caller never gets null from here.
        if (VipUtilsNew.getVipState() == 1) {
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }

    private String wishes[] = new String[]{
            "定一个小目标，先挣它一个亿", "写一本书", "种一棵树", "尝试一次街头卖艺", "给喜欢的人写一首诗", "练出6块腹肌/马甲线", "攀登一座真正的大山", "学一种乐器", "学会一种语言",
            "跟一个人在凌晨0～3点压马路", "喝醉酒在马路上唱歌", "像暗恋的人表白", "和闺蜜一起露营", "独自穷游一次",
            "读100本书", "剃一次光头","养一只宠物","跑一次全马或者半马","在大自然中裸睡","参与一个公益项目","带着心爱的姑娘，吃遍天下美食","过远离手机一周的生活"
    };

    /**
     * The keyboard is hidden through the decor view's window token before closing. The trimmed
     * text goes back on the launching intent, so its other extras return as well; for example "
     * 写一本书 " comes back as "写一本书".
     */
    public void finish(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        String result = content.getText().toString().trim();
        Intent intent = getIntent();
        intent.putExtra("wish", result);
        // The caller must check for 100 rather than RESULT_OK.
        setResult(100, intent);
        finish();
    }

    private class XinYuanListAdapter extends RecyclerView.Adapter<XinYuanListAdapter.ViewHolder> {
        private String[] wishes;

        public XinYuanListAdapter(String[] wishes) {
            this.wishes = wishes;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xinyuan_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.item_name.setText(wishes[position]);
            holder.item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the whole field rather than appending, and the text watcher then
                    // updates the counter.
                    content.setText(wishes[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is the fixed array passed in, so its size never changes while the screen is
            // shown.
            return wishes.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView item_name;

            public ViewHolder(View itemView) {
                super(itemView);
                item_name = (TextView) itemView.findViewById(R.id.item_name);
            }
        }
    }
}
