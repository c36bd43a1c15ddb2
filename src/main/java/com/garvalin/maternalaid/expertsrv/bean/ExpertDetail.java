package com.garvalin.maternalaid.expertsrv.bean;

/**
 * Detail entry for an expert: the list fields plus profile, price and hospital fields.
 */
public class ExpertDetail extends Expert {
    //所属医院id
    public int store_id;
    //所属分类id
    public int cate_id;
    //年龄
    public int sages;
    //性别
    public int ssex;
    //从业经验
    public String sexperience;
    //价格
    public int sprice;
    //空闲时间
    public String sfreetime;
    //内容
    public String scontent;
    //是否显示
    public int is_show;
    public String shospital;
}
