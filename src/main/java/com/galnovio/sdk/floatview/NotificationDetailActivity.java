/*
 * Shows one notice in full and tells NotificationActivity when that notice was unread. The id
 * comes from the NOTIFICATION_ID extra. requestData fetches notice_detail with that id and the
 * stored token and fills title, time and content, and finish reports the result back to the list.
 */
package com.galnovio.sdk.floatview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

public class NotificationDetailActivity extends BaseActivity{
	
	private TextView mTitle;
	private TextView mTime;
	private TextView mContent;
	private String mNotificationId;
	
	public static String NOTIFICATION_ID = "notification_id";
	/**
	 * The result code the list checks in onActivityResult; both activities read this same field.
	 */
	public static int RESULT_CODE = 1; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_notification_detail_activity"));
		mNotificationId = getIntent().getStringExtra(NOTIFICATION_ID);
		mTitle = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_notification_title"));
		mTime = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_notification_time"));
		mContent = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_notification_content"));
		requestData();
	}
	
	private void requestData(){
		final String token = KVUtil.getCurrentUserToken(this);
		new UCNetRequest().action("notice_detail")
						  .paramKVs("token",token,"id",mNotificationId)
						  .listener(new NetControl.Listener(){
							  @Override
							  public void onComplete(NetRequest req, NetResponse resp) throws Exception{
								  Log.e("sdkdebug", "resp.statusCode----------" + resp.statusCode);
								  // A status other than 200, or a missing response object, leaves
								  // the views as laid out.
								  if (resp.statusCode != 200 || resp.respJSON.optJSONObject("response") == null) return;
								  NotificationDetailBean msgDetail = 
										  JSON.parseObject(resp.respJSON.getJSONObject("response").toString(), NotificationDetailBean.class);
								  mTitle.setText(msgDetail.getTitle());
								  mTime.setText(msgDetail.getTime());
								  mContent.setText(msgDetail.getContent());
							  } })
						  .build().start();
	}

	@Override
	public void finish() {
		String isRead = getIntent().getStringExtra(NotificationActivity.MSG_IS_READ);
		// Only a notice that arrived with is_read "0" reports back. A read notice, or a missing
		// extra, closes with no result and the list stays as it is.
		if("0".equals(isRead)){
			//需要将消息显示为已读
			Intent intent = new Intent();
			intent.putExtra(NotificationActivity.MSG_IS_READ, "1");
			// setResult must come before super.finish, because the result is delivered when the
			// activity finishes.
			setResult(RESULT_CODE, intent);
		}
		super.finish();
	}
	
	
}
