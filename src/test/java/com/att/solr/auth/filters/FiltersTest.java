/*
 * Runs the filters in an embedded Jetty server on a free local port and drives them over HTTP.
 * Behind the filters sits an echo servlet that replies with the method, URI and body. Each test
 * writes its settings to a temporary file that also selects the yaml backend, and the server is
 * stopped after each test. The tests set the responses expected for key checks, sign-on cookies,
 * the IP allow list and the older filter on /legacy.
 */
package com.att.solr.auth.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SolrStandIn;

public class FiltersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private String solr;

	private void start(String settings) throws Exception {
		File config = folder.newFile();
		Files.write(config.toPath(), (settings + "\nbackend=yaml\n").getBytes());
		// Port 0 lets the system pick a free port, which is read back from the connector to build
		// the base URL.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(server, "/solr");
		// AuthenticationFilter sees every request under /solr and reads the settings file.
		// CopyOfAuthenticationFilter is added only for /legacy, with no init parameters.
		context.addFilter(AuthenticationFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST))
				.setInitParameter("configfilepath", config.getPath());
		context.addFilter(CopyOfAuthenticationFilter.class, "/legacy/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new SolrStandIn() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
				InputStream body = req.getInputStream();
				while (body.read() != -1)
					;
				super.service(req, res);
			}
		}), "/");
		server.start();
		solr = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/solr";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Headers come as name/value pairs, for example "Cookie", "a=b". Redirects are not followed,
	 * so a 302 comes back as "redirect " plus its Location.
	 */
	private String send(String method, String path, String body, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(solr + path).openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(false);
		for (int i = 0; i < headers.length; i += 2)
			connection.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		if (connection.getResponseCode() == 302)
			return "redirect " + connection.getHeaderField("Location");
		// Codes of 400 and above carry their text on the error stream. The \\A delimiter makes the
		// scanner return the whole stream as one token, and an empty body gives "".
		Scanner answer = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A");
		return answer.hasNext() ? answer.next().trim() : "";
	}

	@Test
	public void keysAreAuthenticatedAndAuthorized() throws Exception {
		start("allowedips=127.0.0.1");
		assertEquals("Solr: GET /solr/hello2/secureselect", send("GET", "/hello2/secureselect?q=a", null, "auth-key", "readonly-key"));
		String denied = "Authorization failed. Resource does not have necessary permissions.";
		assertEquals(denied, send("POST", "/hello2/secureupdate", "x", "auth-key", "readonly-key"));
		assertEquals(denied, send("POST", "/hello2/secureselect", "x", "auth-key", "readonly-key"));
		assertEquals("Solr: POST /solr/hello2/secureupdate\nx", send("POST", "/hello2/secureupdate", "x", "auth-key", "readwrite-key"));
		assertEquals("Authentication failed", send("GET", "/hello2/secureselect", null, "auth-key", "unknown-key"));
	}

	@Test
	public void signOnCookiesOnProtectedResources() throws Exception {
		start("allowedips=127.0.0.1");
		assertEquals("redirect " + AuthenticationFilter.noCookieURL_PREFIX + URLEncoder.encode(solr + "/admin/collections?action=LIST", "UTF-8")
				+ AuthenticationFilter.noCookieURL_SUFFIX, send("GET", "/admin/collections?action=LIST", null, "Cookie", "attESSec=s"));
		assertEquals("Authentication failed", send("GET", "/admin/collections", null, "Cookie", "attESSec=s; attESHr=h"));
		assertEquals("Authentication failed", send("GET", "/admin/collections", null));
	}

	@Test
	public void otherResourcesPassTheIPAllowList() throws Exception {
		start("allowedips=127.0.0.1");
		assertEquals("Solr: POST /solr/knowledge/select\nq=*:*&rows=10", send("POST", "/knowledge/select", "q=*:*&rows=10"));
		assertEquals("Authentication failed", send("GET", "/knowledge/select", null, "X-Forwarded-For", "10.1.2.3, 127.0.0.1"));
		// Stopping here lets start replace the server; the @After call then stops the second one.
		stop();
		start("ipfilter=false");
		assertEquals("Solr: GET /solr/knowledge/select", send("GET", "/knowledge/select", null, "X-Forwarded-For", "10.1.2.3"));
	}

	@Test
	public void olderFilterNeedsBothCookies() throws Exception {
		start("allowedips=127.0.0.1");
		assertEquals("Solr: GET /solr/legacy/x", send("GET", "/legacy/x?key=k", null, "Cookie", "attESSec=s; attESHr=h"));
		assertEquals("Authentication failed", send("GET", "/legacy/x?key=k", null, "Cookie", "attESHr=h"));
		assertEquals("Authentication failed", send("GET", "/legacy/x", null, "Cookie", "attESSec=s; attESHr=h"));
	}
}
