/*
 * Serializable data holder for one short post: its author's display details, counters, flags and
 * attached media, exposed through plain getters and setters with no checks. Most text fields start
 * as empty strings, so unset values read as "" rather than null. primaryId starts null, _id starts
 * at 0, and isZan and isLike start at "0". Two accessor pairs, getDetail/setDetail and
 * getDetails/setDetails, read and write the same detail field.
 */
package com.welvatra.hx.workring.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单条微段子信息
 *
 */
public class JokeBeanContent implements Serializable
{

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only String field with no initializer, so it stays null until setPrimaryId is called.
	 */
	private String primaryId;
	/**
	 * Int key kept separately from the String id; this class does not keep the two in step.
	 */
	private int _id;
	private String id = "";
	private String userid = "";
	private String title = "";
	private String detail = "";
	/**
	 * Starts as an empty list. setAttachmentUrl stores the given reference as is, so the caller's
	 * list is shared and a null argument is stored as null.
	 */
	private List<AttachmentUrlBean> attachmentUrl = new ArrayList<AttachmentUrlBean>();
	private String place = "";
	private String jokestypeid = "";
	/**
	 * This count and the next three number fields are held as strings, so callers must parse them
	 * and handle "" before doing arithmetic.
	 */
	private String praiseNumber = "";
	private String collectNumber = "";
	private String shareNumber = "";
	private String releaseTime = "";
	private String replyNumber = "";
	private String isStick = "";
	private String renewalTime = "";
	private String selfPhoto = "";
	private String nickName = "";
	private String location = "";
	private String content = "";
	private String sortName = "";
	private String sex = "";
	private String stickJokes = "";
	private String attachmentIds = "";
	private String flag = "";
	private String type = "";
	private String link = "";
	/**
	 * Starts as "0" rather than "" like the other text fields; isLike below does the same.
	 */
	private String isZan = "0";
	private String isLike = "0";

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getStickJokes() {
		return stickJokes;
	}

	public void setStickJokes(String stickJokes) {
		this.stickJokes = stickJokes;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPrimaryId()
    {
        return primaryId;
    }
    public int get_id() {
		return _id;
	}

	/**
	 * Setting _id does not touch id or primaryId; callers choose which identifier they use.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public void setPrimaryId(String primaryId)
    {
        this.primaryId = primaryId;
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public String getSortName()
    {
        return sortName;
    }

    public void setSortName(String sortName)
    {
        this.sortName = sortName;
    }

    public String getContent()
    {
        return content;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }

    public String getReleaseTime()
    {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime)
    {
        this.releaseTime = releaseTime;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getSelfPhoto()
    {
        return selfPhoto;
    }

    public void setSelfPhoto(String selfPhoto)
    {
        this.selfPhoto = selfPhoto;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Alias of getDetail over the same field, so both names always return the same value.
     */
    public String getDetails()
    {
        return detail;
    }

    /**
     * Writes the same field as setDetail, so whichever setter runs last wins.
     */
    public void setDetails(String detail)
    {
        this.detail = detail;
    }

    public List<AttachmentUrlBean> getAttachmentUrl()
    {
        return attachmentUrl;
    }

    public void setAttachmentUrl(List<AttachmentUrlBean> attachmentUrl)
    {
        this.attachmentUrl = attachmentUrl;
    }

    public String getPlace()
    {
        return place;
    }

    public void setPlace(String place)
    {
        this.place = place;
    }

    public String getJokestypeid()
    {
        return jokestypeid;
    }

    public void setJokestypeid(String jokestypeid)
    {
        this.jokestypeid = jokestypeid;
    }

    public String getPraiseNumber()
    {
        return praiseNumber;
    }

    public void setPraiseNumber(String praiseNumber)
    {
        this.praiseNumber = praiseNumber;
    }

    public String getCollectNumber()
    {
        return collectNumber;
    }

    public void setCollectNumber(String collectNumber)
    {
        this.collectNumber = collectNumber;
    }

    public String getShareNumber()
    {
        return shareNumber;
    }

    public void setShareNumber(String shareNumber)
    {
        this.shareNumber = shareNumber;
    }

    public String getReplyNumber()
    {
        return replyNumber;
    }

    public void setReplyNumber(String replyNumber)
    {
        this.replyNumber = replyNumber;
    }

    public String getIsStick()
    {
        return isStick;
    }

    public void setIsStick(String isStick)
    {
        this.isStick = isStick;
    }

    public String getRenewalTime()
    {
        return renewalTime;
    }

    public void setRenewalTime(String renewalTime)
    {
        this.renewalTime = renewalTime;
    }

	public String getIsZan()
	{
		return isZan;
	}

	public void setIsZan(String isZan)
	{
		this.isZan = isZan;
	}

	public String getIsLike()
	{
		return isLike;
	}

	public void setIsLike(String isLike)
	{
		this.isLike = isLike;
	}
}
