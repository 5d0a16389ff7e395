// Stand-in for Solr behind the filter: answers each request with its method, path and body.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SolrStandIn extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.setContentType("text/plain");
		PrintWriter out = res.getWriter();
		out.println("Solr: " + req.getMethod() + " " + req.getRequestURI());
		BufferedReader body = req.getReader();
		for (int c = body.read(); c != -1; c = body.read())
			out.write(c);
	}
}
