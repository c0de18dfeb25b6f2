/*
 * Feeds a list of MenuBean entries into a list of float-panel menu icons, inflating one item
 * layout per row and caching its three ImageViews in a ViewHolder. Each row shows either the
 * normal icon or the checked icon, plus a red badge when the bean asks for one. getView tags the
 * checked-icon view with its row position. upDateItemViewData uses that tag to tell whether a row
 * view still belongs to the position being toggled, and if so updates it in place without a full
 * rebind.
 */
package com.galnovio.sdk.floatview.floatpanel.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnovio.sdk.util.BaseUtils;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * 悬浮窗 扩展信息item
 */

public class MenuAdapter extends BaseAdapter {

    /**
     * The adapter's own list. setDatas copies entries into it rather than keeping the caller's
     * list, so later edits to that list do not reach the adapter.
     */
    private List<MenuBean> datas = new LinkedList<>();
    private Context context;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before adding, so passing the same list twice leaves one copy rather than duplicates,
     * and an empty list empties the menu.
     */
    public void setDatas(List<MenuBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Sets the checked state of the item at currentPosition. If the view is bound to that position
     * (its msgIV1 tag matches), both the bean and the view's icons and badge change at once.
     * Otherwise only the bean changes, and the row picks it up on its next getView. A negative
     * currentPosition with a mismatched tag changes nothing.
     */
    public void upDateItemViewData(View view, boolean checked, int currentPosition) {
        if (view != null) {
            try {
                ImageView redIV = (ImageView) view.findViewById(BaseUtils.get_R_id(context, "iv_red_icon"));
                ImageView msgIV0 = (ImageView) view.findViewById(BaseUtils.get_R_id(context, "iv_msg_icon0"));
                ImageView msgIV1 = (ImageView) view.findViewById(BaseUtils.get_R_id(context, "iv_msg_icon1"));
                // Reads the position that getView stored on this view; the cast unboxes the
                // Integer tag.
                int position = (int) msgIV1.getTag();
                if (position == currentPosition) {
                    MenuBean temp = getDatas().get(position);
                    temp.setChecked(checked);
                    if (temp.isShowRed()) {
                        redIV.setVisibility(View.VISIBLE);
                    } else {
                        redIV.setVisibility(View.GONE);
                    }
                    msgIV0.setVisibility(checked ? View.GONE : View.VISIBLE);
                    msgIV1.setVisibility(checked ? View.VISIBLE : View.GONE);
                } else if (currentPosition >= 0) {
                    getDatas().get(currentPosition).setChecked(checked);
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    public List<MenuBean> getDatas() {
        return datas;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; callers wanting the data go through
        // getDatas().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(BaseUtils.get_R_Layout(context, "gfan_float_menu_itemview"), null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.redIV = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context, "iv_red_icon"));
            holder.msgIV1 = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context, "iv_msg_icon1"));
            holder.msgIV0 = (ImageView) convertView.findViewById(BaseUtils.get_R_id(context, "iv_msg_icon0"));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuBean temp = datas.get(position);
        if (temp.isShowRed()) {
            holder.redIV.setVisibility(View.VISIBLE);
        } else {
            holder.redIV.setVisibility(View.GONE);
        }

        Picasso.with(context).load(temp.getCheck_icon()).error(BaseUtils.get_R_Drawable(context, "gfan_menu_default1")).into(holder.msgIV1);
        Picasso.with(context).load(temp.getIcon()).error(BaseUtils.get_R_Drawable(context, "gfan_menu_default0")).into(holder.msgIV0);
        holder.msgIV0.setVisibility(temp.isChecked() ? View.GONE : View.VISIBLE);
        holder.msgIV1.setVisibility(temp.isChecked() ? View.VISIBLE : View.GONE);
        // Checked by upDateItemViewData to confirm that a recycled view still shows this row.
        holder.msgIV1.setTag(position);

        return convertView;
    }

    private class ViewHolder {
        ImageView redIV;
        ImageView msgIV1;
        ImageView msgIV0;
    }
}
