/*
 * Shows the integers in MyApplication.letters as Glide-loaded images in a RecyclerView, with a
 * tick on the row whose position equals the index given to the constructor. Header strips appear
 * only above position 0 and position VIP_INDEX. A tap on an image is passed to the listener set
 * through setmOnItemClickListener, as the bound position.
 */
package com.daldetix.birthday.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;

import java.util.List;

public class ChooseLetterAdapter extends RecyclerView.Adapter<ChooseLetterAdapter.ViewHolder>{
	
	/**
	 * This takes the list reference once, at construction, but getItemCount reads
	 * MyApplication.letters again, so both must refer to the same list.
	 */
	List<Integer> letters=MyApplication.letters;
	Context context;
	/**
	 * This is the position that gets the second header ("会员专享信纸"). With six letters, rows 0 to 2
	 * sit under the first header and rows 3 to 5 under this one.
	 */
	public static final int VIP_INDEX=3;
	
	OnItemClickListener mOnItemClickListener;
	public interface OnItemClickListener{
		void onClick(int postion);
	}
	
	/**
	 * Only the constructor sets this. onBindViewHolder compares each bound position with it to
	 * decide whether the tick shows.
	 */
	int index;//默认选中
	
	public ChooseLetterAdapter(Context context,int index) {
		this.context=context;
		this.index=index;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		Glide.with(context).load(letters.get(position)).into(holder.iv_bg);
		// Every branch sets the header's visibility, so a recycled holder never keeps the header
		// strip from another position.
		if(position==0){
			holder.ll_top.setVisibility(View.VISIBLE);
			holder.top.setText("默认信纸");
			holder.view.setBackgroundColor(Color.parseColor("#f9d150"));
		}else if(position==VIP_INDEX){
			holder.ll_top.setVisibility(View.VISIBLE);
			holder.top.setText("会员专享信纸");
			holder.view.setBackgroundColor(Color.parseColor("#fc3673"));
		}else{
			holder.ll_top.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, and it captures this bind's position.
		holder.iv_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener!=null){
					mOnItemClickListener.onClick(position);
				}
			}
		});
		// INVISIBLE keeps the tick's layout space, so rows stay the same size whether or not they
		// are selected.
		if(position==index){
			holder.iv_choosed.setVisibility(View.VISIBLE);
		}else{
			holder.iv_choosed.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return MyApplication.letters.size();
	}
	
	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
		this.mOnItemClickListener=mOnItemClickListener;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_bg;
		ImageView iv_choosed;
		LinearLayout ll_top;
		TextView top;
		View view;
		
		public ViewHolder(View itemView) {
			super(itemView);
			iv_bg=(ImageView) itemView.findViewById(R.id.iv_bg);
			iv_choosed=(ImageView) itemView.findViewById(R.id.iv_choosed);
			ll_top=(LinearLayout) itemView.findViewById(R.id.ll_top);
			top=(TextView) itemView.findViewById(R.id.top);
			view=itemView.findViewById(R.id.view);
		}
	}

}
