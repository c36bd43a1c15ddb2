/*
 * Lists strings in simple rows and shows one selected position in blue, with every other row in
 * black. setCheckPosition recolours the visible rows directly, without rebinding the list, and
 * getView applies the same colours to rows bound later. Direct recolouring needs setAbsListView;
 * without it only the stored position changes, and the colours update as rows are rebound.
 * checkPosition starts at 0, so the first row is blue until another position is chosen.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.R;

import java.util.List;

public class DataAdapter extends BaseAdapter {
    private List<String> names;//数据集合
    private Context context;

    public DataAdapter(List<String> names, Context context) {
        this.names = names;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int checkPosition;//被选中的项
    private AbsListView absListView;

    public void setCheckPosition(int checkPosition) {
        // Ignores out-of-range positions. With 3 items only 0 to 2 pass, since 3 + 1 > 3.
        if (checkPosition < 0 || checkPosition + 1 > getCount()) {
            return;
        }
        // Reselecting the current position does nothing to the views.
        if (absListView != null && checkPosition != this.checkPosition) {
            int firstPosition = absListView.getFirstVisiblePosition();//返回第一个可见项的索引值
            int lastPosition = absListView.getLastVisiblePosition();//返回最后一个可见项的索引值

            //移动上一个选中项颜色为黑色
            if (this.checkPosition >= firstPosition && this.checkPosition <= lastPosition) {
                // Children are indexed from the first visible row. With the first visible position
                // 5 and the old selection at 7, this reads child 2.
                View contentView = absListView.getChildAt(this.checkPosition - firstPosition);
                if (contentView != null) {
                    TextView textView = (TextView) contentView.findViewById(R.id.name);//通过索引值来取得被选择对象，并改变它的颜色为黑色
                    if (textView != null) {
                        textView.setTextColor(Color.BLACK);
                    }
                }
            }
            //选中项颜色为蓝色
            if (checkPosition >= firstPosition && checkPosition <= lastPosition) {
                View contentView = absListView.getChildAt(checkPosition - firstPosition);
                if (contentView != null) {
                    TextView textView = (TextView) contentView.findViewById(R.id.name);//通过索引值来取得被选择对象，并改变它的颜色为蓝色
                    if (textView != null) {
                        textView.setTextColor(Color.BLUE);
                    }
                }
            }
        }
        // Stored even with no list view set, so getView still picks up the new selection.
        this.checkPosition = checkPosition;
    }

    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            ViewHolder holder = new ViewHolder();
            // Inflated with no parent, so the layout params of the row's root are not applied from
            // the list.
            contentView = LayoutInflater.from(context).inflate(R.layout.listitem_simplestr, null);
            holder.textview = (TextView) contentView.findViewById(R.id.name);
            contentView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) contentView.getTag();
        holder.textview.setText(names.get(position));

        //初始化默认选择状态
        if (checkPosition == position) {
            holder.textview.setTextColor(Color.BLUE);
        } else {
            holder.textview.setTextColor(Color.BLACK);
        }
        return contentView;
    }

    class ViewHolder {//数据的绑定
        TextView textview;
    }
}
