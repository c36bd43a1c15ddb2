package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalin.maternalaid.bean.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Article titles in the platform's one-line text item, styled at size 16, single line and
 * ellipsized at the end. The item count is fixed at construction. Rows reuse a ViewHolder stored
 * in the view tag.
 */
public class SimpleStringAdapter extends BaseAdapter {
	private List<Article> simpleDatas;
	private int count;
	private LayoutInflater inflater;

	/**
	 * A null list becomes an empty one and inflater stays unset; count is taken once here, so
	 * items added to the list later are not shown.
	 */
	public SimpleStringAdapter(List<Article> simpleDatas, Context context) {
		if (simpleDatas == null) {
			this.simpleDatas = new ArrayList<Article>(1);
		} else {
			this.simpleDatas = simpleDatas;
			inflater = LayoutInflater.from(context);
		}
		count = this.simpleDatas.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Article getItem(int position) {
		return simpleDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Styling is applied only when a row is first inflated; recycled rows keep it.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.tvTitle.setTextSize(16);
            viewHolder.tvTitle.setSingleLine(true);
            viewHolder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            convertView.setTag(viewHolder); 
        }
        
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Article article = getItem(position);
        // Null or empty titles are set to empty text so that a recycled row does not keep the
        // previous title.
        if (TextUtils.isEmpty(article.title)) {
        	viewHolder.tvTitle.setText("");
        } else {
        	viewHolder.tvTitle.setText(article.title);
        }
        
        return convertView;
    }
    
    private class ViewHolder {
        TextView tvTitle;
    }
}
