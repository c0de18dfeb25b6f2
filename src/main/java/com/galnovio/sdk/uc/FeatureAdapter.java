/*
 * Supplies rows for a list of FeatureBean items, each showing an icon and a name. getView inflates
 * the row layout, looked up by name, only when no recycled row is passed in. It caches the row's
 * child views in a ViewHolder kept as the view's tag, then rebinds the icon and text on every
 * call.
 */
package com.galnovio.sdk.uc;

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

    /**
     * The list is stored by reference, not copied, so getCount and getView see any later changes
     * the caller makes to it.
     */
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
        // The position doubles as the item id, so an id follows the slot rather than the item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row correct layout params while
            // leaving the attaching to the list view.
            convertView = LayoutInflater.from(context).inflate(
                    BaseUtils.get_R_Layout(context, "gfan_user_feature_item"), parent, false);
            holder = new ViewHolder();
            holder.featureIcon = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context, 
                    "feature_icon"));
            holder.featureMore = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context, 
                    "feature_more"));
            holder.featureName = (TextView) convertView.findViewById(BaseUtils.get_R_id(context, 
                    "feature_name"));
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder from its tag, which avoids repeating the
            // findViewById lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        FeatureBean feature = datas.get(position);
        // Both values are set on every call, so a recycled row never keeps the previous item's
        // icon or name.
        holder.featureIcon.setImageResource(feature.getFeatureIcon());
        holder.featureName.setText(feature.getFeatureName());
        return convertView;
    }
    
    private class ViewHolder {
        ImageView featureIcon;
        ImageView featureMore;
        TextView featureName;
    }
}
