package com.zoho.zohoone.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Holds request-scoped context data for ZohoOne.
 *
 * <p>This class stores module-wise context objects (e.g., audit context) associated with the current request.
 * It is internally backed by a thread-safe map and allows adding, retrieving, or lazily initializing context
 * for specific {@link ZODRequestContext.ZODModule}s.</p>
 *
 * <p>Instances of this class are intended to be stored in {@link ZODRequestContext}, which holds the
 * current thread's request-specific data.</p>
 */
public class ZODRequestContextData {
    /**
     * ConcurrentHashMap rejects null keys and values, hence the null guard in setModuleData.
     */
    private final Map<ZODRequestContext.ZODModule, Object> moduleVsContextData = new ConcurrentHashMap<>();

    /**
     * Associates a context object with the specified module.
     *
     * @param module the module to associate with
     * @param data   the context data object
     * @return this {@code ZODRequestContextData} instance for chaining
     */
    public ZODRequestContextData setModuleData(ZODRequestContext.ZODModule module, Object data) {
        // Null input is ignored and any existing entry is kept.
        if(module == null || data == null) {
            return this;
        }
        moduleVsContextData.put(module, data);
        return this;
    }

    /**
     * Retrieves or lazily initializes the module-specific context.
     * <p>
     * If no context exists for the given module, the provided {@code initializer}
     * will be used to create a new instance, which is then stored and returned.
     * </p>
     *
     * @param module the module for which the context is retrieved
     * @param initializer the supplier that creates a new instance if not already present
     * @param <T> the type of the context object
     * @return an existing or newly initialized context instance
     */
    public <T> T getOrInitModuleContext(ZODRequestContext.ZODModule module, Supplier<T> initializer) {
        // The initializer runs only when the module is absent; a null result stores nothing and
        // returns null. As ConcurrentHashMap requires, it must not update this map. The cast is
        // unchecked, so a wrong T fails at the caller with ClassCastException.
        return (T) moduleVsContextData.computeIfAbsent(module, key -> initializer.get());
    }

    /**
     * Retrieves the module-specific context for the given module, if present.
     *
     * @param module the module to retrieve context for
     * @return the stored context object or {@code null} if not present
     */
    public Object getModuleContext(ZODRequestContext.ZODModule module) {
        // Returns null when absent; a null module throws NullPointerException.
        return moduleVsContextData.get(module);
    }
}
