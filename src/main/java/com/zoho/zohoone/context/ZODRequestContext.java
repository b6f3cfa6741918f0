package com.zoho.zohoone.context;

import org.json.JSONObject;

/**
 * Maintains request-scoped context for ZohoOne.
 *
 * <p>This class uses {@link ThreadLocal} to hold request-specific data that is scoped per thread.
 * Ensures data isolation across concurrent requests.</p>
 *
 * <p>Provides APIs to initialize, retrieve, and clear context data for a single request lifecycle.</p>
 *
 * <p><strong>Note:</strong> Always call {@link #clear()} in filters or interceptors after a request completes
 * to prevent memory leaks and potential data cross-contamination in environments where threads are reused.</p>
 */
public class ZODRequestContext {
    /**
     * withInitial makes get() create an empty data object on a thread's first access or after
     * clear(), so get() does not return null unless null was set.
     */
    private static final ThreadLocal<ZODRequestContextData> REQUEST_CONTEXT =
            ThreadLocal.withInitial(ZODRequestContextData::new);

    /**
     * Supported ZOD modules for which context can be stored.
     */
    public enum ZODModule {
        UNIFIED_AUDIT
        ;
    }

    /**
     * Initializes a new empty {@link ZODRequestContextData} for the current thread.
     * Typically invoked at the start of a request, such as in a servlet filter.
     */
    public static void init() {
        // Discards any module contexts already held by this thread.
        REQUEST_CONTEXT.set(new ZODRequestContextData());
    }
    
    /**
     * Initializes async request context for the given async JSON.
     * 
     * @param asyncJSON AsyncDataJSON
     */
    public static void initAsyncContext(JSONObject asyncJSON) {
    	// init runs first so the async audit context goes into fresh data, not into data left on a
    	// reused thread.
    	init();
    	ZODAuditContext.initAsyncContext(asyncJSON);
    }

    /**
     * Retrieves the {@link ZODRequestContextData} for the current thread if present.
     * Otherwise, sets a new empty instance for the current thread and returns it.
     *
     * @return the current or newly initialized {@link ZODRequestContextData}
     */
    public static ZODRequestContextData getOrInitContext() {
        ZODRequestContextData requestContextData = REQUEST_CONTEXT.get();
        // Reached only if null was explicitly set; otherwise withInitial has already supplied an
        // instance.
        if(requestContextData == null) {
            REQUEST_CONTEXT.set(new ZODRequestContextData());
        }
        return REQUEST_CONTEXT.get();
    }

    /**
     * Retrieves the {@link ZODRequestContextData} of the current thread.
     *
     * @return the current {@link ZODRequestContextData}
     */
    public static ZODRequestContextData get() {
        return REQUEST_CONTEXT.get();
    }

    /**
     * Clears the request-scoped context for the current thread.
     * <p><strong>Important:</strong> This should be called at the end of every request in filters or interceptors
     * to avoid memory leaks and context pollution in thread-pooled environments.</p>
     */
    public static void clear() {
        REQUEST_CONTEXT.remove();
    }
}
