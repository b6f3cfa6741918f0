// Stand-in for the outside ARM agent library: only the members this code calls.
package com.zoho.arm.agent;

import com.zoho.accounts.audit.common.ARMException;

import java.util.Properties;

public class ARMMessenger {

	public static enum ARMAgentMode {
		ZoUResaAgent
	}

	/**
	 * An agent set up from arm.agent.* properties. This stand-in keeps messages in memory, so the
	 * properties (service url, iam service, exception class) are not read.
	 */
	public static class ArmCustomAgent {

		private final ARMAgentMessenger messenger = new ARMAgentMessenger();

		public ArmCustomAgent(ARMAgentMode mode, Properties properties) {
		}

		public ARMAgentMessenger getInstance() throws ARMException {
			return messenger;
		}
	}
}
