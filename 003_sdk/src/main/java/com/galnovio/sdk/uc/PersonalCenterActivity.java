/*
 * Shows the signed-in user's profile (avatar, name, phone) loaded by a "get_user_info" request,
 * above a list of account features whose entries and click targets depend on a user type derived
 * from that response. onCreate builds the views and the full list, then requestData fetches the
 * profile; its callback runs parseUserType, which sets userType and calls updateView to rebuild
 * the list and drop the bind or unbind entry. Editing the name sets editMode and swaps the label
 * for an input; a touch on the layout or the back key while editing builds a confirmation dialog
 * whose positive button sends "change_user_info". Feature screens are opened for a result, and
 * some result codes reload the profile.
 */
package com.galnovio.sdk.uc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.kit.CustomDialog;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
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

public class PersonalCenterActivity extends BaseActivity {
    private CircleImageView userIconIV;
    private TextView userNameTV;
    private EditText userNameET;
    private ImageView userEditIV;
    private TextView userMobileTV;
    private ListView featureList;
    /**
     * The one list instance given to the adapter in initData; updateView only clears and refills
     * it, never replaces it.
     */
    private List<FeatureBean> datas;

    /**
     * Stays 0 until a profile is parsed; 0 matches none of the USER_ codes, so clicks route by
     * case ID until then.
     */
    private int userType = 0;

    private boolean editMode = false;
    /**
     * Read on each requestData and reused by changeUserName, so a rename uses the token from the
     * latest profile load.
     */
    private String token;

