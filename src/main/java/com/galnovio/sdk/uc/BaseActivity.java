/*
 * Base screen that, on every resume, adds an overlaid cancel icon at most once, when showCancalBtn
 * is true, and hides the floating button. On pause it hides its window and shows the floating
 * button again. Subclasses must call setIsShowCancel before the first onResume for the flag to
 * take effect. Tapping the icon calls the onIconBackPressed hook and then Util.exitActivity.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Util;

public class BaseActivity extends Activity {
	//是否显示取消按钮
	public boolean showCancalBtn = true;

	@Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
    //设置是否显示取消按钮
    public void setIsShowCancel(boolean show){
    	showCancalBtn = show;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Paired with setVisible(false) in onPause, so the window is visible only while resumed.
    	this.setVisible(true);
		// 取消按钮只加一次，再次onResume时不重复添加
		if (showCancalBtn && findViewById(BaseUtils.get_R_id(getApplicationContext(), "iv_cancel")) == null) {
			// Used only as the parent argument to inflate, so the inflated view gets layout
			// params. Without a parent, getLayoutParams would return null.
			ViewGroup viewGroup = new ViewGroup(this) {

				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
				}
			};
			View view = LayoutInflater.from(this).inflate(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_base_cancel_layout"), viewGroup, false);
			ImageView imageView = (ImageView)view.findViewById(BaseUtils.get_R_id(getApplicationContext(), "iv_cancel"));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The subclass hook runs before the screen is closed.
					BaseActivity.this.onIconBackPressed();
					Util.exitActivity(BaseActivity.this);
				}
			});
			ViewGroup.LayoutParams params = view.getLayoutParams();
			addContentView(view, params);
		}
    	if (FloatButton.getFloatButton() != null) {
    		FloatButton.getFloatButton().hide();
    	}
    }
    @Override
    public void onPause(){
    	super.onPause();
    	this.setVisible(false);
    	if(FloatButton.getFloatButton()!=null){
    		FloatButton.getFloatButton().show();
    	}
    }
    //取消按钮被点击时回调
    public void onIconBackPressed(){
    	
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
		// Runs after the default back handling, so every back press here also goes through
		// Util.exitActivity.
		Util.exitActivity(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
