/*
 * Shows each Thing's description in a RecyclerView whose rows have a swipe menu with a delete
 * icon. The adapter changes no data itself. Taps on the text and on the delete icon are passed by
 * position to the optional click and delete listeners, and the caller updates the list. Each
 * Thing's isSelected value is mirrored onto its TextView's selected state.
 */
package com.daldetix.birthday.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.daldetix.birthday.R;
import com.daldetix.birthday.litepal.Thing;

import java.util.List;

public class ThingAdapter extends RecyclerView.Adapter<ThingAdapter.ViewHolder> {
	
	private List<Thing> mDatas;
	public OnItemClickListener onItemClickListener;
	public OnItemDeleteListener onItemDeleteListener;
	
	public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener){
		this.onItemDeleteListener=onItemDeleteListener;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}
	
	/**
	 * Only the reference is swapped and nothing is notified, so the caller must call a notify
	 * method afterwards for rows to redraw.
	 */
	public void setmDatas(List<Thing> dataList){
		this.mDatas=dataList;
	}
	
	public ThingAdapter(List<Thing> datas){
		this.mDatas=datas;
	}
	
	/**
	 * This returns the adapter's own list, not a copy, so changes made through it show up in later
	 * binds.
	 */
	public List<Thing> getmDatas(){
		return mDatas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_dingzhi, parent, false);
		ViewHolder holder=new ViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.item_tv.setText(mDatas.get(position).getDescription());
		// The listener carries the position from this bind. After the list changes, the adapter
		// must be notified so rows rebind and pass current positions.
		holder.item_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null){
					onItemClickListener.click(position);
				}
			}
		});
		
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemDeleteListener!=null){
					onItemDeleteListener.delete(position);
				}
			}
		});
		
		// The selected state lets a state-list drawable or colour in the layout mark chosen items,
		// and it is reapplied on every bind for recycled rows.
		holder.item_tv.setSelected(mDatas.get(position).isSelected());
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows rather than a NullPointerException.
		return mDatas==null?0:mDatas.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder{
		
		TextView item_tv;
		ImageView iv_delete;
		SwipeMenuLayout swipeMenuLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			item_tv=(TextView) itemView.findViewById(R.id.item_tv);
			iv_delete=(ImageView) itemView.findViewById(R.id.iv_delete);
			swipeMenuLayout=(SwipeMenuLayout) itemView.findViewById(R.id.swipeMenuLayout);
		}
	}
	
	public interface OnItemClickListener{
		void click(int position);
	}
	
	public interface OnItemDeleteListener{
		void delete(int position);
	}
	
}
