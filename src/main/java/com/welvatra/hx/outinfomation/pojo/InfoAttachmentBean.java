/*
 * Holds the description of one attachment as a serializable bean whose string fields start as "":
 * its ids, names, size, creation time, local path, URL and app path. setFileExt is the only method
 * with logic. Given an extension, it chooses an intent type and an icon drawable id for known
 * types and stores the extension without its leading dot. getFileExt, getIntentType and
 * getFileIcon read those results back. The other getters and setters store and return values
 * unchanged.
 */
package com.welvatra.hx.outinfomation.pojo;

import com.chinamobile.salary.R;

import java.io.Serializable;

public class InfoAttachmentBean implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible, instead of relying on a computed value that changes with any class edit.
     */
    private static final long serialVersionUID = 1L;

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getFileOriginalName()
    {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName)
    {
        this.fileOriginalName = fileOriginalName;
    }

    private String primaryId = "";

    private String fileId = "";
    
    //附件描述
    private String fileOriginalName = "";
    
    // 附件本地存放路径
    private String localPath = "";

    // 文件访问URL
    private String fileUrl = "";

    private String appPath = "";

    private String fileSize = "";

    private String fileName = "";

    private String createTime = "";
    
    /**
     * Drawable resource id chosen by setFileExt; it is 0, the int default, until an extension
     * matches or setFileIcon is called.
     */
    private int fileIcon;
    /**
     * Set by setFileExt for some types only, for example "application/pdf" for pdf or "audio" for
     * the audio extensions. The csv, exe and other icon-only branches leave it unchanged.
     */
    private String intentType = "";
    /**
     * Holds the extension without one leading dot, as stored by setFileExt.
     */
    private String fileExt = "";
    
    public String getPrimaryId()
    {
        return primaryId;
    }

    public void setPrimaryId(String primaryId)
    {
        this.primaryId = primaryId;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getAppPath()
    {
        return appPath;
    }

    public void setAppPath(String appPath)
    {
        this.appPath = appPath;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public int getFileIcon()
    {
        return fileIcon;
    }

    public void setFileIcon(int fileIcon)
    {
        this.fileIcon = fileIcon;
    }

    public String getIntentType()
    {
        return intentType;
    }

    public void setIntentType(String intentType)
    {
        this.intentType = intentType;
    }

    /**
     * Matching ignores case and accepts each extension with or without a leading dot, but only as
     * the whole string. So "pdf" and ".PDF" match, while "file.pdf" or "tar.gz" do not. A null
     * argument changes nothing. Each branch sets only the fields it names, so an unmatched
     * extension, or a type such as csv that sets no intent type, keeps values from earlier calls
     * or the defaults.
     */
    public void setFileExt(String endName)
    {
        if (endName != null)
        {
            // Android installs packages through this MIME type, so an apk attachment gets both an
            // intent type and its own icon.
            if (".apk".equalsIgnoreCase(endName) || "apk".equalsIgnoreCase(endName)) // android安装包
            {
                setIntentType("application/vnd.android.package-archive");
                fileIcon = R.drawable.file_apk_icon;
            }
            else if (".ai".equalsIgnoreCase(endName) || "ai".equalsIgnoreCase(endName)) // 图片
            {
                fileIcon = R.drawable.file_ai_icon;
            }
            else
                // 录音
            if (".arm".equalsIgnoreCase(endName) || "arm".equalsIgnoreCase(endName) || ".wav".equalsIgnoreCase(endName)
                    || ".amr".equalsIgnoreCase(endName) || "amr".equalsIgnoreCase(endName)
                    || ".ogg".equalsIgnoreCase(endName) || ".mp3".equalsIgnoreCase(endName)
                    || ".m4a".equalsIgnoreCase(endName) || "ogg".equalsIgnoreCase(endName)
                    || "wav".equalsIgnoreCase(endName) || "ogg".equalsIgnoreCase(endName)
                    || "mp3".equalsIgnoreCase(endName) || "m4a".equalsIgnoreCase(endName)
                    || "ogg".equalsIgnoreCase(endName))
            {
                // Every audio extension listed, with or without a dot, gets the same "audio"
                // intent type and audio icon.
                setIntentType("audio");
                fileIcon = R.drawable.file_audio_icon;
            }
            else
                // 视频
            if (".3gp".equalsIgnoreCase(endName) || ".mp4".equalsIgnoreCase(endName)
                    || "3gp".equalsIgnoreCase(endName) || "mp4".equalsIgnoreCase(endName))
            {
                // Video extensions get the intent type "video".
                setIntentType("video");
                fileIcon = R.drawable.file_audio_icon;
            }
            else
                // 压缩包
            if (".rar".equalsIgnoreCase(endName) || "rar".equalsIgnoreCase(endName))
            {
                // rar and zip are separate branches because each gets its own MIME type and icon.
                setIntentType("application/x-rar-compressed");
                fileIcon = R.drawable.file_compressed_icon_rar;
            }
            else if (".zip".equalsIgnoreCase(endName) || "zip".equalsIgnoreCase(endName))
            {
                setIntentType("application/zip");
                fileIcon = R.drawable.file_compressed_icon_7;
            }
            else
                // csv
            if (".csv".equalsIgnoreCase(endName) || "csv".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_csv_icon;
            }
            else
                // flash
            if (".fla".equalsIgnoreCase(endName) || "fla".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_fla_icon;
            }
            else
                // 可执行程序
            if (".exe".equalsIgnoreCase(endName) || "exe".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_exe_icon;
            }
            else
                // HTML
            if (".html".equalsIgnoreCase(endName) || ".htm".equalsIgnoreCase(endName)
                    || "html".equalsIgnoreCase(endName) || "htm".equalsIgnoreCase(endName))
            {
                setIntentType("text/html");
                fileIcon = R.drawable.file_html_icon;
            }
            else // Java
            if (".java".equalsIgnoreCase(endName) || "java".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_java_icon;
            }
            else if (".pdf".equalsIgnoreCase(endName) || "pdf".equalsIgnoreCase(endName))
            {
                setIntentType("application/pdf");
                fileIcon = R.drawable.file_pdf_icon;
            }
            else
                // 图片
            if (".jpg".equalsIgnoreCase(endName) || ".jpeg".equalsIgnoreCase(endName)
                    || ".png".equalsIgnoreCase(endName) || ".bmp".equalsIgnoreCase(endName)
                    || ".gif".equalsIgnoreCase(endName) || "jpg".equalsIgnoreCase(endName)
                    || "jpeg".equalsIgnoreCase(endName) || "png".equalsIgnoreCase(endName)
                    || "bmp".equalsIgnoreCase(endName) || "gif".equalsIgnoreCase(endName))
            {
                setIntentType("image/*");
                fileIcon = R.drawable.file_picture_icon;
            }
            else
                // ppt
            if (".ppt".equalsIgnoreCase(endName) || ".pptx".equalsIgnoreCase(endName)
                    || "ppt".equalsIgnoreCase(endName) || "pptx".equalsIgnoreCase(endName))
            {
                // Both ppt and pptx map to this one MIME type; in the same way, xls/xlsx and
                // doc/docx each share one type below.
                setIntentType("application/vnd.ms-powerpoint");
                fileIcon = R.drawable.file_ppt_icon;
            }
            else
                // photoshop
            if (".psd".equalsIgnoreCase(endName) || "psd".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_psd_picture_icon;
            }
            else
                // excel
            if (".xls".equalsIgnoreCase(endName) || ".xlsx".equalsIgnoreCase(endName)
                    || "xls".equalsIgnoreCase(endName) || "xlsx".equalsIgnoreCase(endName))
            {
                setIntentType("application/vnd.ms-excel");
                fileIcon = R.drawable.file_xls_icon;
            }
            else
                // word
            if (".doc".equalsIgnoreCase(endName) || ".docx".equalsIgnoreCase(endName)
                    || "doc".equalsIgnoreCase(endName) || "docx".equalsIgnoreCase(endName))
            {
                setIntentType("application/msword");
                fileIcon = R.drawable.file_word_icon;
            }
            else
                // txt
            if (".text".equalsIgnoreCase(endName) || ".txt".equalsIgnoreCase(endName)
                    || "text".equalsIgnoreCase(endName) || "txt".equalsIgnoreCase(endName))
            {
                // Both the "text" and "txt" spellings count as plain text.
                setIntentType("text/plain");
                fileIcon = R.drawable.file_txt_icon;
            }
            else
                // swf
            if (".swf".equalsIgnoreCase(endName) || "swf".equalsIgnoreCase(endName))
            {
                fileIcon = R.drawable.file_swf_icon;
            }
            // Runs for every non-null argument, matched or not. When the value starts with a dot,
            // indexOf finds index 0 and only that first dot is dropped. So ".PDF" is stored as
            // "PDF", "..pdf" as ".pdf", and "pdf" as is; case is never changed.
            this.fileExt = endName.startsWith(".")?endName.substring(endName.indexOf(".")+1):endName;
        }
    }
    /**
     * Returns "" until setFileExt has been called with a non-null value.
     */
    public String getFileExt()
    {
        return this.fileExt;
    }

}
