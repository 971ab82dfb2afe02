/*
 * Response wrapper with three lists, one each for template types, templates and template fields.
 */
package com.welvatra.hx.approval.bean.rsp;

import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.approval.bean.TemplateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板同步应答：模板类型、模板、模板字段（各行带 operateType I/U/D）
 */
public class TemplateRspJsonBean {

	/**
	 * Each list starts empty, so iterating a freshly constructed response does nothing instead of
	 * throwing on null.
	 */
	private List<TemplateTypeBean> templateType = new ArrayList<TemplateTypeBean>();
	private List<TemplateBean> template = new ArrayList<TemplateBean>();
	private List<TemplateFieldBean> templateField = new ArrayList<TemplateFieldBean>();

	public List<TemplateTypeBean> getTemplateType() {
		return templateType;
	}

	public List<TemplateBean> getTemplate() {
		return template;
	}

	public List<TemplateFieldBean> getTemplateField() {
		return templateField;
	}
}
