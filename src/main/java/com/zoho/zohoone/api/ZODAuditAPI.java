/*
 * Sends a validated audit record as an "UnifiedResourceAudit" message through the ARM agent
 * messenger, keyed by the record's app name, and fills in the current time when none is set.
 * Invalid data is only logged and dropped. An ARMException from the send is turned into an error
 * object and passed to the context's audit handler instead of being thrown.
 */
package com.zoho.zohoone.api;

import com.zoho.accounts.audit.common.ARMException;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.audit.ZODAuditExceptionHandler;
import com.zoho.zohoone.context.ZODAuditServiceContext;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.audit.ZODAuditData;
import com.zoho.zohoone.vo.audit.ZODAuditValidator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZODAuditAPI {
	 private static final Logger LOGGER = Logger.getLogger(ZODAuditAPI.class.getName());
	 private static final String AUDIT_TYPE = "UnifiedResourceAudit";
	 
	 public static void createAudit(ZODAuditData auditData) throws ZohoOneException {
		if(!ZODAuditValidator.validate(auditData))
		{
			LOGGER.log(Level.WARNING, "Invalid Audit data passed");
			return;
		}
		
		try
		{
			// A time of zero or below counts as unset, so 0 becomes the current epoch
			// milliseconds, while a positive time such as 1500 is kept as is.
			auditData.setAuditedTime(auditData.getAuditedTime()<=0 ? System.currentTimeMillis() : auditData.getAuditedTime());
			ZODAuditServiceContext.getArmAgentMessenger().sendMessage(auditData.getAppName(), AUDIT_TYPE, auditData.toARMJSON());
		}
		catch(ARMException e)
		{
			ZODErrorObject error = ZODAuditExceptionHandler.buildAuditErrorObject(ZohoOneException.ErrorCode.CREATE_AUDIT_FAILED, e.getErrorCode());
			LOGGER.log(Level.WARNING, "Exception while pushing audit error message {0} exception {1}", new Object[] {error.getErrorMessage(), e});			
			ZODAuditServiceContext.getAuditHandler().handleAuditCreationFailure(auditData.getAppId(), auditData, error);
		}
	}
}
