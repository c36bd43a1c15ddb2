/*
 * Binds Nurse records to RecyclerView rows using the same card layout and the same field rules as
 * the list-based adapter. onCreateViewHolder inflates a card, and the MyViewHolder constructor
 * looks up its child views once. onBindViewHolder then fills them from the base class's dataLst at
 * the given position. Unlike the list adapter, it sets no card size and has no button or click
 * handling. pause and resume forward to the shared image loader.
 */
package com.garvalin.maternalaid.nursesrv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbsPagedRecylerViewAdapter;
import com.garvalin.maternalaid.nursesrv.bean.Nurse;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NurseRecycleAdapter extends AbsPagedRecylerViewAdapter<Nurse, NurseRecycleAdapter.MyViewHolder> {
    /**
     * Shared singleton; pausing it affects every user of the loader.
     */
    private ImageLoader imageLoader;
    /**
     * Needs at least six entries, since the binding reads indexes 0 to 5.
     */
    private String[] starDescArray;

    public NurseRecycleAdapter(List<Nurse> mDatas, Context context) {
        super(mDatas, context);
        starDescArray = context.getResources().getStringArray(R.array.star_descs);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Each pause needs a later resume(), or images stop loading app-wide.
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

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(inflater.inflate(R.layout.listitem_nurse, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // The position must be below dataLst.size(), which matches getItemCount.
        Nurse nurse = dataLst.get(position);
        // A null or empty portrait cancels any pending load on this reused view before showing the
        // default, so that a stale request cannot replace it.
        if(TextUtils.isEmpty(nurse.portrait)) {
            imageLoader.cancelDisplayTask(myViewHolder.recyclingImageView);
            myViewHolder.recyclingImageView.setImageResource(R.mipmap.portrait_default);
        } else {
            imageLoader.displayImage(nurse.portrait, myViewHolder.recyclingImageView);
        }
        // Each text view is always assigned, so a rebound holder drops the previous nurse's text.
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
        // The level is clamped to 1..6. For example, -2 shows 1 star with entry 0, 7 shows 6 stars
        // with entry 5, and 4 shows 4 stars with entry 3.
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

    }

    @Override
    public int getItemCount() {
        // One row per list entry; no extra rows are added here.
        return dataLst.size();
    }

    /**
     * Child views are found once, in the constructor, and reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclingImageView recyclingImageView;
        private TextView tvName;

        private TextView tvWage;
        private TextView tvZodiac;
        private TextView tvNationplace;
        private TextView tvAge;
        private RatingBar ratingBar;
        private TextView tvStarDesc;

        public MyViewHolder(View view) {
            super(view);
            recyclingImageView = (RecyclingImageView) view.findViewById(R.id.ivicon_listitem_nurse);
            tvName = (TextView) view.findViewById(R.id.tvname_listitem_nurse);

            tvWage = (TextView) view.findViewById(R.id.tvwage_listitem_nurse);
            tvZodiac = (TextView) view.findViewById(R.id.tvzodiac_listitem_nurse);
            tvNationplace = (TextView) view.findViewById(R.id.tvnationplace_listitem_nurse);
            tvAge = (TextView) view.findViewById(R.id.tvage_listitem_nurse);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingbar_lisitem_nurse);
            tvStarDesc = (TextView) view.findViewById(R.id.tvstardesc_listitem_nurse);
        }
    }
}
