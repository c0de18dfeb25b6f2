/*
 * Shows a common-questions screen: on create it requests the "user_common_problems" action and, on
 * a 200 reply, parses the "response" object into a UserNomalQuestionBean and fills the title,
 * content and contact text views. Any other status leaves the views as the layout defines them.
 */
package com.galnovio.sdk.floatview;

import android.os.Bundle;
import android.widget.TextView;

import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Util;

public class NomalQuestionActivity extends BaseActivity {

    private TextView mTitle;
    private TextView mQuestions;
    private TextView mCommunication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_nomal_question_activity"));
        mTitle = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_nomalquestion_title"));
        mQuestions = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_questions_content"));
        mCommunication = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_nomalquestion_communication"));
        // The three views must be bound before the request starts, because the callback writes
        // into them.
        requestData();
    }

    private void requestData() {
        new UCNetRequest().action("user_common_problems").listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest request, NetResponse response) throws Exception {
                // Only status 200 is handled; other codes fall through the switch and nothing is
                // shown.
                switch (response.statusCode){
                    case 200:
                        UserNomalQuestionBean nomalQuestionBean = new UserNomalQuestionBean();
                        // getJSONObject throws if "response" is missing, and onComplete lets that
                        // exception escape to its caller before any text is set.
                        nomalQuestionBean.parseJSON(response.respJSON.getJSONObject("response"));
                        mTitle.setText(nomalQuestionBean.getTitle());
                        mQuestions.setText(nomalQuestionBean.getContent());
                        mCommunication.setText("如果没能解决您的问题，请联系客服。"+nomalQuestionBean.getService_info());
                        break;
                }
            }
        }).build().start();
    }
}
