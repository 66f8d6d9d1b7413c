package com.solvavo.reporting;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs src/main/webapp in Jetty as jetty:run does (web.xml, WEB-INF/jetty-env.xml, JSP), each
 * start with its own class loader, and keeps all that the JVM prints.
 */
public class WebApp {
	public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				console.write(b);
				OUT.write(b);
			}
		}, true));
	}

	/** Starts the application with the settings home given; returns its base URL. */
	public static String start(String home) throws Exception {
		System.setProperty("konyreports.home", home);
		Server server = new Server(0);
		Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
		classes.addAfter(FragmentConfiguration.class.getName(), EnvConfiguration.class.getName(),
				PlusConfiguration.class.getName());
		classes.addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setExtraClasspath("target/classes");
		server.setHandler(context);
		server.start();
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	/** Loads the schema and sample data again, as the README says. */
	public static void loadDatabase() throws Exception {
		Process load = new ProcessBuilder("mysql", "-uroot").inheritIO().redirectInput(new java.io.File("sql/reports.sql")).start();
		if (load.waitFor() != 0)
			throw new IllegalStateException("mysql -uroot < sql/reports.sql failed");
	}

	public static String output() {
		synchronized (OUT) {
			return OUT.toString();
		}
	}
}
