/*
 * Launches the phone card screen for a payment and turns its result into observer notifications:
 * success and failure are reported, while a user break reports nothing.
 */
package com.galnovio.sdk.gfanpay.phoneCard;

import android.app.Activity;
import android.content.Intent;

import com.galnovio.sdk.gfanpay.OrderBean;
import com.galnovio.sdk.gfanpay.PayControl;

import org.json.JSONObject;

public class PhoneCardControl extends PayControl {

    private static final int START_ACTIVITY_REQCODE = 100;

    public PhoneCardControl(Activity context, OrderBean bean) {
        super(context, bean);
    }

    @Override
    public void pay() {
        activity.startActivityForResult(new Intent(activity,
                PhoneCardActivity.class), START_ACTIVITY_REQCODE);
    }

    @Override
    protected void launchApp(JSONObject resp) {

    }

    @Override
    protected void onResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match, this control's request code and the activity's RESULT_CODE, both
        // 100; any other result is ignored.
        if (requestCode == START_ACTIVITY_REQCODE
                && resultCode == PhoneCardActivity.RESULT_CODE) {
            int result = data.getIntExtra("result", PhoneCardActivity.RESULT_SUCCESS);
            switch (result) {
            case PhoneCardActivity.RESULT_SUCCESS:
                notifyObservers(new Result(true, ""));
                break;
            case PhoneCardActivity.RESULT_FAIL:
                notifyObservers(new Result(false, "支付失败"));
                break;
            case PhoneCardActivity.RESULT_USERBREAK:
                break;
            }
        }
    }

}
