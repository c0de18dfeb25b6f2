/*
 * Binds the PayMethod list to icon views inflated from a layout looked up by name. Taps on an
 * item's view are reported, with its ViewHolder, to a single ItemOnClickListener.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovio.sdk.util.BaseUtils;

import java.util.List;

public class PayMethodRecyclerAdapter extends RecyclerView.Adapter<PayMethodRecyclerAdapter.ViewHolder> {
	private LayoutInflater inflater;
	private List<PayMethodRecyclerView.PayMethod> payMethodList;
	private Context context;
	private ItemOnClickListener itemOnClickListener;
	
	public PayMethodRecyclerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public PayMethodRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(
				inflater.inflate(
						BaseUtils.get_R_Layout(context, "gfan_charge_pay_method_item"), 
						parent,
						false));
	}
	
	@Override
	public void onBindViewHolder(PayMethodRecyclerAdapter.ViewHolder holder, int position) {
		holder.iconImg.setImageResource(payMethodList.get(position).getIconRes(context));
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as zero items, so the adapter can be attached before
		// setPayMethodList.
		return payMethodList != null ? payMethodList.size() : 0;
	}
	
	public void setPayMethodList(List<PayMethodRecyclerView.PayMethod> payMethodList) {
		// Keeps the caller's list reference, so items the owner adds later show after
		// notifyDataSetChanged without calling this again.
		this.payMethodList = payMethodList;
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		private ImageView iconImg;
		
		public ViewHolder(View itemView) {
			super(itemView);
			iconImg = (ImageView) itemView.findViewById(BaseUtils.get_R_id(context, "iconImg"));

			// The listener is read at tap time, so one set after holders exist still gets clicks.
			// When none is set, taps are ignored.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemOnClickListener != null) {
						itemOnClickListener.OnItemCLick(ViewHolder.this);
					}
				}
			});
		}
	}
	
	interface ItemOnClickListener {
		void OnItemCLick(ViewHolder viewHolder);
	}
	
	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}
}
