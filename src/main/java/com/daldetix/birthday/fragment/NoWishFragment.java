/*
 * Lists the wishes stored with IsWish false, read through the application's shared DAO session.
 * The list is rebuilt on every resume, so wishes added or changed on another screen appear on
 * return.
 */
package com.daldetix.birthday.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.HongbaoRecordAdapter;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;

import java.util.List;

public class NoWishFragment extends Fragment {
    private View view;
    ListView listView;
    HongbaoRecordAdapter hongbaoRecordAdapter;
    List<Wish> wishList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and is the same one WishFragment uses.
        view = View.inflate(getActivity(), R.layout.fragment_no_wish, null);
        listView = (ListView) view.findViewById(R.id.list_record);


        initData();

        setListener();
        return view;
    }


    private void initData() {
        wishList = MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.IsWish.eq(false)).build().list();
        // The flag passed here matches the query filter; WishFragment passes true for its list.
        hongbaoRecordAdapter = new HongbaoRecordAdapter(getActivity(), wishList,false);
        listView.setAdapter(hongbaoRecordAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same query as initData again and swaps in a new adapter; on first display both
        // run, so the list is loaded twice.
        wishList = MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.IsWish.eq(false)).build().list();
        hongbaoRecordAdapter = new HongbaoRecordAdapter(getActivity(), wishList,false);
        listView.setAdapter(hongbaoRecordAdapter);
    }

    private void setListener() {

    }


}
