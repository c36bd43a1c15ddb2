package com.garvalin.maternalaid.expertsrv.bean;

/**
 * List entry for an expert. Any string may be null; the adapter checks each with
 * TextUtils.isEmpty.
 */
public class Expert {
    //专家id
    public int sid;
    //专家名称
    public String sname;
    //头像
    public String portrait;
    //职务
    public String sjob;
    //简要描述
    public String ssummary;
}
