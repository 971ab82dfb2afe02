/*
 * Turns one mail record, given as a JSON object, into a serializable bean. jsonToList turns a JSON
 * array of such records into a list by passing each element to the JSONObject constructor. The
 * constructor copies each known key only when it is present and not JSON null, so fields without a
 * value keep their defaults. Parse errors are printed and swallowed rather than thrown, which can
 * leave a partly filled bean. Setters let callers fill or change any field afterwards, including
 * the two that JSON never supplies.
 */
package com.welvatra.hx.outinfomation.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mail entry of a list, filled from a JSON object. String fields start as "", so getters
 * return "" for absent keys. content, contentAry and files start as null. files keeps the JSON
 * text of the attachment list. primaryId and attachmentIds are never read from JSON.
 */
public class EmailListListInfoBean implements Serializable
{

    private String setId = "";
    private String folderId = "";

    public String getSetId()
    {
        return setId;
    }

    public void setSetId(String setId)
    {
        this.setId = setId;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    private String primaryId = "";
    // 邮件标题
    private String title = "";
    // 发件人地址
    private String senderAddresses = "";
    // 发送人名称
    private String senderName = "";
    // 收件人地址
    private String receiverAddresses = "";
    // 收件人名称 多个以逗号分隔
    private String receiverNames = "";
    // 抄送人地址 多个以逗号分隔
    private String cCAddresses = "";
    // 抄送人名称 多个以逗号分隔
    private String cCNames = "";
    // 密送人地址 多个以逗号分隔
    private String bCCAddresses = "";
    // 密送人名称 多个以逗号分隔
    private String bCCAnames = "";
    // 邮件发送时间
    private String mailDate = "";
    // 邮件ID
    private String mailId = "";
    // 邮件Content
    private String content;
    /**
     * One string per element of the "content" JSON array, in array order; it stays null when
     * "content" is absent, null or not an array.
     */
    private String[] contentAry;
    //附件下载
    private String files;

    private String attachmentIds="";
    /**
     * All keys are read in the order below inside one try block, so a JSONException at any key
     * ends parsing there. Fields read earlier keep their JSON values and later ones keep their
     * defaults. A null argument returns at once and gives the same bean as the no-argument
     * constructor.
     */
    public EmailListListInfoBean(JSONObject data)
    {
        try {
            if (null == data)
            {
                return;
            }
            // isNull is true both for a missing key and for an explicit JSON null, so in either
            // case the field keeps its "" default.
            if (!data.isNull("title"))
                this.title = data.getString("title");
            if (!data.isNull("senderAddresses"))
                this.senderAddresses = data.getString("senderAddresses");
            if (!data.isNull("senderName"))
                this.senderName = data.getString("senderName");
            if (!data.isNull("receiverAddresses"))
                this.receiverAddresses = data.getString("receiverAddresses");
            if (!data.isNull("receiverNames"))
                this.receiverNames = data.getString("receiverNames");
            if (!data.isNull("cCAddresses"))
                this.cCAddresses = data.getString("cCAddresses");
            if (!data.isNull("cCNames"))
                this.cCNames = data.getString("cCNames");
            if (!data.isNull("bCCAddresses"))
                this.bCCAddresses = data.getString("bCCAddresses");
            if (!data.isNull("bCCAnames"))
                this.bCCAnames = data.getString("bCCAnames");
            if (!data.isNull("mailDate"))
                this.mailDate = data.getString("mailDate");
            if (!data.isNull("mailId"))
                this.mailId = data.getString("mailId");
            if (!data.isNull("setId"))
                this.setId = data.getString("setId");
            if (!data.isNull("folderId"))
                this.folderId = data.getString("folderId");
            if (!data.isNull("files"))
                this.files = data.getString("files");
            if (!data.isNull("content"))
            {
                // Both getString and getJSONArray read the same "content" key. contentAry is only
                // built when getJSONArray finds an array; otherwise its exception leaves
                // contentAry null.
                this.content = data.getString("content");
                
                JSONArray ary = data.getJSONArray("content");
                int len = ary.length();
                contentAry = new String[len];
                for(int i = 0; i < len; i++)
                {
                    Object obj = ary.get(i);
                    // String.valueOf keeps each element as text whatever its JSON type: for ["a",
                    // 2], contentAry becomes {"a", "2"} with length 2.
                    String str = String.valueOf(obj);
                    contentAry[i] = str;
                }
            }
        } catch (JSONException e) {
            // The failure is only printed, so the caller still receives the object with whatever
            // fields were set before the failing key.
            e.printStackTrace();
        }
    }
    
    /**
     * Leaves every field at its declared default, for callers that fill the bean through setters.
     */
    public EmailListListInfoBean()
    {
    }
    /**
     * Returns null, not an empty list, for a null array; an empty array gives an empty list. An
     * element that is not a JSON object makes getJSONObject throw inside the loop and is skipped.
     * So [{...}, 5, {...}] yields a list of two beans, in array order.
     */
    public static List<EmailListListInfoBean> jsonToList(JSONArray data)
    {
        List<EmailListListInfoBean> EmailListListInfoList = null;

        if (null == data)
        {
            return EmailListListInfoList;
        }
        EmailListListInfoList = new ArrayList<EmailListListInfoBean>();

        for (int i = 0; i < data.length(); i++)
        {
            JSONObject oData = null;
            try {
                oData = data.getJSONObject(i);
                EmailListListInfoList.add(new EmailListListInfoBean(oData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return EmailListListInfoList;
    }
    
    public String getPrimaryId()
    {
        return primaryId;
    }

    public void setPrimaryId(String primaryId)
    {
        this.primaryId = primaryId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
    
    public String[] getContentAry()
    {
        return contentAry;
    }

    public void setContentAry(String[] contentAry)
    {
        this.contentAry = contentAry;
    }

    public String getSenderAddresses()
    {
        return senderAddresses;
    }

    public void setSenderAddresses(String senderAddresses)
    {
        this.senderAddresses = senderAddresses;
    }
    
    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }
    
    public String getReceiverAddresses()
    {
        return receiverAddresses;
    }

    public void setReceiverAddresses(String receiverAddresses)
    {
        this.receiverAddresses = receiverAddresses;
    }
    
    public String getReceiverNames()
    {
        return receiverNames;
    }

    public void setReceiverNames(String receiverNames)
    {
        this.receiverNames = receiverNames;
    }
    
    public String getcCAddresses()
    {
        return cCAddresses;
    }

    public void setcCAddresses(String cCAddresses)
    {
        this.cCAddresses = cCAddresses;
    }
    
    public String getcCNames()
    {
        return cCNames;
    }

    public void setcCNames(String cCNames)
    {
        this.cCNames = cCNames;
    }

    public String getbCCAddresses()
    {
        return bCCAddresses;
    }

    public void setbCCAddresses(String bCCAddresses)
    {
        this.bCCAddresses = bCCAddresses;
    }
    
    public String getbCCAnames()
    {
        return bCCAnames;
    }

    public void setbCCAnames(String bCCAnames)
    {
        this.bCCAnames = bCCAnames;
    }
    
    public String getMailDate()
    {
        return mailDate;
    }

    public void setMailDate(String mailDate)
    {
        this.mailDate = mailDate;
    }
    
    public String getMailId()
    {
        return mailId;
    }

    public void setMailId(String mailId)
    {
        this.mailId = mailId;
    }
    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

}
