// Stand-in for the outside ARM agent library: only the members this code calls.
package com.zoho.arm.agent;

import com.zoho.accounts.audit.common.ErrorCode;
import com.zoho.accounts.fw.storage.query.Criteria;

/**
 * Told by the agent about messages it failed to deliver; named by the arm.agent.exceptionclass
 * property.
 */
public interface ARMAgentExceptionHandler {

	void handleException(String appId, String jsonData, String dataSource, ErrorCode error);

	void handleException(String jsonData, Criteria criteria, String dataSource, ErrorCode error);
}
