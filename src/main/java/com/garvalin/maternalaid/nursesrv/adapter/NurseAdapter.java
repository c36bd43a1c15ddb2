/*
 * Shows a list of Nurse records as cards in an AbsListView, building on the paging list adapter
 * base class. The constructor reads the star-description strings and works out the card width
 * once. newView inflates a card only when no recycled view is given, sizes it and caches its child
 * views in a MyViewHolder kept in the view's tag. On every call it rebinds all fields, so a reused
 * card never keeps the previous nurse's data. The "view resume" button reports its row position to
 * the listener set through setOnItemClickListener.
 */
package com.garvalin.maternalaid.nursesrv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.nursesrv.bean.Nurse;
import com.garvalin.maternalaid.service.AbsListItemOnClickListener;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NurseAdapter  extends AbstractListPagingAdapter<Nurse> {
    /**
     * Shared loader singleton, so pause and resume act on image loading everywhere in the app, not
     * only in this list.
     */
    private ImageLoader imageLoader;
    /**
     * Indexed by star level minus one; the binding clamps the index to 0..5, so the array needs at
     * least six entries.
     */
    private String[] starDescArray;
    /**
     * Card width in pixels: half of the screen width left after 30dp, computed once in the
     * constructor.
     */
    private int itemWidth;
    /**
     * Taken off the card width to give the side of the square portrait.
     */
    private int imgMargin;
    /**
     * May be null, in which case button clicks do nothing.
     */
    private AbsListItemOnClickListener onItemClickListener;
    /**
     * Visibility of each card's "view resume" button (View.VISIBLE, View.GONE ...).
     */
    private int displayFlag = View.VISIBLE;

    public NurseAdapter(List<Nurse> mDatas, Context context) {
        super(mDatas, context);
        starDescArray = context.getResources().getStringArray(R.array.star_descs);
        imageLoader = ImageLoader.getInstance();
        // Example: a 1080px-wide screen at density 3 gives 30dp = 90px, so (1080 - 90) / 2 = 495px
        // per card; imgMargin is then 6px and the portrait is 489px square.
        itemWidth = (ScreenUtils.getScreenWidth(context)- DensityUtil.dip2px(context, 30))/2;
        imgMargin = DensityUtil.dip2px(context, 2);
    }

    /**
     * Forwards to the shared ImageLoader; every pause needs a matching resume() call, or images
     * stop loading in every list.
     */
    public void pause() {
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    public void resume() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    public void setOnItemClickListener(AbsListItemOnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only applied when a card is bound, so cards already on screen keep their old visibility
     * until the list rebinds them.
     */
    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }

    /**
     * The sizing and holder setup run once per inflated view; everything after the null check runs
     * on every call, because a recycled view still shows its last nurse.
     */
    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_nurse, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder();
            myViewHolder.recyclingImageView = (RecyclingImageView) convertView.findViewById(R.id.ivicon_listitem_nurse);
            myViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvname_listitem_nurse);

            myViewHolder.tvWage = (TextView) convertView.findViewById(R.id.tvwage_listitem_nurse);
            myViewHolder.tvZodiac = (TextView) convertView.findViewById(R.id.tvzodiac_listitem_nurse);
            myViewHolder.tvNationplace = (TextView) convertView.findViewById(R.id.tvnationplace_listitem_nurse);
            myViewHolder.tvAge = (TextView) convertView.findViewById(R.id.tvage_listitem_nurse);
            myViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_lisitem_nurse);
            myViewHolder.tvStarDesc = (TextView) convertView.findViewById(R.id.tvstardesc_listitem_nurse);
            myViewHolder.btnViewJD = (Button)convertView.findViewById(R.id.btnviewjd_listitem_nurse);
            // Fixed width with wrap-content height, so the card's height follows its content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            // The cast requires the portrait's parent in listitem_nurse to be a LinearLayout;
            // setting width and height to the same value keeps the image square.
            LinearLayout.LayoutParams iconPrams = (LinearLayout.LayoutParams)myViewHolder.recyclingImageView.getLayoutParams();
            iconPrams.width = itemWidth - imgMargin;
            iconPrams.height = itemWidth - imgMargin;
            myViewHolder.recyclingImageView.setLayoutParams(iconPrams);
            convertView.setTag(myViewHolder);
        }

        MyViewHolder myViewHolder = (MyViewHolder)convertView.getTag();
        Nurse nurse = getItem(position);
        // The position is stored on the button so that the click handler reads the row the card
        // shows now, not the row it showed when it was created.
        myViewHolder.btnViewJD.setTag(position);
        myViewHolder.btnViewJD.setVisibility(displayFlag);
        // Empty or null portrait: any pending load for this view is cancelled first, so that an
        // earlier request from a recycled card cannot overwrite the default image.
        if(TextUtils.isEmpty(nurse.portrait)) {
            imageLoader.cancelDisplayTask(myViewHolder.recyclingImageView);
            myViewHolder.recyclingImageView.setImageResource(R.mipmap.portrait_default);
        } else {
            imageLoader.displayImage(nurse.portrait, myViewHolder.recyclingImageView);
        }
        // Text is always set, empty if need be, to wipe what a recycled card showed before.
        if(TextUtils.isEmpty(nurse.u_name)) {
            myViewHolder.tvName.setText("");
        } else {
            myViewHolder.tvName.setText(nurse.u_name);
        }
        myViewHolder.tvWage.setText(Integer.toString(nurse.u_wage));
        if(TextUtils.isEmpty(nurse.u_zodiac)) {
            myViewHolder.tvZodiac.setText("");
        } else {
            myViewHolder.tvZodiac.setText("属" + nurse.u_zodiac);
        }
        if(TextUtils.isEmpty(nurse.u_nationplace)) {
            myViewHolder.tvNationplace.setText("");
        } else {
            myViewHolder.tvNationplace.setText(nurse.u_nationplace);
        }
        myViewHolder.tvAge.setText(Integer.toString(nurse.age)+"岁");
        // The star level is clamped to 1..6 for the rating bar and the description. For example, 0
        // shows 1 star with entry 0, 9 shows 6 stars with entry 5, and 3 shows 3 stars with entry
        // 2.
        if(nurse.u_serviesclass <1) {
            myViewHolder.ratingBar.setRating(1);
            myViewHolder.tvStarDesc.setText(starDescArray[0]);
        } else if(nurse.u_serviesclass > 6) {
            myViewHolder.ratingBar.setRating(6);
            myViewHolder.tvStarDesc.setText(starDescArray[5]);
        } else {
            myViewHolder.ratingBar.setRating(nurse.u_serviesclass);
            myViewHolder.tvStarDesc.setText(starDescArray[nurse.u_serviesclass-1]);
        }
        // A new listener replaces the old one on each bind; it reads the position from the tag
        // rather than capturing it.
        myViewHolder.btnViewJD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)v.getTag();
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the child views found at inflation, so binding does no findViewById calls.
     */
    class MyViewHolder {
        private RecyclingImageView recyclingImageView;
        private TextView tvName;

        private TextView tvWage;
        private TextView tvZodiac;
        private TextView tvNationplace;
        private TextView tvAge;
        private RatingBar ratingBar;
        private TextView tvStarDesc;
        private Button btnViewJD;
    }
}
