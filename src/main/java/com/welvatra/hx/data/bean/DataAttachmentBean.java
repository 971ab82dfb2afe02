/*
 * Reuses AttachmentBean unchanged under a data-upload type and adds only its own serialization
 * version.
 */
package com.welvatra.hx.data.bean;

import com.welvatra.hx.attachment.bean.AttachmentBean;

/**
 * 数据上报的附件：与业务附件 AttachmentBean 相同（路径、大小、名称、类型、服务端路径、打开方式）
 */
public class DataAttachmentBean extends AttachmentBean {
	private static final long serialVersionUID = 1L;
}
