package com.zoho.zohoone.audit;

import com.zoho.accounts.audit.common.ErrorCode;
import com.zoho.accounts.fw.storage.query.Criteria;
import com.zoho.arm.agent.ARMAgentExceptionHandler;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.context.ZODAuditServiceContext;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.audit.ZODAuditData;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Exception Handler for Audit based Exceptions from ARM.
 *
 * <p>When the ARM agent reported any Exception, this provides the Default notification mechanism .
 * It is responsible for converting ARM errors into standardized ZohoOne error objects
 * and passing them to the configured audit handler.</p>
 */
public class ZODAuditExceptionHandler implements ARMAgentExceptionHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ZODAuditExceptionHandler.class.getName());
	
	@Override
	public void handleException(String appId, String jsonData, String dataSource, ErrorCode error) {
		// The Data slot logs dataSource. A null ARM error is logged as UNKNOWN.
		LOGGER.log(Level.WARNING, "Exception while pushing audit. App: {0}, Data: {1}, Error: {2}", 
				new Object[] { appId, dataSource, (error != null) ? error.getDescription() : "UNKNOWN" });
		
		try {
			// dataSource must hold audit JSON. A parse failure, or getAuditHandler throwing when
			// no handler is configured, ends in the catch below: it is only logged and nothing
			// reaches the ARM agent.
			ZODAuditData auditData = new ZODAuditData(new JSONObject(dataSource));
			var zodError = buildAuditErrorObject(ZohoOneException.ErrorCode.CREATE_AUDIT_FAILED, error);
			ZODAuditServiceContext.getAuditHandler()
								  .handleAuditCreationFailure(appId, auditData, zodError);
		}
		catch (Exception exp) {
			LOGGER.log(Level.SEVERE, "Failed to process audit failure for App: {0}, Data: {1}, Exception: {2}", 
											   new Object[] { appId, dataSource, exp});
		}
	}
	
	@Override
	public void handleException(String jsonData, Criteria criteria, String dataSource, ErrorCode error) {
		// Criteria failures are only logged; the audit handler is not notified.
		LOGGER.log(Level.WARNING, "Audit criteria failure. Criteria: {0}, Data: {1}, Error: {2}", 
				new Object[] { criteria, dataSource, (error != null) ? error.getDescription() : "UNKNOWN" });
	}
	
	/**
	 * Builds a ZODErrorObject from the ARM error object.
	 * 
	 * @param zoErrorCode ZOD specific error code
	 * @param errorCode ARM ErrorCode
	 * @return ZODErrorObject
	 */
	public static ZODErrorObject buildAuditErrorObject(ZohoOneException.ErrorCode zoErrorCode, ErrorCode errorCode){
		ZODErrorObject errorObject = new ZODErrorObject(zoErrorCode);
		
		// With a null ARM error the object carries only the ZOD error code.
		if(errorCode != null) {
			errorObject.setCustomErrorCode(errorCode.getName())
			   		   .setErrorMessage(errorCode.getDescription());
		}
		
		return errorObject;
	}
}
