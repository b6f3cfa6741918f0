package com.zoho.zohoone.vo.audit;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.zohoone.ZohoOneUtil;
import com.zoho.zohoone.context.ZODAuditContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZODAuditValidator {
    
	private static final Logger LOGGER = Logger.getLogger(ZODAuditValidator.class.getName());

    /**
     * Returns null when orgType is null, zid is zero or negative, nothing is found, or any
     * exception is thrown. Callers must handle null.
     */
    protected static AppService validateAndGetAppService(AccountsConstants.OrgType orgType, long zid) {
        if (orgType != null && zid > 0) {
            String zidStr = String.valueOf(zid);
            int orgTypeId = orgType.getType();

            try {
                ZODAuditContext auditContext = ZODAuditContext.getInstance();
                AppService appService = auditContext.getAppService(orgTypeId, zidStr);

                //Returning the appService from the context.
                if (appService != null) {
                    return appService;
                }

                //Fetching the app account or the service org for the zid and caching it in the context
                AppService orgService = AccountsConstants.OrgType.isAppAccountType(orgTypeId) ? ZohoOneUtil.getAppAccount(orgTypeId, zid) : ZohoOneUtil.getServiceOrg(orgTypeId, zid);
                // Only found services are cached, so a miss is looked up again on the next call.
                if (orgService != null) {
                    auditContext.setAppService(zidStr, orgService);
                }
                return orgService;
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception while validating zid", e);

                return null;
            }
        }
        return null;
    }


    /**
     * Checks that the audit data has the app id, app name and activity,
     * and a transaction ID or a related transaction ID.
     */
    public static boolean validate(ZODAuditData auditData) {
        if (auditData == null) {
            return false;
        }
        // App id, app name and activity are all required. Either the transaction id or the related
        // transaction id is enough.
        return IAMUtil.isValid(new Object[]{auditData.getAppId(), auditData.getAppName(), auditData.getActivity()})
            && (IAMUtil.isValid(auditData.getTransactionId()) || IAMUtil.isValid(auditData.getRelatedTransactionId()));
    }
}
