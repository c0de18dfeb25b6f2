/*
 * Shows the user-center panel as one shared instance. It fetches the current user's profile with
 * the stored token and sorts the user into one of four types by whether a mobile number is set and
 * by the rename flag. It then rebuilds the feature list to match that type. Tapping an entry hides
 * this panel, adds a child panel to the same parent and blocks further taps until the child's back
 * listener shows this panel again. requestData() must run before changeUserName(), because only
 * requestData() fills the token field that the rename request sends.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressViewHUD;
import com.galnovio.sdk.floatview.floatpanel.AnimUtil;
import com.galnovio.sdk.floatview.floatpanel.panel.HeaderView;
import com.galnovio.sdk.floatview.floatpanel.panel.PanelView;
import com.galnovio.sdk.floatview.floatpanel.panel.ViewBackListener;
import com.galnovio.sdk.kit.CustomDialog;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.CircleImageView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UCView extends PanelView {

    private ImageView userEditIV;
    private CircleImageView userIconIV;
    private TextView userNameTV;
    private TextView userMobileTV;
    private EditText userNameET;
    private ListView featureList;
    private List<FeatureBean> datas;
    private FeatureAdapter adapter;

    //1已绑定手机未改名  2已绑定手机已改名  3未绑定手机未改名  4未绑定手机已改名
    private int userType = 0;
    /**
     * These are the values of userType. userType stays 0 until parseUserType succeeds. A rename
     * value other than 0 or 1 keeps the previous type.
     */
    private final int USER_COMPLETE = 1;
    private final int USER_MOBILE = 2;
    private final int USER_COMMON = 3;
    private final int USER_ONEKEY = 4;

    /**
     * Held statically so getUCView() can return the panel without a Context. destory() clears it,
     * so the next getInstance() inflates a new panel.
     */
    private static UCView instance;

    /**
     * Kept so updateView() can remove the bind or unbind entry right after addData() has recreated
     * them. Both fields are replaced on every rebuild.
     */
    private FeatureBean bindMobileBean;
    private FeatureBean unBindMobileBean;

    //列表项点击后打开的子面板
    private PanelView panelView;

    /**
     * The parent this panel sits in when an entry is tapped. Child panels are added to it as
     * siblings of this panel.
     */
    private ViewGroup parentVP;

    /**
     * Returns the shared panel, or null if getInstance() has not run yet or destory() has cleared
     * it.
     */
    public static UCView getUCView() {
        return instance;
    }

    /**
     * Private, so getInstance() is the only way in. It inflates the layout into this view and then
     * wires the widgets, which also creates the empty list.
     */
    private UCView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_personal_center_activity"), this);
        initView();
    }

    /**
     * Creates the panel on the first call with the given context. Later calls ignore their context
     * and return the same panel.
     */
    public static UCView getInstance(Context context) {
        if (instance == null)
            instance = new UCView(context);
        return instance;
    }

    /**
     * True while the name EditText is shown in place of the name TextView. showChangeNameDialog()
     * does nothing outside edit mode.
     */
    private boolean editMode = false;
    /**
     * Set in requestData() and reused by changeUserName().
     */
    private String token;
    /**
     * Kept in fields so the dialog's listener can still reach them after showChangeNameDialog()
     * returns.
     */
    private CustomDialog dialog;
    private String editName;

    /**
     * Fetches the profile only once: while isRequestDataSuccess is true, further calls return at
     * once. Callers that need fresh data clear the flag first, as the child back listener and
     * changeUserName() do. A 200 reply sets the flag and passes the "response" object to
     * parseUserType(). Any other status leaves the flag false, so the next call retries, and shows
     * the status code in a toast.
     */
    public void requestData() {
         if (isRequestDataSuccess){
            return;
        }
        token = KVUtil.getCurrentUserToken(getContext());
        ProgressViewHUD.getInstance(getContext()).show();
        new UCNetRequest().action("get_user_info")
                .paramKVs("token", token)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        ProgressViewHUD.getInstance(getContext()).cancel();
                        switch (resp.statusCode) {
                            case 200:
                                isRequestDataSuccess = true;
                                parseUserType(resp.respJSON.getJSONObject("response"));
                                break;
                            default:
                                isRequestDataSuccess = false;
                                Toast.makeText(getContext(), "错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * Set true only by the reply handler in requestData(). It is cleared before every forced
     * reload.
     */
    private boolean isRequestDataSuccess=false;


    /**
     * Looks up each widget by resource name through BaseUtils. It must run after the layout is
     * inflated, since the lookups search this view's children.
     */
    private void initView() {
        HeaderView headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
        headerView.getTitleTV().setText("个人中心");

        userIconIV = (CircleImageView) findViewById(BaseUtils.get_R_id(getContext(), "user_icon"));

            userNameTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "user_name"));
            userNameET = (EditText) findViewById(BaseUtils.get_R_id(getContext(), "user_name_edit"));
            // Pressing Done on the keyboard asks to confirm the new name. Returning false leaves
            // the editor's own Done handling in place.
            userNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        showChangeNameDialog();
                    }
                    return false;
                }
            });
            // This panel handles keys on the field. In onKey(), releasing the back key reports to
            // the back listener.
            userNameET.setOnKeyListener(this);

            userEditIV = (ImageView) findViewById(BaseUtils.get_R_id(getContext(), "user_edit"));

            LinearLayout layout=(LinearLayout)findViewById(BaseUtils.get_R_id(getContext(), "personal_Layout"));
            // Any touch event on this layout, including each move, calls showChangeNameDialog(),
            // which acts only in edit mode. Returning false lets the layout's own touch handling
            // run as well.
            layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    showChangeNameDialog();
                    return false;
                }
            });
            // The pencil icon switches the name into edit mode.
            userEditIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeEditMode(true);
                }
            });
            userMobileTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "user_mobile"));
            featureList = (ListView) findViewById(BaseUtils.get_R_id(getContext(), "user_listView"));
            featureList.setFocusable(false);


        // Runs after featureList has been found, because initData() attaches the adapter to it.
        initData();
    }


    /**
     * Acts only in edit mode. It trims the typed name and marks the field with an error if nothing
     * is left. Otherwise it builds a confirm dialog: the positive button sends the rename, and
     * negative or cancel returns to display mode. For input "  Tom " the dialog asks about "Tom".
     */
    private void showChangeNameDialog() {
        if (editMode) {
            editName = userNameET.getText().toString().trim();
            if (StringUtils.isEmpty(editName)) {
                Util.setErrorMessage(userNameET, "用户名不能为空");
            } else {
                dialog = new CustomDialog(getContext(), false);
                dialog.setTitle("温馨提示");
                dialog.setMessage("确定修改用户名：" + editName);
                dialog.setOnClickListener(new CustomDialog.CustomClickListener() {
                    @Override
                    public void positiveClick() {
                        // The dialog stays open here; changeUserName() dismisses it only on a 200
                        // reply.
                        changeUserName(editName, dialog);
                    }

                    @Override
                    public void negativeClick() {
                        dialog.getDialog().dismiss();
                        changeEditMode(false);
                    }

                    @Override
                    public void cancelClick() {
                        changeEditMode(false);

                    }
                });
            }
        }
    }

    /**
     * Switches between showing the name as text and editing it. Leaving edit mode clears focus and
     * shows the pencil again. Entering copies the current name into the field, focuses it and
     * toggles the soft keyboard.
     */
    private void changeEditMode(boolean isEditMode) {
        editMode = isEditMode;
        if (!editMode) {
            userNameET.clearFocus();
            userNameET.setVisibility(GONE);
            userNameTV.setVisibility(VISIBLE);
            userEditIV.setVisibility(VISIBLE);
        } else {

            userNameTV.setVisibility(GONE);
            String userName=userNameTV.getText().toString();
            userNameET.setText(userName);
            // Puts the cursor after the last character, e.g. at index 5 for a five-letter name.
            userNameET.setSelection(userName.length());
            userNameET.setVisibility(VISIBLE);
            userNameET.setFocusable(true);
            userNameET.setFocusableInTouchMode(true);
            userNameET.requestFocus();
            userEditIV.setVisibility(GONE);

            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state, so it shows the keyboard only if
            // it was hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * False from the moment a child panel opens until its back listener or onBackKeyPressed()
     * brings this panel back. This stops a second tap during the animation from stacking another
     * child.
     */
    private boolean itemClickable = true;

    /**
     * The adapter is given datas. updateView() later edits that same list in place and calls
     * notifyDataSetChanged().
     */
    private void initData() {
        datas = new LinkedList<>();
        adapter = new FeatureAdapter(getContext(), datas);
        featureList.setAdapter(adapter);
        featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                //正在打开某个子控件，并且没有返回前，不能进行点击,至少要等动画结束
                if (!itemClickable)
                    return;

                FeatureBean bean = datas.get(position);
                // For a USER_ONEKEY user every entry opens ModifyView, whatever its case id.
                if (userType == USER_ONEKEY) {

                    panelView = new ModifyView(getContext());
                } else
                    switch (bean.getCaseID()) {
                        // A case id not listed here leaves panelView as it was after the previous
                        // tap.
                        case Constant.CASE_CHANGE_PSD:
                            panelView = new ChangePsdView(getContext());
                            break;
                        case Constant.CASE_BIND_MOBILE:
                            panelView = new BindMobileView(getContext());
                            break;
                        case Constant.CASE_UNBIND_MOBILE:
                            panelView = new UnBindMobileView(getContext());
                            break;
                        case Constant.CASE_PERSONAL_TICKETS:
                            // Each web entry loads a fixed page, and loadPage() appends the user's
                            // token and app key to it.
                            UcWebView h5TicketView = new UcWebView(getContext());
                            h5TicketView.loadPage("https://api.paycenter.example/sdk/pay/h5/my_ticket");
                            h5TicketView.setTitle("我的机锋券");
                            panelView = h5TicketView;
                            break;
                        case Constant.CASE_CONSUME_RECORD:
                            UcWebView h5RecordView = new UcWebView(getContext());
                            h5RecordView.loadPage("https://api.paycenter.example/sdk/pay/h5/consume_log");
                            h5RecordView.setTitle("消费记录");
                            panelView = h5RecordView;
                            break;
                        case Constant.CASE_CARD_BOX:
                            UcWebView h5CardView = new UcWebView(getContext());
                            h5CardView.loadPage("https://api.paycenter.example/sdk/pay/h5/gift_box");
                            h5CardView.setTitle("存卡箱");
                            panelView = h5CardView;
                            break;
                    }

                // Read at tap time. If this panel has no parent, or the child already has one,
                // nothing opens and taps stay enabled.
                parentVP = (ViewGroup) getParent();
                if (panelView != null && panelView.getParent() == null && parentVP != null) {
                    // On return, the child reports whether it changed profile data. If it did, the
                    // fetch flag is cleared so requestData() really reloads. Then taps are enabled
                    // again and this panel slides back in.
                    panelView.setViewBackListener(new ViewBackListener() {
                        @Override
                        public void onClick(View view, boolean modifySuccess) {
                            if (modifySuccess){
                                //确保修改完信息后，刷新界面能获取最新的信息
                                isRequestDataSuccess = false;
                                requestData();
                            }
                            itemClickable = true;
                            show();
                        }
                    });
                    // Hiding first makes canGoBack false while the child is up, and
                    // onBackKeyPressed() checks that flag.
                    hide();
                    panelView.show();
                    parentVP.addView(panelView);
                    itemClickable = false;
                }

            }
        });

    }

    /**
     * canGoBack is true exactly while this panel is the one on screen.
     */
    @Override
    public void show() {
        //在show方法中修改canGoBack属性
        canGoBack = true;
        setAnimation(AnimUtil.leftToRightAnim1());
        setVisibility(VISIBLE);
    }


    @Override
    public void hide() {
        //在hide方法中修改canGoBack属性
        canGoBack = false;
        setAnimation(AnimUtil.rightToLeftAnim0());
        setVisibility(GONE);
    }

    /**
     * Prepares the panel for reuse without animation: it enables taps and back handling and makes
     * the panel visible. Loaded data is left as it is.
     */
    public void init() {
        itemClickable = true;
        canGoBack = true;
        setVisibility(VISIBLE);
    }

    /**
     * Appends the six entries in a fixed order. updateView() clears the list before calling this,
     * so entries are never duplicated.
     */
    private void addData() {
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_change_psd"), Constant.CASE_CHANGE_PSD, "修改密码"));
        bindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_bind_mobile"), Constant.CASE_BIND_MOBILE, "绑定手机号");
        datas.add(bindMobileBean);
        unBindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_unbind_mobile"), Constant.CASE_UNBIND_MOBILE, "解绑手机号");
        datas.add(unBindMobileBean);
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_personal_tickets"), Constant.CASE_PERSONAL_TICKETS, "我的机锋券"));
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_consume_record"), Constant.CASE_CONSUME_RECORD, "消费记录"));
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getContext(), "gfan_card_box"), Constant.CASE_CARD_BOX, "存卡箱"));
    }

    /**
     * Requires username, mobile and rename; user_avatar is optional. If a required key is missing,
     * a JSONException is only printed and the view keeps its previous contents. For example,
     * rename 1 with an empty mobile gives USER_ONEKEY, and rename 0 with a number gives
     * USER_COMPLETE.
     */
    public void parseUserType(JSONObject json) {
        Log.d("whl", json.toString());
        try {
            String userAvatar = json.optString("user_avatar");
            String userName = json.getString("username");
            String mobile = json.getString("mobile");
            int rename = json.getInt("rename");
            userNameTV.setText(userName);
            // With no number, the mobile line becomes a reminder in smaller text asking the user
            // to bind one.
            if (StringUtils.isEmpty(mobile)) {
                userMobileTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                userMobileTV.setText("温馨提示：手机号是找回密码的唯一途径，请尽快绑定。");
                userMobileTV.setVisibility(View.VISIBLE);
            } else {
                userMobileTV.setVisibility(VISIBLE);
                userMobileTV.setText("手机号：" + mobile);
            }
            // Without an avatar URL, the icon keeps whatever the layout or an earlier load put
            // there.
            if (!StringUtils.isEmpty(userAvatar)) {
                Picasso.with(getContext()).load(userAvatar).placeholder(BaseUtils.get_R_Drawable(getContext(), "gfan_user_icon")).error(BaseUtils.get_R_Drawable(getContext(), "gfan_user_icon")).into(userIconIV);
            }
            if (rename == 0 && StringUtils.isEmpty(mobile)) {
                userType = USER_COMMON;
            } else if (rename == 0 && !StringUtils.isEmpty(mobile)) {
                userType = USER_COMPLETE;
            } else if (rename == 1 && !StringUtils.isEmpty(mobile)) {
                userType = USER_MOBILE;
            } else if (rename == 1 && StringUtils.isEmpty(mobile)) {
                userType = USER_ONEKEY;
            }
            updateView(userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all six entries, then removes those that do not fit the type. A bound number hides
     * binding, an unbound number hides unbinding, and USER_MOBILE hides both. The pencil is
     * visible only for USER_MOBILE. For example, USER_COMMON leaves five entries. Type 0 matches
     * no case and keeps all six.
     */
    public void updateView(int userType) {
        Log.d("whl", "------------" + userType);
        datas.clear();
        addData();
        switch (userType) {
            case USER_COMPLETE:
                userEditIV.setVisibility(View.INVISIBLE);
                datas.remove(bindMobileBean);
                break;
            case USER_MOBILE:
                userEditIV.setVisibility(View.VISIBLE);
                datas.remove(bindMobileBean);
                datas.remove(unBindMobileBean);
                break;
            case USER_COMMON:
                userEditIV.setVisibility(View.INVISIBLE);
                datas.remove(unBindMobileBean);
                break;
            case USER_ONEKEY:
                // This type shows a fixed display name instead of the username from the server.
                userNameTV.setText("机锋网友");
                userEditIV.setVisibility(View.INVISIBLE);
                datas.remove(unBindMobileBean);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the new name along with the token saved by requestData(). On 200 it closes the dialog,
     * leaves edit mode, forces a profile reload and stores the new name locally. On any other
     * status the dialog and edit mode stay as they are, and a toast shows the code.
     */
    public void changeUserName(final String userName, final CustomDialog dialog) {
        KVUtil.getCurrentUserPsd(getContext());
        ProgressViewHUD.getInstance(getContext()).show();
        new UCNetRequest().action("change_user_info")
                .paramKVs("token", token, "username", userName)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        ProgressViewHUD.getInstance(getContext()).cancel();
                        switch (resp.statusCode) {
                            case 200:
                                dialog.getDialog().dismiss();
                                changeEditMode(false);
                                isRequestDataSuccess = false;
                                requestData();
                                KVUtil.setCurrentUserName(getContext(),userName);
                                break;
                            default:
                                Toast.makeText(getContext(), "更改名称失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * Clears the shared instance so the next getInstance() builds a fresh panel. It also cancels
     * any progress overlay still showing.
     */
    @Override
    public void destory() {
        instance = null;
        ProgressViewHUD.getInstance(getContext()).cancel();
    }

    /**
     * Acts only when a child panel exists, the child has handled the key itself, and this panel is
     * hidden. In that case it brings this panel back, enables taps and returns true to consume the
     * key. Otherwise it returns false and leaves the key to the caller.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (panelView != null && panelView.onBackKeyPressed() && !canGoBack) {
            show();
            itemClickable = true;
            return true;
        }
        return false;
    }

    /**
     * Registered on the name field. Releasing the back key reports to the back listener with
     * false, meaning nothing changed. It always returns false, so the key keeps its normal
     * handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewBackListener != null) {
                viewBackListener.onClick(v,false);
            }
        }
        return false;
    }
}
