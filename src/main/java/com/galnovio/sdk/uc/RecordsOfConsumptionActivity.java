/*
 * Shows the current user's consumption records in a vertical list. onCreate sets up the
 * RecyclerView and at once calls requestDate, which sends the stored user token to the
 * getAppConsumeDetail action. On a 200 response, the response.detail value is made into a JSON
 * array and parsed with fastjson into RecordsConsumptionBean objects. A new
 * RecordConsumptionAdapter then binds these row by row into an inflated item layout. Any other
 * status, or an empty response, only shows a no-records toast and leaves the list without an
 * adapter.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import java.util.List;

public class RecordsOfConsumptionActivity extends BaseActivity {
    /**
     * This list gets an adapter only when requestDate's listener receives a usable response; until
     * then it has a layout manager and no adapter.
     */
    private RecyclerView mRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_records_of_consumption_activity"));
        mRecords = (RecyclerView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rv_records_consumption"));
        // A LinearLayoutManager with default settings gives a vertical, single-column list.
        mRecords.setLayoutManager(new LinearLayoutManager(this));
        requestDate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed has started finishing the activity, so the slide
        // animation applies to leaving this screen.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * The adapter keeps a reference to the list it is given and never changes it; the row count
     * and row content come straight from it.
     */
    public class RecordConsumptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<RecordsConsumptionBean> recordList;

        public RecordConsumptionAdapter(List<RecordsConsumptionBean> beanArrayList) {
            recordList = beanArrayList;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself; parent is
            // still passed so the item's layout params are applied.
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(BaseUtils.get_R_Layout(
                            RecordsOfConsumptionActivity.this.getApplicationContext(), "gfan_records_consumption_item"),
                            parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerViewHolder mHolder = null;
            // onCreateViewHolder creates only RecyclerViewHolder instances, so every holder that
            // arrives here passes this check.
            if (holder instanceof RecyclerViewHolder) {
                mHolder = (RecyclerViewHolder) holder;
            }
            RecordsConsumptionBean record = recordList.get(position);
            mHolder.mName.setText(record.getProduct_name());
            mHolder.mTime.setText(record.getTime());
            // mCount shows the bean's money value as text, and mContent shows its content field.
            mHolder.mCount.setText(record.getMoney());
            mHolder.mContent.setText(record.getContent());
        }

        @Override
        public int getItemCount() {
            return recordList.size();
        }

        /**
         * The holder looks up its four TextViews once per inflated row, so binding only has to set
         * text.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            protected TextView mName;
            protected TextView mTime;
            protected TextView mCount;
            protected TextView mContent;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                mName = (TextView) itemView.findViewById(BaseUtils.get_R_id(
                        RecordsOfConsumptionActivity.this.getApplicationContext(), "tv_records_game_name"));
                mTime = (TextView) itemView.findViewById(BaseUtils.get_R_id(
                        RecordsOfConsumptionActivity.this.getApplicationContext(), "tv_records_time"));
                mCount = (TextView) itemView.findViewById(BaseUtils.get_R_id(
                        RecordsOfConsumptionActivity.this.getApplicationContext(), "tv_records_count"));
                mContent = (TextView) itemView.findViewById(BaseUtils.get_R_id(
                        RecordsOfConsumptionActivity.this.getApplicationContext(), "tv_records_content"));
            }
        }
    }

    private void requestDate() {
        // The request sends whatever token KVUtil has stored for the current user.
        String token = KVUtil.getCurrentUserToken(this);
        new UCNetRequest()
                .action("getAppConsumeDetail")
                .paramKVs("token", token)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        Log.e("RecordsConsumption", "resp.statusCode----------" + resp.statusCode);
                        switch (resp.statusCode) {
                            case 200:
                                // An empty response string counts as no records, and the list
                                // keeps no adapter.
                                String respString = resp.respJSON.getString("response");
                                if (TextUtils.isEmpty(respString)) {
                                    Toast.makeText(RecordsOfConsumptionActivity.this, "暂无消费记录",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // a single record may come as an object instead of an array
                                String detail = resp.respJSON.optJSONObject("response")
                                        .opt("detail")
                                        .toString();
                                // Example: a detail of {"product_name":"x"} becomes
                                // [{"product_name":"x"}], so parseArray returns a one-element
                                // list; a detail that already starts with [ is parsed unchanged.
                                if (!detail.startsWith("[")) {
                                    detail = "[" + detail + "]";
                                }
                                List<RecordsConsumptionBean> beanArrayList = JSON.parseArray(detail,
                                        RecordsConsumptionBean.class);
                                // Each successful response builds a new adapter that replaces any
                                // earlier one.
                                RecordConsumptionAdapter adapter =
                                        new RecordConsumptionAdapter(beanArrayList);
                                mRecords.setAdapter(adapter);
                                break;
                            // Any non-200 status is shown the same way as an empty result.
                            default:
                                Toast.makeText(RecordsOfConsumptionActivity.this,
                                        "暂无消费记录", Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }

                }).build().start();
    }
}
