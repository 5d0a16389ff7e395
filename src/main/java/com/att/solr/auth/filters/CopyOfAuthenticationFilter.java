/*
 * Servlet filter that lets a request through only when it carries a key query parameter and
 * non-empty attESSec and attESHr cookies, and the solvaZa call on attESSec returns non-null. Each
 * failed check writes Authentication failed with status 401. The content type and writer are set
 * before any check runs, so even requests that pass reach the chain with a text/html content type
 * and the writer already obtained.
 */
package com.att.solr.auth.filters;

import solvaZa.solvaZa_2;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyOfAuthenticationFilter implements Filter {
	private ServletContext context;
	/**
	 * Reassigned on every passing request and shared by all requests that use this filter
	 * instance.
	 */
	private String attESSecUEnew=null;
	
    public void init(FilterConfig fConfig) throws ServletException {
        this.context = fConfig.getServletContext();
        this.context.log("AuthenticationFilter initialized");
    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // Only the presence of the key is checked; its value is never used.
        String key = req.getParameter("key");
        
        if(key == null){
        	res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	out.println("Authentication failed");
        	return;
        }
        
        String uri = req.getRequestURI();
        this.context.log("Requested Resource::"+uri);
        
        Cookie[] cookies = req.getCookies();
		if(cookies == null || cookies.length == 0) {
			res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			out.println("Authentication failed");
			return;
		}
		
		String attESSec = null;
		String attESHr = null;
		
		for (int i=0; i < cookies.length; i++){
			Cookie thisCookie = cookies[i];
			String cookieName = thisCookie.getName();
			// Prints each cookie name to standard output up to and including attESSec.
			System.out.println(cookieName);
			if (cookieName == null) {
				out.println("GateServlet: cookieName is null");
			}
			
			// The first cookie named attESSec wins; any later duplicates are ignored.
			if (cookieName.equals("attESSec")) {
				attESSec = thisCookie.getValue();
				break;
			}
		}
		if (attESSec == null || attESSec.length() == 0){
			res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			out.println("Authentication failed");
			return;
		}
	
		for (int i=0; i < cookies.length; i++){
			Cookie thisCookie = cookies[i];
			String cookieName = thisCookie.getName();
			if (cookieName == null) {
				out.println("GateServlet: cookieName is null");
			}	
			
			if (cookieName.equals("attESHr")) {
				attESHr = thisCookie.getValue();
				break;
			}
		}
		if (attESHr == null || attESHr.length() == 0){
			res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			out.println("Authentication failed");
			return;
		}
		
		// Call the solvaZa method to decrypt the cookie string
		String attESSecUnEncrypted = solvaZa_2.solvaZa(attESSec,"CSP","DEVL");
		
		
		// A null result writes a message with no status set and does not continue the chain.
		if (attESSecUnEncrypted==null){
			out.println("GateServlet: solvaZa returned a null string, check CSP env. type.");
			return;
		}
		
		//Replace the || to | | in order to parse it correctly
		StringBuffer sbSecUnEncrypted = new StringBuffer(attESSecUnEncrypted);
		// Same rewrite as in AuthenticationFilter: starting at index 1, each "||" becomes "| |",
		// e.g. "a||b" becomes "a| |b".
		int n=1;
		while (sbSecUnEncrypted.toString().indexOf("||", n) != -1){
			n = sbSecUnEncrypted.toString().indexOf("||", n);
			sbSecUnEncrypted = sbSecUnEncrypted.replace(n, n+2, "| |");
			n = n+2;
		}
		attESSecUEnew = sbSecUnEncrypted.toString();
		
		chain.doFilter(request, response);
		return;
    }

    public void destroy() {
    }

}
