/*
 * Lists the user's notices in a RecyclerView and marks one as read after its detail screen
 * returns. requestDate fetches page 1 of notice_list with the stored token, turns the reply into
 * NotificationBean objects and installs a new adapter. Each view holder remembers the id, read
 * flag and position of its row. A click stores that position in tempPositon and opens
 * NotificationDetailActivity for a result, and onActivityResult uses tempPositon to set that row's
 * flag to "1" and redraw it.
 */
package com.galnovio.sdk.floatview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galnovio.sdk.kit.SpaceItemDecoration;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import java.util.List;

public class NotificationActivity extends BaseActivity{
	
	private RecyclerView mNotifications;
	private TextView mTip;
	/**
	 * Set on each click and read back in onActivityResult; a later click overwrites it.
	 */
	private int tempPositon;
	public static final String MSG_IS_READ = "msg_is_read";
	public static final int CLICK_MSG = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_notification_activity"));;
		mNotifications = (RecyclerView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rv_notification_list"));
		mNotifications.setLayoutManager(new LinearLayoutManager(this));
		mTip = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_no_data"));
		mNotifications.addItemDecoration(new SpaceItemDecoration(getResources().
				getDimensionPixelOffset(BaseUtils.get_R_Dimen(getApplicationContext(), "gfan_notification_distance"))));
		requestDate();
	}
	
	private void requestDate(){
		final String token = KVUtil.getCurrentUserToken(this);
		new UCNetRequest().action("notice_list")
						  .paramKVs("token",token, "page_no", 1)
						  .listener(new NetControl.Listener(){
							  @Override
							  public void onComplete(NetRequest req, NetResponse resp) throws Exception{
									switch (resp.statusCode) {
									case 200:
										String respString = resp.respJSON.getString("response");
										Log.e("sdkdebug", "notifications data========" + respString);
										// An empty or missing response string shows the no-notices
										// tip instead of a list.
										if(TextUtils.isEmpty(respString)){
											mTip.setVisibility(View.VISIBLE);
											mTip.setText("暂无通知");
											break;
										}
										mTip.setVisibility(View.GONE);
										String msg = resp.respJSON.optJSONObject("response").opt("msg").toString();
										// The msg value may be a single object or an array, and
										// wrapping a single object lets parseArray handle both.
										// Example: {"id":"3"} becomes [{"id":"3"}], a list of one
										// bean, while a value already starting with [ passes
										// through unchanged.
										if(!msg.startsWith("["))
											msg = "[" + msg + "]";
										List<NotificationBean> msgs = JSON.parseArray(msg, NotificationBean.class);
										// A new adapter is built for each reply and replaces any
										// earlier list.
										NotificationsAdapter adapter = new NotificationsAdapter(msgs);
										mNotifications.setAdapter(adapter);
										break;
									default:
										// Any status other than 200 is shown the same way as an
										// empty list.
										mTip.setVisibility(View.VISIBLE);
										mTip.setText("暂无通知");
										break;
									}
							  } })
						  .build().start();
	}
	
	public class NotificationsAdapter extends RecyclerView.Adapter<QuestionViewHolder>{
		
		private List<NotificationBean> msgs;
		
		public List<NotificationBean> getMsgs() {
			return msgs;
		}

		/**
		 * Keeps the list itself, so changes made through getMsgs in onActivityResult reach what is
		 * displayed.
		 */
		public NotificationsAdapter(List<NotificationBean> msgs){
			this.msgs = msgs;
		}
		
		@Override
		public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(BaseUtils.get_R_Layout(getApplicationContext(), 
					"gfan_notifications_item"), null);
			// The item is inflated with no parent, so full-width layout params are set here by
			// hand.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new QuestionViewHolder(view);
		}

		@Override
		public void onBindViewHolder(QuestionViewHolder holder, int position) {
			NotificationBean messageBean = msgs.get(position);
			holder.mNotification.setText(messageBean.getId() + "." + messageBean.getTitle());
			holder.mTime.setText(msgs.get(position).getTime());
			// The holder records what its click needs, since onClick has no access to the list.
			holder.mId = msgs.get(position).getId();
			holder.position = position;
			holder.is_read = messageBean.getIs_read();
			Log.e("sdkdebug", "is_read==" + messageBean.getIs_read() + "  position===" + position);
			// Only the string "1" counts as read and is drawn gray; anything else, including null,
			// is drawn white.
			if("1".equals(messageBean.getIs_read())){
				holder.mNotification.setTextColor(Color.GRAY);
			}else{
				holder.mNotification.setTextColor(Color.WHITE);
			}
		}

		@Override
		public int getItemCount() {
			return msgs.size();
		}
		
	}
	
	public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
				
		protected TextView mNotification;
		protected TextView mTime;
		protected String mId;
		protected String is_read;
		protected int position;
		
		public QuestionViewHolder(View itemView) {
			super(itemView);
			mNotification = (TextView) itemView.findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_notification_title"));
			mTime = (TextView) itemView.findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_notification_time"));
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Stored on the activity so that onActivityResult can find the row; the value is the
			// position from this holder's last bind.
			tempPositon = position;
			Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
			intent.putExtra(NotificationDetailActivity.NOTIFICATION_ID, this.mId);
			intent.putExtra(MSG_IS_READ, is_read);
			// The read flag is passed on so the detail screen can decide whether to return
			// RESULT_CODE.
			startActivityForResult(intent, CLICK_MSG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a detail screen that returns RESULT_CODE causes a change, and it does so only for a
		// notice that arrived unread.
		if (requestCode == CLICK_MSG 
				&& resultCode == NotificationDetailActivity.RESULT_CODE) {
			//将点击的消息标记为已读
			List<NotificationBean> msgs = ((NotificationsAdapter)mNotifications.getAdapter()).getMsgs();
			NotificationBean messageBean = msgs.get(tempPositon);
			// Changing the bean in place and calling notifyItemChanged rebinds just that row,
			// which turns it gray.
			messageBean.setIs_read("1");
			mNotifications.getAdapter().notifyItemChanged(tempPositon);
		}
	}
}
