/*
 * Adapts a list of UserBean into rows showing a name and a delete icon, reusing inflated rows
 * through a view holder kept in the row's tag. One click listener from the caller is shared by
 * every delete icon; each icon's tag holds its current row position, so the listener can tell
 * which row was tapped.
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

public class PopListAdapter extends BaseAdapter{
    private Context context;
    private List<UserBean> datas;
    private View.OnClickListener onClickListener;

    public PopListAdapter(Context context, List<UserBean> datas,View.OnClickListener onClickListener){
        this.context = context;
        this.datas = datas;
        this.onClickListener = onClickListener;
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
        // The row id is just its position, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(BaseUtils.get_R_Layout(context,"gfan_history_pop_item_layout"), parent, false);
            holder = new CustomViewHolder();
            holder.userName = (TextView) convertView.findViewById(BaseUtils.get_R_id(context,"pop_itemTV"));
            holder.deleteIV = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context,"pop_deleteIV"));
            // Attached once at inflation; reused rows keep the same shared listener.
            holder.deleteIV.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        } else {
            holder = (CustomViewHolder) convertView.getTag();
        }
        // 复用的视图也要更新为当前位置
        holder.deleteIV.setTag(position);
        holder.userName.setText(datas.get(position).getName());
        return convertView;
    }

    /**
     * Caches the two child views so a reused row skips its findViewById lookups.
     */
    private class CustomViewHolder {
        TextView userName;
        ImageView deleteIV;
    }
}
