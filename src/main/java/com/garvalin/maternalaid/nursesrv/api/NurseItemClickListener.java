/*
 * Declares two tap callbacks for list rows, each receiving the tapped row position.
 */
package com.garvalin.maternalaid.nursesrv.api;

/**
 * 需求详情中回复的月嫂、推荐的月嫂被点击
 */
public interface NurseItemClickListener {

    void onReplyClick(int position);

    void onNurseClick(int position);
}
