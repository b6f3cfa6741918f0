/*
 * Holds a web template id and an optional mail template id, both ZDUNOConstants.TemplateId values,
 * and turns them into JSON. The setters return this so calls can be chained. toJSONObject adds a
 * "web" and a "mail" property only for the ids that IAMUtil.isValid accepts, then hands off to the
 * parent's JSON.
 */
package com.zoho.zohoone.vo.uno;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.util.uno.ZDUNOConstants;
import com.zoho.zohoone.vo.ZODResourceObject;

import org.json.JSONObject;

public class ZDUNOTemplateId extends ZODResourceObject
{
    private ZDUNOConstants.TemplateId webTemplateId, mailTemplateId;

    /**
     * Web-only form: the mail template id starts as null until setMailTemplateId is called.
     */
    public ZDUNOTemplateId(ZDUNOConstants.TemplateId webTemplateId)
    {
        this(webTemplateId, null);
    }

    public ZDUNOTemplateId(ZDUNOConstants.TemplateId webTemplateId, ZDUNOConstants.TemplateId mailTemplateId)
    {
        this.webTemplateId = webTemplateId;
        this.mailTemplateId = mailTemplateId;
    }

    public ZDUNOConstants.TemplateId getWebTemplateId()
    {
        return this.webTemplateId;
    }

    public ZDUNOTemplateId setWebTemplateId(ZDUNOConstants.TemplateId webTemplateId)
    {
        this.webTemplateId = webTemplateId;
        return this;
    }

    public ZDUNOConstants.TemplateId getMailTemplateId()
    {
        return this.mailTemplateId;
    }

    public ZDUNOTemplateId setMailTemplateId(ZDUNOConstants.TemplateId mailTemplateId)
    {
        this.mailTemplateId = mailTemplateId;
        return this;
    }

    public JSONObject toJSONObject()
    {
        if(IAMUtil.isValid(this.webTemplateId))
        {
            // Writes the enum's getTemplateId() value rather than the enum constant itself.
            this.addProperty("web", this.webTemplateId.getTemplateId());
        }
        if(IAMUtil.isValid(this.mailTemplateId))
        {
            this.addProperty("mail", this.mailTemplateId.getTemplateId());
        }
        return super.toJSONObject();
    }
}
