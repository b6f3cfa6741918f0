package com.zoho.zohoone.context;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.zoho.arm.agent.RequestInfo;
import com.zoho.zohoone.ZODUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.vo.audit.ZODAuditData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Maintains the audit context for a specific request flow.
 *
 * <p>This context wraps the current {@link ZODAuditData} instance,
 * stores service identifiers or app-specific metadata, and handles
 * transaction ID generation and context enrichment.</p>
 *
 * <p>It can be used to collect audit-specific information across
 * a request lifecycle and ensure consistency for tracking or logging purposes.</p>
 */
public class ZODAuditContext {
    private static final Logger LOGGER = Logger.getLogger(ZODAuditContext.class.getName());
    private final ZODAuditData auditData;
    private Map<String, AppService> appIdVsAppService;

    /**
     * The transaction id is set before request info is read, so a failure in populateContextInfo
     * still leaves the id. Any exception is only logged, so the context is always built, possibly
     * without request context or actor.
     */
    protected ZODAuditContext() {
        auditData = new ZODAuditData(false);
        try {
            auditData.setTransactionId(generateTransactionId());
            populateContextInfo();
        }
        catch(Exception exp) {
            LOGGER.log(Level.WARNING, "Error while initializing audit context", exp);
        }
    }

    /**
     * No transaction id is generated here; it comes only from the bound async JSON. A binding
     * failure is logged and leaves the data otherwise empty.
     */
    protected ZODAuditContext(JSONObject asyncJSON) {
        auditData = new ZODAuditData(false);
        try {
            auditData.bindJSONObject(asyncJSON);
        }
        catch(Exception exp) {
            LOGGER.log(Level.WARNING, "Error while initializing audit context", exp);
        }
    }
    
    /**
     * Initializes the context for async request.
     * 
     * @param asyncJSON AuditDataJSON
     */
    protected static void initAsyncContext(JSONObject asyncJSON) {
        // Replaces any audit context already stored in this thread's request data.
        ZODRequestContext.getOrInitContext().setModuleData(ZODRequestContext.ZODModule.UNIFIED_AUDIT, new ZODAuditContext(asyncJSON));
    }

    /**
     * Retrieves the instance of the audit context for the current request.
     * <p>
     * This method ensures that an instance of {@link ZODAuditContext} is
     * created and stored within the current request context using {@link ZODRequestContext}.
     * </p>
     *
     * @return the {@link ZODAuditContext} instance associated with the current request
     */
    public static ZODAuditContext getInstance() {
        ZODRequestContextData contextData = ZODRequestContext.getOrInitContext();
        // computeIfAbsent runs the constructor at most once per request data, so the transaction
        // id stays fixed for the request.
        return contextData.getOrInitModuleContext(ZODRequestContext.ZODModule.UNIFIED_AUDIT, ZODAuditContext::new);
    }

    /**
     * Retrieves the current {@link ZODAuditData} instance from the request context.
     * <p>
     * This method accesses the {@link ZODRequestContextData} associated with the
     * current request, extracts the stored {@code ZODAuditData} model
     * from the audit context, and returns it. A new instance is returned
     * when no audit context is present.
     * </p>
     *
     * @return the active {@link ZODAuditData} for the current request context
     */
    public static ZODAuditData getWithDefault() {
        // Never creates or stores a context. When none is present a detached ZODAuditData is
        // returned, and changes to it are not kept for the request.
        ZODRequestContextData requestContext = ZODRequestContext.get();
        var auditContext = requestContext != null ? (ZODAuditContext)requestContext.getModuleContext(ZODRequestContext.ZODModule.UNIFIED_AUDIT) : null;
        var auditData = auditContext != null ? auditContext.auditData : new ZODAuditData();
        return auditData != null ? auditData : new ZODAuditData();
    }

    /**
     * Returns the underlying audit data for this context.
     */
    public ZODAuditData getAuditData() {
        return auditData;
    }

    /**
     * Associates a specific {@link AppService} instance with a given app ID.
     * <p>
     * This allows mapping of application-specific metadata or context
     * to an audit event during its lifecycle within the current request scope.
     * </p>
     *
     * @param appId the unique identifier of the application
     * @param appService the {@link AppService} instance to associate
     * @return the current {@link ZODAuditContext} instance for chaining
     */
    public ZODAuditContext setAppService(String appId, AppService appService) {
        // An invalid app id or service is ignored silently; the call still returns this for
        // chaining.
        if(!IAMUtil.isValid(appId, appService)) {
            return this;
        }

        if(appIdVsAppService == null) {
            appIdVsAppService = new HashMap<>();
        }
        // A later call for the same app id replaces the earlier service.
        appIdVsAppService.put(appId, appService);
        return this;
    }

    /**
     * Retrieves the {@link AppService} instance associated with the given app ID.
     * <p>
     * This allows fetching app-specific metadata or context previously
     * set during the audit lifecycle.
     * </p>
     *
     * @param appId the unique identifier of the application
     * @return the associated {@link AppService} instance, or {@code null} if not found
     */
    public AppService getAppService(String appId) {
        if(!IAMUtil.isValid(appId)) {
            return null;
        }
        return appIdVsAppService != null ? appIdVsAppService.get(appId) : null;
    }

    /**
     * Retrieves the {@link AppService} instance for the specified app ID and organization type.
     * <p>
     * This method first fetches the app service by ID and then validates
     * whether its organization type matches the requested type.
     * </p>
     *
     * @param orgType the organization type to validate against
     * @param appId the unique identifier of the application
     * @return the matching {@link AppService} instance, or {@code null} if not found or type mismatch
     */
    public AppService getAppService(int orgType, String appId) {
        // Zero or negative org types never match.
        if(orgType <= 0) {
            return null;
        }

        if(!IAMUtil.isValid(appId)) {
            return null;
        }

        AppService appService = getAppService(appId);
        if(appService == null || appService.getOrgType() != orgType) {
            return null;
        }

        return appService;
    }

    /**
     * Returns the ARM space an app service's audits are kept in. It matches the ShardKey that
     * toARMJSON writes: the parent app service when there is one, else the app service itself. The
     * directory zaaid and the last argument do not change the space.
     */
    public static String getSpaceIdentifier(String zid, String parentZaaid, String directoryZaaid, String customSpace) {
        return IAMUtil.isValid(parentZaaid) ? parentZaaid : zid;
    }

    private static String generateTransactionId() {
        // With the dashes removed, the 36-character UUID string becomes 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void populateContextInfo() throws ZohoOneException {
        Map<String, Object> requestInfoMap = RequestInfo.getRequestInfo();
        // Without request info, request context and actor id stay unset.
        if(ZODUtil.isEmpty(requestInfoMap)) {
            return;
        }
        auditData.setRequestContext(buildRequestContext(requestInfoMap));
        // The actor id is the "Zuid" entry as a string, or null when the entry is absent.
        auditData.setActorId(requestInfoMap.get("Zuid") != null ? requestInfoMap.get("Zuid").toString() : null);
    }

    /**
     * Fully qualified because the vo audit ZODRequestContext shares its simple name with this
     * package's ZODRequestContext.
     */
    private static com.zoho.zohoone.vo.audit.ZODRequestContext buildRequestContext(Map<String, Object> context) throws ZohoOneException {
        if(ZODUtil.isEmpty(context)) {
            return null;
        }
        com.zoho.zohoone.vo.audit.ZODRequestContext requestContext = new com.zoho.zohoone.vo.audit.ZODRequestContext();
        requestContext.fromARMJSON(new JSONObject(context));
        return requestContext;
    }
}