    /**
     * onActivityResult ignores any result that does not carry this code.
     */
    private final int REQUEST_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_personal_center_activity"));
        initView();
        // Runs after initView because the response callback writes into the views and into datas,
        // which initView creates.
        requestData();
        setIsShowCancel(true);
    }

    private void requestData() {
        token = KVUtil.getCurrentUserToken(PersonalCenterActivity.this);
        // The HUD is cancelled first in the callback, whatever the status code.
        ProgressHUD.getInstance(PersonalCenterActivity.this).show();
        new UCNetRequest().action("get_user_info").paramKVs("token", token)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp)
                            throws Exception {
                        ProgressHUD.getInstance(PersonalCenterActivity.this).cancel();
                        // Only 200 is parsed; any other status shows its code in a toast and
                        // leaves the screen as it was.
                        switch (resp.statusCode) {
                            case 200:
                                parseUserType(resp.respJSON.getJSONObject("response"));
                                break;
                            default:
                                Toast.makeText(PersonalCenterActivity.this, "错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }
                }).build().start();
    }

    private void initView() {
        // View ids are resolved by name at runtime through BaseUtils rather than from generated R
        // constants.
        userIconIV = (CircleImageView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_icon"));
        userNameTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_name"));
        userNameET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_name_edit"));
        userEditIV = (ImageView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_edit"));
        //在输入框外点击时弹出确认修改的对话框
        LinearLayout layout = (LinearLayout) findViewById(BaseUtils.get_R_id(getApplicationContext(), "personal_Layout"));
        // Returning false leaves the touch unconsumed; showDialog does nothing unless editMode is
        // on.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showDialog();
                return false;
            }
        });

        userEditIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEditMode(true);
            }
        });
        userMobileTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_mobile"));
        featureList = (ListView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "user_listView"));
        //初始化ListView数据
        initData();
    }

    //显示对话框的逻辑
    private void showDialog() {
        // Outside edit mode this is a no-op.
        if (editMode) {
            // Trimmed, so a name of only spaces counts as empty and shows the field error while
            // edit mode stays on.
            final String editName = userNameET.getText().toString().trim();
            if (StringUtils.isEmpty(editName)) {
                Util.setErrorMessage(userNameET, "用户名不能为空");
            } else {
                // The positive button does not dismiss the dialog itself; changeUserName dismisses
                // it only after a 200 response.
                final CustomDialog dialog = new CustomDialog(PersonalCenterActivity.this, false);
                dialog.setTitle("温馨提示");
                dialog.setMessage("确定修改用户名：" + editName);
                dialog.setOnClickListener(new CustomDialog.CustomClickListener() {
                    @Override
                    public void positiveClick() {
                        changeUserName(editName, dialog);
                    }

                    @Override
                    public void negativeClick() {
                        // Negative closes the dialog and leaves edit mode, dropping the typed
                        // text; cancel at 137 only leaves edit mode.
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

    private void changeEditMode(boolean isEditMode) {
        editMode = isEditMode;
        if (!editMode) {
            userNameET.setVisibility(View.GONE);
            userNameTV.setVisibility(View.VISIBLE);
            userEditIV.setVisibility(View.VISIBLE);
        } else {
            userNameTV.setVisibility(View.GONE);
            // Starts the input from the shown name with the cursor at its end, e.g. "abc" gives
            // selection 3.
            String userName = userNameTV.getText().toString();
            userNameET.setText(userName);
            userNameET.setSelection(userName.length());
            userNameET.setVisibility(View.VISIBLE);
            userNameET.setFocusable(true);
            userNameET.setFocusableInTouchMode(true);
            userNameET.requestFocus();

            userEditIV.setVisibility(View.GONE);

            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state, bringing it up for the newly
            // focused input.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void jumpToActivity(Class aClass) {
        // Leaving edit mode first drops any unsaved name before another screen opens.
        if (editMode) {
            changeEditMode(false);
        }
        Intent intent = new Intent(PersonalCenterActivity.this, aClass);
        // Only the card box screen gets an extra, carrying the URL it should load.
        if (aClass == CardsBoxActivity.class) {
            intent.putExtra("intent_url", "http://ka.vendor.example/market/boxling");
        }
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The window stays hidden until onActivityResult sets it visible again.
        PersonalCenterActivity.this.setVisible(false);
    }

    /**
     * 初始化ListView
     */
    private void initData() {
        datas = new LinkedList<FeatureBean>();
        //需要跳转的界面
        addData();

        adapter = new FeatureAdapter(this, datas);
        featureList.setAdapter(adapter);

        featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Class target = null;
                FeatureBean bean = datas.get(position);
                // For USER_ONEKEY every row opens ModfiyActivity, whatever its case ID.
                if (userType == USER_ONEKEY) {
                    target = ModfiyActivity.class;
                } else {
                    switch (bean.getCaseID()) {
                        case Constant.CASE_CHANGE_PSD:
                            target = ChangePsdActivity.class;
                            break;
                        case Constant.CASE_BIND_MOBILE:
                            target = BindPhoneNumActivity.class;
                            break;
                        case Constant.CASE_UNBIND_MOBILE:
                            target = UnBindPhoneActivity.class;
                            break;
                        case Constant.CASE_PERSONAL_TICKETS:
                            target = MyGfanTicket.class;
                            break;
                        case Constant.CASE_CONSUME_RECORD:
                            target = RecordsOfConsumptionActivity.class;
                            break;
                        case Constant.CASE_CARD_BOX:
                            target = CardsBoxActivity.class;
                            break;
                        default:
                            break;
                    }
                }
                // A case ID outside the switch gives no target, so the click does nothing.
                if (target != null) {
                    PersonalCenterActivity.this.jumpToActivity(target);
                }
            }
        });
    }

    /**
     * Kept so updateView can remove these two entries from datas after each rebuild.
     */
    private FeatureBean bindMobileBean;
    private FeatureBean unBindMobileBean;

    /**
     * Appends six entries in a fixed order without clearing; callers clear datas first to avoid
     * duplicates, as updateView does.
     */
    private void addData() {
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_change_psd"), Constant.CASE_CHANGE_PSD, "修改密码"));
        bindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_bind_mobile"), Constant.CASE_BIND_MOBILE, "绑定手机号");
        datas.add(bindMobileBean);
        unBindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_unbind_mobile"), Constant.CASE_UNBIND_MOBILE, "解绑手机号");
        datas.add(unBindMobileBean);
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_personal_tickets"), Constant.CASE_PERSONAL_TICKETS, "我的机锋券"));
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_consume_record"), Constant.CASE_CONSUME_RECORD, "消费记录"));
        datas.add(new FeatureBean(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_card_box"), Constant.CASE_CARD_BOX, "存卡箱"));
    }

    /**
     * Codes chosen by parseUserType from the "rename" flag and whether a mobile number is present.
     */
    private final int USER_COMPLETE = 1;
    private final int USER_MOBILE = 2;
    private final int USER_COMMON = 3;
    private final int USER_ONEKEY = 4;

    private FeatureAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the window hidden in jumpToActivity for every result, before the request code
        // is checked.
        PersonalCenterActivity.this.setVisible(true);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case Constant.RESULT_CODE_CHANGE_PSD:
                    // Saves the new password the password screen returns in its result intent.
                    KVUtil.setCurrentUserPsd(this, data
                            .getStringExtra("current_user_psd"));
                    break;
                case Constant.RESULT_CODE_BIND_PHONE:
                case Constant.RESULT_CODE_UNBIND_PHONE:
                case Constant.RESULT_CODE_MODIFY_INFO:
                    // Bind, unbind and modify change the account, so the profile and list are
                    // reloaded.
                    requestData();
                    break;
                default:
                    break;
            }
        }
    }

    public void parseUserType(JSONObject json) {
        Log.d("whl", json.toString());
        try {
            // optString makes a missing avatar an empty string, which skips the Picasso load; the
            // getString and getInt calls throw if their key is absent, and since all reads come
            // before any view update, that leaves the screen unchanged.
            String userAvatar = json.optString("user_avatar");
            String userName = json.getString("username");
            String mobile = json.getString("mobile");
            int rename = json.getInt("rename");

            userNameTV.setText(userName);
            if (StringUtils.isEmpty(mobile)) {
                userMobileTV.setVisibility(View.INVISIBLE);
            } else {
                userMobileTV.setVisibility(View.VISIBLE);
                userMobileTV.setText("手机号：" + mobile);
            }
            if (!StringUtils.isEmpty(userAvatar)) {
                // The same drawable serves as placeholder while loading and as fallback when the
                // load fails.
                Picasso.with(this).load(userAvatar)
                        .placeholder(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_floatview_icon"))
                        .error(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_floatview_icon"))
                        .into(userIconIV);
            }
            // rename 0 with no mobile gives USER_COMMON, 0 with mobile USER_COMPLETE, 1 with
            // mobile USER_MOBILE, 1 with no mobile USER_ONEKEY; e.g. rename 1 and mobile "" gives
            // USER_ONEKEY, while any other rename value keeps the previous userType.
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

    public void updateView(int userType) {
        Log.d("whl", "------------" + userType);
        // Rebuilds all six entries and then removes per type, so repeated calls never stack
        // removals or duplicates.
        datas.clear();
        addData();
        switch (userType) {
            // Complete users keep five rows (no bind), mobile users four (neither bind nor
            // unbind), common users five (no unbind), one-key users all six; the default case
            // keeps all six and leaves the edit icon as it was.
            case USER_COMPLETE:
                userEditIV.setVisibility(View.INVISIBLE);
                datas.remove(bindMobileBean);
                break;
            case USER_MOBILE:
                // Only the USER_MOBILE type shows the edit icon, so only it can enter edit mode.
                userEditIV.setVisibility(View.VISIBLE);
                datas.remove(bindMobileBean);
                datas.remove(unBindMobileBean);
                break;
            case USER_COMMON:
                userEditIV.setVisibility(View.INVISIBLE);
                datas.remove(unBindMobileBean);
                break;
            case USER_ONEKEY:
                userNameTV.setText("机锋网友");
                userEditIV.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Called after the list is mutated in place so the ListView redraws from the shared list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While editing, back goes to the confirmation path and does not close the screen.
        if (editMode) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void changeUserName(final String userName, final CustomDialog dialog) {
        KVUtil.getCurrentUserPsd(this);
        ProgressHUD.getInstance(this).show();
        // Sends the token from the last profile load with the new name.
        new UCNetRequest().action("change_user_info").
                paramKVs("token", token, "username", userName)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        ProgressHUD.getInstance(PersonalCenterActivity.this).cancel();
                        switch (resp.statusCode) {
                            case 200:
                                // On success the dialog closes, edit mode ends, the profile is
                                // reloaded and the new name is stored locally.
                                dialog.getDialog().dismiss();
                                changeEditMode(false);
                                requestData();
                                KVUtil.setCurrentUserName(PersonalCenterActivity.this, userName);
                                break;
                            default:
                                // On failure the dialog and edit mode stay as they are, so the
                                // user can retry or cancel.
                                Toast.makeText(PersonalCenterActivity.this, "更改名称失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }).build().start();
    }
}
