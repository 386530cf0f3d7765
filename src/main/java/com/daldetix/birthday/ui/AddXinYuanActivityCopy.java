/*
 * Shows a form for writing a new wish or editing an existing one: the wish text (up to 100
 * characters), a day count chosen from a picker, and a background image taken from
 * MyApplication.letters_big. If the launching intent carries a "Wish" JSON extra, the form is
 * filled from it and saving updates that record. Otherwise saving inserts a new record through the
 * DAO session. The background is picked in ChooseLetterNewActivity, which returns a letters_big
 * index through onActivityResult. Either save path then closes the screen.
 */
package com.daldetix.birthday.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.CardBean;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AddXinYuanActivityCopy extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up lazily by getBannerViewContainer and also read in onResume, where it may still be
     * null if the getter has not run yet.
     */
    ViewGroup bannerViewContainer;

    /**
     * Holds the wish being edited, or null when a new wish is being created; onClick chooses
     * update or insert by this.
     */
    private Wish wish;
    private ImageView fanhui;
    private TextView wish_time;
    private TextView add;
    private EditText content;
    private TextView text_num;
    private ViewGroup fl_bg;
    /**
     * A new Timer is made on every onResume and cancelled in onPause, so the delayed keyboard task
     * does not run once the screen has left the foreground.
     */
    private Timer timer;

    /**
     * Finds the banner view on first call and caches it; when VipUtilsNew reports state 1 the
     * banner is hidden on every call.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState() == 1) {
            bannerViewContainer.setVisibility(View.GONE);
        }

        return bannerViewContainer;
    }

    /**
     * The order matters here: initData fills cardItem before initCustomOptionPicker hands that
     * list to the picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_xin_yuan);
        initView();
        initData();
        ImmersionBar.with(this)
                .init();
        // The second ImmersionBar call switches the status bar to dark icons, with 0.2 as the
        // fallback alpha on devices that cannot show dark icons.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        initCustomOptionPicker();
        setListener();
    }

    /**
     * Each click is routed to onClick, which switches on the view id.
     */
    private void setListener() {
        wish_time.setOnClickListener(this);
        add.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        content.addTextChangedListener(new EditChangedListener());

        content.setOnClickListener(this);
    }


    /**
     * Keeps the text at 100 characters at most and shows the count as "n/100".
     */
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 100;  //设置最多能够输入的文字个数

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * When the text grows past charMaxNum, the character just before the cursor is deleted and
         * the text is set again, with the cursor put back at its old position.
         */
        @Override
        public void afterTextChanged(Editable s) {
            text_num.setText(temp.length() + "/100");
            editStart = content.getSelectionStart();
            editEnd = content.getSelectionEnd();
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText makes this watcher run again with the shortened text, which is then
                // within the limit.
                content.setText(s);
                content.setSelection(tempSelection);
            }
        }
    }

    /**
     * Focus is requested at once, but the soft keyboard is shown 200 ms later from the Timer's
     * thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) content
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content, 0);
            }
        }, 200);

        // Hides the banner again on return, for example after the user became a VIP on another
        // screen.
        if (VipUtilsNew.getVipState() == 1 && bannerViewContainer != null) {
            bannerViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        fanhui = (ImageView) findViewById(R.id.fanhui);
        wish_time = (TextView) findViewById(R.id.wish_time);
        add = (TextView) findViewById(R.id.add);
        content = (EditText) findViewById(R.id.content);
        text_num = (TextView) findViewById(R.id.text_num);
        LinearLayout ll_bg_choose = (LinearLayout) findViewById(R.id.ll_bg_choose);
        fl_bg = (ViewGroup) findViewById(R.id.fl_bg);
        ll_bg_choose.setOnClickListener(this);
        content.requestFocus();
    }

    /**
     * Fills the picker list, then parses the "Wish" extra; a missing extra makes Gson return null,
     * which selects the new-wish branch with background 0.
     */
    private void initData() {

        // Builds 359 picker entries whose labels run from "7" to "365": for i = 6 the label is
        // "7", and for i = 364 it is "365".
        for (int i = 6; i < 365; i++) {
            cardItem.add(new CardBean(i, "" + (i + 1)));
        }
        //获取intent中携带的wishJson
        String wishJson = getIntent().getStringExtra("Wish");
        wish = new Gson().fromJson(wishJson, Wish.class);
        if (wish != null) {

            content.setText(wish.getContent().toString());
            wish_time.setText(wish.getWishTime().toString() + "天");

            // bg_index is stored as a string; when it is null or empty, index keeps its default of
            // 0 and the background is left unchanged.
            if (wish.getBg_index() != null && !"".equals(wish.getBg_index())) {
                index = Integer.parseInt(wish.getBg_index());
                fl_bg.setBackground(getResources().getDrawable(MyApplication.letters_big.get(Integer.parseInt(wish.getBg_index()))));
            }

        } else {
            index = 0;
            fl_bg.setBackground(getResources().getDrawable(MyApplication.letters_big.get(0)));
        }
    }


    private OptionsPickerView pvCustomOptions;
    /**
     * Picker data source; an entry's list position equals the selected option index that the
     * picker returns.
     */
    private ArrayList<CardBean> cardItem = new ArrayList<>();


    /**
     * Current background position in MyApplication.letters_big; it is set from the stored wish,
     * from the chooser result, or left at 0.
     */
    private int index = 0;

    /**
     * Builds a dialog-style picker with a custom layout whose finish button confirms the selection
     * and whose cancel icon only closes the dialog.
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String dayCount = cardItem.get(options1).getPickerViewText();
               // The chosen label gets "天" appended, for example option 0 gives "7天"; the save
               // code strips that suffix again.
               wish_time.setText(dayCount + "天");
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView view = (TextView) v.findViewById(R.id.tv_add);
                        final ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData triggers onOptionsSelect above with the current wheel
                                // position, so it must run before dismiss.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .isDialog(true)
                .build();
        pvCustomOptions.setPicker(cardItem);//添加数据源

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.wish_time:
                // The picker was built in onCreate, so pvCustomOptions is set by the time a click
                // arrives.
                pvCustomOptions.show();
                break;
            case R.id.add:
                // "点击设置" is the field's text until a day count has been picked.
                if ("点击设置".equals(wish_time.getText().toString())) {
                    Toast.makeText(this, "请设置心愿日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                // An existing wish is changed in place and written back with update; a new wish is
                // inserted by saveWish.
                if (wish == null) {
                    //创建插入对象
                    saveWish();
                } else {
                    wish.setContent(content.getText().toString());
                    // Only the number is stored: "30天" becomes "30".
                    wish.setWishTime(wish_time.getText().toString().replace("天", ""));
                    wish.setBg_index("" + index);
                    MyApplication.daoSession.getWishDao().update(wish);
                    Toast.makeText(AddXinYuanActivityCopy.this, "修改成功", Toast.LENGTH_LONG).show();
                    // Broadcasts an intent whose action names WishDetailActivity, so any receiver
                    // registered for it can refresh.
                    sendBroadcast(new Intent("com.daldetix.birthday.ui.WishDetailActivity"));
                }
                finish();
                break;
            case R.id.content:
                InputMethodManager inputManager = (InputMethodManager) content
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content, 0);
                break;
            // Sends the chooser the letters_big index to show first; it reads this as "index" and
            // starts at page index minus 29.
            case R.id.ll_bg_choose:
                Intent intent = new Intent(this, ChooseLetterNewActivity.class);
                if (wish==null){
                    intent.putExtra("index", index);
                }else {
                    // When index is 0 while editing, the stored bg_index is sent instead, or 0 if
                    // none is stored.
                    if (index!=0) {
                        intent.putExtra("index", index);
                    } else {
                        String bg_index = wish.getBg_index();
                        if (bg_index != null && !"".equals(bg_index)) {
                            intent.putExtra("index", Integer.parseInt(bg_index));
                        } else {
                            intent.putExtra("index", 0);
                        }
                    }
                }
                startActivityForResult(intent,0);
                break;
        }
    }


    /**
     * Builds a new Wish from the form, with today's date as yyyy-MM-dd as its creation time and
     * isWish set to false, and inserts it; the local wish here is separate from the field.
     */
    private void saveWish() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String today = df.format(new Date());
        Wish wish = new Wish();
        WishDao wishDao = MyApplication.daoSession.getWishDao();//获取WishDao
        wish.setContent(content.getText().toString());
        wish.setWishTime(wish_time.getText().toString().replace("天", ""));
        wish.setCreateTime(today);
        wish.setIsWish(false);
        wish.setBg_index("" + index);
        wishDao.insert(wish);
    }


    /**
     * The ImmersionBar state for this activity is released before the base class tears the
     * activity down.
     */
    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 is what ChooseLetterNewActivity sets; its "index" is already a
        // letters_big position, for example page 3 arrives as 32.
        if (requestCode == 0 && resultCode == 10 && data != null) {
            index = data.getIntExtra("index", 0);
            fl_bg.setBackground(getResources().getDrawable(MyApplication.letters_big.get(index)));
        }
    }
}
