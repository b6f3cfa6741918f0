/*
 * Keeps one shared agent whose settings come from a properties file under the configured
 * application home. The agent is built when the class initializes and is replaced as a whole by
 * reInit. Callers of getInstance therefore see either the old settings or the new ones, never a
 * mix.
 */
package com.zoho.zohoone;

import com.zoho.conf.Configuration;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZBSMAgentManager {
    private static final Logger LOGGER = Logger.getLogger(ZBSMAgentManager.class.getName());
    /**
     * Volatile so that the swap made in reInit is visible to readers calling getInstance without
     * taking the lock.
     */
    private static volatile ZBSMAgent ZBSM_AGENT = new ZBSMAgent(loadProperties());
    private static final Object AGENT_LOCK = new Object();

    public static class ZBSMAgent {
        private final Properties properties;

        private ZBSMAgent(Properties properties) {
            this.properties = properties;
        }

        public String getZohoOneHandlerClassName() {
            // Yields null when the key is absent, including when loading failed.
            return this.properties.getProperty("com.zoho.zohoone.handler");
        }

        /**
         * Hands out the agent's own Properties object, so caller changes alter the agent's
         * settings.
         */
        public Properties getProperties() {
            return this.properties;
        }
    }

    public static ZBSMAgent getInstance() {
        return ZBSM_AGENT;
    }

    private static Properties loadProperties() {
        Properties prop = new Properties();
        String filePath = getPropertyFilePath();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            prop.load(fis);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception loading agent properties from: " + filePath, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception loading agent properties from: " + filePath, e);
                }
            }
        }
        return prop;
    }

    private static String getPropertyFilePath() {
        return Configuration.getString("app.home") + "/conf/zbsmagent/zbsmagent.properties";
    }

    public static void reInit() {
        // Serializes concurrent re-initializations; readers never wait on this lock.
        synchronized (AGENT_LOCK) {
            ZBSM_AGENT = new ZBSMAgent(loadProperties());
            LOGGER.log(Level.INFO, "ZBSMAgent has been re-initialized.");
        }
    }
}
