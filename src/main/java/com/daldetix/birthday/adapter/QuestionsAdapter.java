/*
 * Shows four fixed question and answer string resources in a RecyclerView. Tapping a row expands
 * or collapses its answer. The two arrays are parallel: entry i of questions pairs with entry i of
 * answers. getItemCount uses only the length of questions.
 */
package com.daldetix.birthday.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetix.birthday.R;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.ViewHolder>{
	
	/**
	 * Rows follow the array order, so row 1 shows q_3 with a_3. Both arrays must keep the same
	 * length and the same order, or binding reads the wrong answer or goes out of bounds.
	 */
	private int[] questions={R.string.q_1,R.string.q_3,R.string.q_2,R.string.q_4};
	private int[] answers={R.string.a_1,R.string.a_3,R.string.a_2,R.string.a_4};
	
	private Context context;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context is captured here for onBindViewHolder to use. This works because
		// RecyclerView creates a holder before it binds it.
		context=parent.getContext();
		// With a null root, the layout_ attributes on the item XML's root are not resolved against
		// the RecyclerView.
		View view=LayoutInflater.from(context).inflate(R.layout.item_questions, null,false);
		ViewHolder viewHolder=new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.item_q.setText(context.getResources().getString(questions[position]));
		holder.item_answer.setText(context.getResources().getString(answers[position]));
		
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The answer's visibility doubles as the open/closed state. Opening swaps the
				// arrow to shangjiantou and hides item_view; closing restores xiajiantou and
				// item_view.
				if(holder.item_answer.getVisibility() == View.GONE){
					holder.item_answer.setVisibility(View.VISIBLE);
					holder.item_arrow.setImageResource(R.drawable.shangjiantou);
					holder.item_view.setVisibility(View.INVISIBLE);
				}else{
					holder.item_answer.setVisibility(View.GONE);
					holder.item_arrow.setImageResource(R.drawable.xiajiantou);
					holder.item_view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return questions.length;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView item_q;
		TextView item_answer;
		ImageView item_arrow;
		View item_view;
		LinearLayout ll_item;
		
		public ViewHolder(View itemView) {
			super(itemView);
			item_q=(TextView) itemView.findViewById(R.id.item_q);
			item_answer=(TextView) itemView.findViewById(R.id.item_answer);
			item_arrow=(ImageView) itemView.findViewById(R.id.item_arrow);
			item_view=itemView.findViewById(R.id.item_view);
			ll_item=(LinearLayout) itemView.findViewById(R.id.ll_item);
		}
		
	}

}
