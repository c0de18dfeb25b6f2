/*
 * Base screen for the SDK's user pages that manages visibility, a cancel overlay and the shared
 * floating view around the activity lifecycle. On each resume it makes itself visible, adds the
 * cancel button once when showCancalBtn is set, and hides FloatView.floatView. On pause it hides
 * itself and shows the floating view again. Back and the cancel button both end in
 * Util.exitActivity.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovio.sdk.floatview.FloatView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Util;

public class BaseActivity extends Activity {


    /**
     * Read only in onResume, so a subclass that calls setIsShowCancel in onCreate still decides
     * whether the overlay appears, because onResume runs after onCreate.
     */
    public boolean showCancalBtn = true;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public void setIsShowCancel(boolean isShowCancel) {
        showCancalBtn = isShowCancel;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        setVisible(true);
        // 取消按钮只加一次，再次onResume时不重复添加
        if (showCancalBtn && findViewById(BaseUtils.get_R_id(getApplicationContext(), "iv_cancel")) == null) {
            // This throwaway ViewGroup only serves as the inflation parent, so the layout root's
            // width and height attributes become LayoutParams. With attachToRoot false nothing is
            // added to it, which is why onLayout can stay empty.
            ViewGroup viewGroup = new ViewGroup(this) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {

                }
            };
            View innerView = LayoutInflater.from(this).inflate(BaseUtils.get_R_Layout(getApplicationContext(),
                    "gfan_base_cancel_layout"), viewGroup, false);

            ImageView cancelIV = (ImageView)innerView.findViewById(BaseUtils.get_R_id(getApplicationContext(), "iv_cancel"));
            cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.exitActivity(BaseActivity.this);
                }
            });
            // These are the params produced through the parent above, so the overlay keeps its
            // layout-declared size when it is laid over the existing content.
            ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
            addContentView(innerView, layoutParams);
        }
        // floatView is a shared static and may be null. It stays hidden while this screen is in
        // front and is shown again in onPause.
        if (FloatView.floatView != null){
            FloatView.floatView.hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
        if (FloatView.floatView != null){
            FloatView.floatView.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the same Util.exitActivity path as the cancel button
        // also runs.
        super.onBackPressed();
        Util.exitActivity(this);
    }
}
