/*
 * Lazily creates one process-wide ARM agent and one audit handler, each kept in a volatile static
 * field and built under its own lock with double-checked locking. init assembles the agent
 * properties: the URL comes from the accounts configuration, is overridden by the system property
 * when system properties are available, and is paired with the exception class ARM calls when a
 * push fails. getArmAgentMessenger runs init on first use and turns a still-missing agent into a
 * SERVICE_UNAVAILABLE ARMException. getAuditHandler creates the class named by the ZohoOne handler
 * and caches it only once creation succeeds.
 */
package com.zoho.zohoone.context;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.audit.common.ARMException;
import com.zoho.accounts.audit.common.ErrorCode;
import com.zoho.arm.agent.ARMAgentMessenger;
import com.zoho.arm.agent.ARMMessenger;
import com.zoho.zohoone.ZohoOneAPIUtil;
import com.zoho.zohoone.ZohoOneException;
import com.zoho.zohoone.ZohoOneHandler;
import com.zoho.zohoone.audit.ZODAuditExceptionHandler;
import com.zoho.zohoone.audit.ZODAuditHandler;
import com.zoho.zohoone.filter.ZODAgentFilter;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains the ARM agent messenger instance and the audit handler.
 *
 * <p>This class is responsible for initializing and managing the audit service context. It provides methods to obtain the ARM agent messenger and retrieve the audit handler.
 * It ensures that initialization is performed lazily and in a thread-safe manner.</p>
 */
public class ZODAuditServiceContext extends ARMMessenger.ArmCustomAgent{

    /**
     * Volatile so the unlocked first check sees an instance that was fully constructed inside the
     * lock.
     */
    private static volatile ZODAuditServiceContext auditService = null;
    private static volatile ZODAuditHandler auditHandler = null;
    private static final Logger LOGGER = Logger.getLogger(ZODAuditServiceContext.class.getName());
    /**
     * Separate locks, so building the handler never waits on building the agent, or the other way
     * round.
     */
    private static final Object AUDIT_SERVICE_LOCK = new Object();
    private static final Object AUDIT_HANDLER_LOCK = new Object();

    protected ZODAuditServiceContext(ARMMessenger.ARMAgentMode type,Properties prop) {
        super(type,prop);
    }
    protected static void init(){
        // The fast path skips locking once the agent exists; the re-check inside the lock stops
        // two threads that both saw null from each building an agent.
        if(auditService != null){
            return;
        }
        synchronized (AUDIT_SERVICE_LOCK) {
            if (auditService != null) {
                return;
            }

            // Any failure here is logged and swallowed, so auditService stays null and the next
            // call to init tries again.
            try {
                var props = new Properties();
                var systemProps = ZohoOneAPIUtil.getSystemProperties(null);
                var url = AccountsConfiguration.getConfiguration("zbsm.unified.audit.url", "https://audit-service.example");

                if (systemProps != null) {
                    url = systemProps.optString("zbsm_unified_audit_url", url);
                }
                if (url == null) {
                    // This throw lands in the catch below, so a null URL leaves the agent unset
                    // instead of reaching the caller.
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
                }

                props.put("arm.agent.armurl", url);
                props.put("arm.agent.iam.service", "ZohoOne");
                // ARM creates this handler by class name; it sends push failures on to the
                // configured ZODAuditHandler.
                props.put("arm.agent.exceptionclass", ZODAuditExceptionHandler.class.getName());
                auditService = new ZODAuditServiceContext(ARMMessenger.ARMAgentMode.ZoUResaAgent, props);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while initializing audit service", ex);
            }
        }
    }

    public static ZODAuditHandler getAuditHandler() throws ZohoOneException {
        if(auditHandler != null){
            return auditHandler;
        }
        ZohoOneHandler zoHandler = ZODAgentFilter.getZOHandler();
        // With no handler class configured, nothing is cached and every call reaches the final
        // throw.
        if (zoHandler != null && zoHandler.getAuditHandlerClass() != null) {
            synchronized (AUDIT_HANDLER_LOCK) {
                if (auditHandler != null) {
                    return auditHandler;
                }
                try {
                    Class<? extends ZODAuditHandler> auditHandlerImpl = zoHandler.getAuditHandlerClass();
                    // The class needs a no-argument constructor that can be called; if it cannot,
                    // the field stays null and the cause is wrapped in UNSUPPORTED_OPERATION.
                    auditHandler =  auditHandlerImpl.getDeclaredConstructor().newInstance();
                    return auditHandler;
                } catch (Exception exp) {
                    LOGGER.log(Level.WARNING, "Exception while initializing audit handler", exp);
                    throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION, exp);
                }
            }
        }
        LOGGER.log(Level.WARNING, "Audit Handler not configured");
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }

    public static ARMAgentMessenger getArmAgentMessenger() throws ARMException {
        if (auditService == null) {
            init();
        }
        // init only logs its failure, so the agent may still be missing.
        if (auditService == null) {
            throw new ARMException(ErrorCode.SERVICE_UNAVAILABLE);
        }
        return auditService.getInstance();
    }

    /**
     * The ARM agent messenger also runs the audit queries.
     */
    public static ARMAgentMessenger getArmAgentQueryService() throws ARMException {
        // Shares the lazy init and the SERVICE_UNAVAILABLE failure of getArmAgentMessenger.
        return getArmAgentMessenger();
    }
}
