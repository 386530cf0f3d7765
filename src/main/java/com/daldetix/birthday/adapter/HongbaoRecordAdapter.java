/*
 * Lists Wish records in a ListView whose rows can be swiped open to reveal a delete button. Each
 * row shows the content, the creation date and a background picked from MyApplication.letters by
 * bg_index. When isWish is true, it also shows the fulfilment text and icon. Tapping the content
 * sends the Wish as Gson JSON under the extra "Wish" to one of four detail activities, chosen by
 * bg_type. Tapping delete removes the record through the DAO and from the list. All rows share
 * currentSwipe, so opening one row's swipe closes the row that was open before.
 */
package com.daldetix.birthday.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.ui.WishDetailActivity;
import com.daldetix.birthday.ui.WishDetailType2Activity;
import com.daldetix.birthday.ui.WishDetailType3Activity;
import com.daldetix.birthday.ui.WishDetailType4Activity;
import com.daldetix.birthday.view.SwipeLayout;

import java.util.List;

public class HongbaoRecordAdapter extends BaseAdapter {

	List<Wish> list;
	Context context;
	/**
	 * This is fixed at construction and only switches the fulfilment time and icon between VISIBLE
	 * and GONE.
	 */
	boolean isWish;

	public HongbaoRecordAdapter(Context context, List<Wish> list,
			boolean isWish) {
		this.context = context;
		this.list = list;
		this.isWish = isWish;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and stored in the tag, so a recycled
		// convertView skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_left_swipe, null);// 加载条目布局
			viewHolder = new ViewHolder();// 获取组件对象
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.wish_finish_time = (TextView) convertView
					.findViewById(R.id.wish_finish_time);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.tvDelete = (ImageView) convertView.findViewById(R.id.tvDelete);
			viewHolder.yiruyuan_icon = (ImageView) convertView
					.findViewById(R.id.yiruyuan_icon);
			viewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			viewHolder.swipeLayout = (SwipeLayout) convertView
					.findViewById(R.id.swipeLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility, because a recycled row may come from either state.
		if (isWish) {
			viewHolder.wish_finish_time.setVisibility(View.VISIBLE);
			viewHolder.yiruyuan_icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.wish_finish_time.setVisibility(View.GONE);
			viewHolder.yiruyuan_icon.setVisibility(View.GONE);
		}

		final Wish wish = list.get(position);
		// getContent() must not be null here, since toString() is called on it.
		viewHolder.content.setText(wish.getContent().toString());

		if (wish.getCreateTime() != null) {
			viewHolder.date.setText(wish.getCreateTime());
		}

		if (wish.getCreateTime() != null) {
			viewHolder.wish_finish_time.setText("于" + wish.getWish_finish_time()
					+ "如愿");
		}

		viewHolder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null, empty or "1" bg_type opens WishDetailActivity, and "2" to "4" open their
				// own activities. Any other value starts nothing.
				if ("".equals(wish.getBg_type())
						|| "1".equals(wish.getBg_type())
						|| wish.getBg_type() == null) {
					Intent intent = new Intent(context,
							WishDetailActivity.class);
					intent.putExtra("Wish", new Gson().toJson(wish));
					context.startActivity(intent);
				} else if ("2".equals(wish.getBg_type())) {
					Intent intent = new Intent(context,
							WishDetailType2Activity.class);
					intent.putExtra("Wish", new Gson().toJson(wish));
					context.startActivity(intent);
				} else if ("3".equals(wish.getBg_type())) {
					Intent intent = new Intent(context,
							WishDetailType3Activity.class);
					intent.putExtra("Wish", new Gson().toJson(wish));
					context.startActivity(intent);
				} else if ("4".equals(wish.getBg_type())) {
					Intent intent = new Intent(context,
							WishDetailType4Activity.class);
					intent.putExtra("Wish", new Gson().toJson(wish));
					context.startActivity(intent);
				}
			}
		});

		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record is fetched and deleted from the database before list.remove shifts
				// the indexes. notifyDataSetChanged then rebinds the rows so that each listener
				// captures its new position.
				MyApplication.daoSession.getWishDao().delete(list.get(position));
				list.remove(position);
				notifyDataSetChanged();
			}
		});

		// The anonymous listener needs a final reference to this row's holder.
		final ViewHolder holder = viewHolder;
		viewHolder.swipeLayout
				.setOnSwipelayoutOpenedListener(new SwipeLayout.OnSwipeLayoutOpenedListener() {

					@Override
					public void onSwipeLayoutOpened() {
						// The empty branch covers two cases: nothing is open yet, or this same row
						// reopened. Only a different open row gets closed before this one becomes
						// currentSwipe.
						if (currentSwipe == null
								|| currentSwipe.equals(holder.swipeLayout)) {
						} else {
							// 如果currentSwipe已经打开，关闭操作
							currentSwipe.close();
						}
						currentSwipe = holder.swipeLayout;
					}
				});

		// A null or empty bg_index falls back to letters.get(0). Otherwise the value is parsed as
		// an index, so "3" loads letters.get(3). A non-numeric value throws NumberFormatException,
		// and an index past the list's end throws IndexOutOfBoundsException.
		String bg_index = list.get(position).getBg_index();
		if (bg_index == null || "".equals(bg_index)) {
			Glide.with(context).load(MyApplication.letters.get(0))
					.into(viewHolder.iv_bg);
		} else {
			Glide.with(context)
					.load(MyApplication.letters.get(Integer.parseInt(bg_index)))
					.into(viewHolder.iv_bg);
		}

		return convertView;
	}

	// 当前正在滑动打开的layout
	private SwipeLayout currentSwipe;

	/**
	 * 面板上互动组件对象
	 *
	 */
	static class ViewHolder {
		TextView content;
		TextView wish_finish_time;
		TextView date;
		ImageView tvDelete;
		ImageView yiruyuan_icon;
		ImageView iv_bg;
		SwipeLayout swipeLayout;
	}

}
