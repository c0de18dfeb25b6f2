/*
 * Supplies rows for a list of account features. Each row is inflated once and then reused through
 * a holder kept in the view's tag, so later binds skip the id lookups. Each row shows the bean's
 * icon and name, and the alert icon appears only for the entry whose name is the bind-phone label.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

import java.util.List;

public class FeatureAdapter extends BaseAdapter {

	private List<FeatureBean> datas;
	private Context context;

	public FeatureAdapter(Context context, List<FeatureBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(BaseUtils.get_R_Layout(
					context, "gfan_user_feature_item"), parent, false);
			holder = new ViewHolder();
			holder.featureIcon = (ImageView) convertView.findViewById(BaseUtils
					.get_R_id(context, "feature_icon"));
			holder.featureMore = (ImageView) convertView
					.findViewById(BaseUtils.get_R_id(context,
							"feature_more"));
			holder.featureName = (TextView) convertView
					.findViewById(BaseUtils.get_R_id(context,
							"feature_name"));
			holder.featureAlert = (ImageView) convertView.findViewById(BaseUtils
					.get_R_id(context, "feature_alert_icon"));
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was attached when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		FeatureBean bean = datas.get(position);
		holder.featureIcon.setImageResource(bean.getFeatureIcon());
		holder.featureName.setText(bean.getFeatureName());
		// Visibility is set in both directions because a recycled row may have shown the alert for
		// a different item.
		holder.featureAlert.setVisibility(("绑定手机号".equals(bean.getFeatureName())) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		ImageView featureIcon;
		TextView featureName;
		ImageView featureMore;
		ImageView featureAlert;
	}
}
