/*
 * Serializable holder for two lists of DiscussBean items, one for the hottest and one for the
 * latest. Both start empty, so reads never see null unless a setter is given null.
 */
package com.welvatra.hx.workring.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 精彩话题内容列表
 *
 */
public class DiscussListBean implements Serializable
{
    private List<DiscussBean> hottest = new ArrayList<DiscussBean>();

    private List<DiscussBean> latest = new ArrayList<DiscussBean>();

    public List<DiscussBean> getHottest()
    {
        return hottest;
    }

    public void setHottest(List<DiscussBean> hottest)
    {
        this.hottest = hottest;
    }

    public List<DiscussBean> getLatest()
    {
        return latest;
    }

    public void setLatest(List<DiscussBean> latest)
    {
        this.latest = latest;
    }

}
