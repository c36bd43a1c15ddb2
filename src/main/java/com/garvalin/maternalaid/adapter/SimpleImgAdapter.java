package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of IconLink images as square cells one third of the screen width wide. Each image
 * URL is loaded through Universal Image Loader, and a bundled placeholder is shown when the URL is
 * empty. Rows are recycled through a ViewHolder kept in the view tag.
 */
public class SimpleImgAdapter extends BaseAdapter {
	private List<IconLink> simpleDatas;
	private int count;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int itemWidth;

	/**
	 * A null list becomes an empty list, and inflater, imageLoader and itemWidth are left unset;
	 * with a count of 0 the list asks for no rows.
	 */
	public SimpleImgAdapter(List<IconLink> simpleDatas, Context context) {
		if (simpleDatas == null) {
			this.simpleDatas = new ArrayList<IconLink>(1);
		} else {
			this.simpleDatas = simpleDatas;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			itemWidth = ScreenUtils.getScreenWidth(context) / 3;
		}
		// count is captured once, so later changes to the passed list are not reflected until a
		// new adapter is built.
		count = this.simpleDatas.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public IconLink getItem(int position) {
		return simpleDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.listitem_simpleimg, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.image_simpleimg);
            convertView.setTag(viewHolder); 
            // Width and height both use itemWidth, e.g. a 1080 px screen gives 360x360 cells; this
            // is set only on new views, and recycled ones keep it.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
			convertView.setLayoutParams(params);
        }
        
        // Recycled views already carry their holder, so this lookup works for both new and reused
        // rows.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        IconLink ick = getItem(position);
        // A null or empty image shows the goods mipmap instead of calling the loader.
        if (TextUtils.isEmpty(ick.image)) {
        	viewHolder.ivImg.setImageResource(R.mipmap.goods);
        } else {
        	imageLoader.displayImage(ick.image, viewHolder.ivImg);
        }
        
        return convertView;
    }
    
    private class ViewHolder {
        ImageView ivImg;
    }
}
