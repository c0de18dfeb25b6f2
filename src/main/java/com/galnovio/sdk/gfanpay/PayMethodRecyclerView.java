/*
 * Shows a horizontal row of the payment methods the server reports as enabled, and passes the one
 * the user taps to a listener. Both constructors end in init, which wires an adapter and then
 * fires a signed getRechargeChannels request. The response callback fills payMethodList with the
 * PayMethod constants whose server index appears in the reply. A tap reaches OnItemCLick, which
 * looks up the method by position and hands it to the PayMethodSelectedListener given to
 * setListener.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.pay.PayNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.SecretUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMethodRecyclerView extends RecyclerView implements PayMethodRecyclerAdapter.ItemOnClickListener
{
    private PayMethodRecyclerAdapter adapter;

    private PayMethodSelectedListener listener;
    /**
     * Starts empty and only grows in the response callback. Its order follows the server's channel
     * array, and OnItemCLick indexes it by adapter position, so the two must stay in step.
     */
    private List<PayMethod>           payMethodList;

    public PayMethodRecyclerView(Context context)
    {
        // Delegates so that every instance runs init and therefore sends exactly one channel
        // request.
        this(context, null);
    }

    public PayMethodRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * The adapter gets the list and the click listener before setAdapter. reqPayMethod runs last,
     * so the callback's notifyDataSetChanged always finds an attached adapter.
     */
    public void init()
    {
        setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new PayMethodRecyclerAdapter(getContext());
        payMethodList = new ArrayList<PayMethod>();
        adapter.setPayMethodList(payMethodList);
        adapter.setItemOnClickListener(this);
        setAdapter(adapter);
        reqPayMethod();
    }

    private void reqPayMethod()
    {
        // cno is sent as a plain parameter and is also part of the signed string, so both uses
        // must change together.
        String action = "getRechargeChannels", cno = "06";
        String key = "YOUR_PAY_SIGN_KEY";

        // The payload JSON carries the action and a version of "50000". It is encrypted with the
        // same key that is later appended to the signed text.
        JSONObject param = NetRequest.buildJSONParam("action", action, "version", "50000");
        String data = param.toString();
        data = SecretUtil.encrypt_base64(data, key);
        // request signature: md5 over the query string followed by the key
        String originalStr = "action=" + action + "&data=" + data + "&cno=" + cno + key;
        // With encrypted data D, the hashed text is "action=getRechargeChannels&data=D&cno=06"
        // followed directly by the key, with no separator. The 16-byte MD5 digest becomes a
        // 32-character lowercase hex string.
        String signStr = new String(Hex.encodeHex(DigestUtils.md5(originalStr)));

        // The HUD shown here is cancelled first thing in onComplete, before any status check, so
        // it closes on success and on both failure toasts.
        ProgressHUD.getInstance(getContext()).show();
        new PayNetRequest().action("servlet/businessProcess.do")
                           .paramKVs("action", action, "data", data, "cno", cno, "sign", signStr)
                           .listener(new NetControl.Listener()
                               {
                                   @Override
                                   public void onComplete(NetRequest req, NetResponse resp) throws Exception
                                   {
                                       Log.w("lzzz", resp.respJSON.toString());
                                       ProgressHUD.getInstance(getContext()).cancel();
                                       if (resp.statusCode == 200)
                                       {
                                           // optInt yields 0 when resultCode is missing, which
                                           // leads to the failure toast; only 1 counts as success.
                                           int resultCode = resp.respJSON.optInt("resultCode");
                                           if (resultCode == 1)
                                           {
                                               JSONArray serverIndexArray = resp.respJSON.optJSONArray("channels");
                                               // Each server index is compared with every
                                               // PayMethod. Unknown indexes are skipped, and a
                                               // repeated index adds the same method again. For
                                               // channels [8, 1, 5] the list becomes [WeChatNow,
                                               // Alipay].
                                               for (int i = 0; i < serverIndexArray.length(); i++)
                                               {
                                                   for (PayMethod payMethod : PayMethod.values())
                                                   {
                                                       if (serverIndexArray.optInt(i) == payMethod.getServerIndex())
                                                       {
                                                           payMethodList.add(payMethod);
                                                       }
                                                   }
                                               }
                                               // Tells the adapter, which was handed payMethodList
                                               // in init, to redraw after the additions; without it
                                               // the row would stay empty.
                                               adapter.notifyDataSetChanged();
                                           }
                                           else
                                           {
                                               Toast.makeText(getContext(), "获取支付信息失败，请重试！", Toast.LENGTH_LONG).show();
                                           }
                                       }
                                       else
                                       {
                                           Toast.makeText(getContext(), "网络异常，请重试！", Toast.LENGTH_LONG).show();
                                       }
                                   }
                               })
                           .build().start();
    }

    @Override public void OnItemCLick(PayMethodRecyclerAdapter.ViewHolder viewHolder)
    {
        // Maps the tapped holder's position back into payMethodList. setListener must be called
        // before any item can be tapped, because listener is used here without a null check.
        listener.onSelected(payMethodList.get(viewHolder.getPosition()));
    }

    public void setListener(PayMethodSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each constant ties together a drawable resource name, the numeric index that the channel
     * request returns, and a pay mode string.
     */
    public enum PayMethod
    {
        Alipay("gfan_charge_icon1", 1, "alipay"), WeChatNow("gfan_charge_icon2", 8, "wechatNow");

        PayMethod(String iconRes, int serverIndex, String payMode)
        {
            this.iconRes = iconRes;
            this.serverIndex = serverIndex;
            this.payMode = payMode;
        }

        private String  iconRes;
        private Context context;
        private int     serverIndex;
        private String  payMode;

        /**
         * The drawable id is resolved by name at call time through BaseUtils, so each lookup needs
         * a context.
         */
        public int getIconRes(Context context)
        {
            return BaseUtils.get_R_Drawable(context, iconRes);
        }

        public int getServerIndex()
        {
            return serverIndex;
        }

        public String getPayMode() {
            return payMode;
        }
    }

    /**
     * Package-private callback, set through setListener, that receives the chosen PayMethod.
     */
    interface PayMethodSelectedListener
    {
        void onSelected(PayMethod payMethod);
    }
}
