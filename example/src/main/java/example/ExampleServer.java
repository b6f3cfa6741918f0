/*
 * Wires up the example host. start brings up CentralServer, points the system properties at it and
 * then starts Jetty. The returned ExampleServer keeps both servers, so getPort, getCentral and
 * stop act on the pair. main calls start and then blocks on Jetty.
 */
package example;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.zohoone.filter.ZODAgentFilter;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import standin.CentralServer;
import standin.SignInFilter;

/**
 * Starts the example host: the central-server stand-in on a free port, then Jetty on localhost
 * with the sign-in stand-in and ZODAgentFilter on every path. The port comes from the first
 * argument, else the system property "port", else 8080; 0 picks a free one.
 */
public class ExampleServer {

	private final Server jetty;
	private final CentralServer central;

	private ExampleServer(Server jetty, CentralServer central) {
		this.jetty = jetty;
		this.central = central;
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric first argument throws NumberFormatException; Integer.getInteger also falls
		// back to 8080 when the property is not a number.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
		ExampleServer server = start(port);
		System.out.println("Example server on http://localhost:" + server.getPort() + ", central-server stand-in on " + server.getCentral().getURL());
		// Blocks the main thread until Jetty stops.
		server.jetty.join();
	}

	/**
	 * Sets the system properties the filter and the stand-ins read, then starts both servers.
	 */
	public static ExampleServer start(int port) throws Exception {
		// CentralServer has to be running before the properties are set, since they carry its URL.
		CentralServer central = CentralServer.start(0);
		System.setProperty("com.zoho.zohoone.handler", ExampleHandler.class.getName());
		System.setProperty(AccountsConfiguration.ZOHOONE_INTERNAL_SERVER_URL.name(), central.getURL());
		System.setProperty(AccountsConfiguration.ZOHOONE_SERVER_URL.name(), central.getURL());

		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		connector.setPort(port);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// Filters on the same path run in the order they were added, so SignInFilter sees each
		// request before ZODAgentFilter. Only direct requests pass through them, not forwards or
		// includes.
		context.addFilter(SignInFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(ZODAgentFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		jetty.setHandler(context);
		try {
			jetty.start();
		} catch (Exception e) {
			// If Jetty fails to start, the already running CentralServer is stopped before the
			// error is passed on.
			central.stop();
			throw e;
		}
		return new ExampleServer(jetty, central);
	}

	public int getPort() {
		// getLocalPort gives the bound port, so when 0 was asked for, this reports the port
		// actually picked.
		return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	public CentralServer getCentral() {
		return central;
	}

	public void stop() throws Exception {
		jetty.stop();
		central.stop();
	}
}
