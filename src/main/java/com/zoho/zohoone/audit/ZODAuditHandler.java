package com.zoho.zohoone.audit;

import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.audit.ZODAuditData;

/**
 * Base handler for managing unified audit event processing.
 *
 * <p>This abstract class defines the structure for handling audit events across ZohoOne services.
 * Implementations should provide logic for processing audit records that failed to be created.</p>
 *
 * <p>Intended to be extended by developers; the implementation class is supplied by the configured ZohoOne handler.</p>
 */
public abstract class ZODAuditHandler {

    /**
     * Processes an audit event that could not be created.
     * Used as a fallback mechanism when audit events were not successfully created
     * through the normal audit creation pipeline.
     *
     *
     * @param appName     id of the app on which exception encountered
     * @param auditData   audit data to be processed
     * @param errorObject The {@code ZODErrorObject} containing failure details
     *                    such as error type, message, or context.
     * @throws ZohoOneException if processing fails
     */
    public abstract void handleAuditCreationFailure(String appName, ZODAuditData auditData,ZODErrorObject errorObject) throws ZohoOneException;
}
