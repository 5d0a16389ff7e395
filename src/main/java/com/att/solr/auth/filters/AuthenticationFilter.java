/*
 * Servlet filter that guards a fixed set of paths with key or cookie checks and sends every other
 * path through an address filter. init loads the properties file named by the configfilepath init
 * parameter into AuthConfig, then builds the IPFilter and key store from it, so doFilter relies on
 * init having succeeded. On guarded paths, the auth-key header is looked up to get roles. The
 * request then passes only if some role permission pattern matches the path and lists the
 * lowercase HTTP method. On other paths, a 401 is sent whenever the address filter reports a
 * rejection.
 */
package com.att.solr.auth.filters;

import com.att.solr.auth.ApplicationKey;
import com.att.solr.auth.ApplicationKeyDAO;
import com.att.solr.auth.Permission;
import com.att.solr.auth.Role;

import solvaZa.solvaZa_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationFilter implements Filter {
	private ServletContext context;
	/**
	 * Written by every cookie request that gets through decoding; it lives on the filter instance,
	 * so concurrent requests share it.
	 */
	private String attESSecUEnew=null;
	private Logger logger = LoggerFactory.getLogger(AuthenticationFilter.class);
	/**
	 * The redirect target is this prefix, then the URL-encoded return address, then the suffix.
	 */
	static String noCookieURL_PREFIX ="https://sso.example/empsvcs/hrpinmgt/pagLogin/?retURL=";
	static String noCookieURL_SUFFIX ="&sysName=CSP";
	
	/**
	 * Entries are regexes that must match the whole lowercased request URI; init fills the set.
	 */
	private Set<String> applicableResources = new HashSet<String>();
	private AuthConfig authConfig = null;
	IPFilter ipFilter = null;
	
	private ApplicationKeyDAO appKeyDAO = null;
	
    public void init(FilterConfig fConfig) throws ServletException {
        this.context = fConfig.getServletContext();
        String configfilepath = fConfig.getInitParameter("configfilepath");
        logger.info("Config Filepath: " + configfilepath);
        
        File file = null;
		try {
			file = new File(configfilepath);
			FileInputStream fileInput = new FileInputStream(file);
			authConfig  = new AuthConfig();
			authConfig.load(fileInput);
			fileInput.close();
			
		} catch (FileNotFoundException e) {
			logger.error("Not able to find file: " + configfilepath);
			throw new ServletException(e);
		} catch (IOException e) {
			logger.error("IOException while reading file: " + e.getMessage() , e);
			throw new ServletException(e);
		}
        
        // Built only after load so both read the file's values; an unknown backend aborts init
        // with IllegalArgumentException.
        ipFilter = new IPFilter(authConfig.getAllowedIPAddresses(), authConfig.isIPFilteringEnabled());
        appKeyDAO = authConfig.getApplicationKeyDAO();
        
        // These are literal patterns, so each one matches exactly one path, and each must be
        // lowercase to match the lowercased URI.
        applicableResources.add("/solr/hello2/secureselect");
        applicableResources.add("/solr/hello2/secureupdate");
        applicableResources.add("/solr/admin/collections");

        logger.info("AuthenticationFilter initialized");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
    	
    	MultiReadHttpServletRequest req = new MultiReadHttpServletRequest((HttpServletRequest) request);
        HttpServletResponse res = (HttpServletResponse) response;
        
        // Lowercased so it can be compared against permitted operations, e.g. GET becomes get.
        String reqMethod = req.getMethod().toLowerCase();
        String resource = req.getRequestURI();
        logger.info("[" + reqMethod + "] Requested Resource: " + resource);
        
        boolean isAllowedResource=false;
        for(String allowedResource: applicableResources){
        	// No break, so every entry is tried; String.matches needs the full URI to match, not a
        	// substring.
        	if(resource.toLowerCase().matches(allowedResource)){
        		isAllowedResource = true;
        	}
        }
        
        if(isAllowedResource){
        	List<Role> roles = null;
        	// When this header is present, cookies are ignored entirely.
        	String key = req.getHeader("auth-key");
        	if(key!= null){
        		logger.info("auth-key header present");
        		// Resource access has been requested with key-based authentication scheme
        		ApplicationKey appKey = appKeyDAO.get(key);
        		// An unknown key leaves roles null, which later yields 401.
        		if(appKey!=null)
        			roles = appKey.getRoles();
        	}
        	else{
        		Cookie[] cookies = req.getCookies();
        		if(cookies != null && cookies.length > 0) {
        			String attESSec = null;
        			String attESHr = null;
        			for (int i=0; i < cookies.length; i++){
        				Cookie thisCookie = cookies[i];
        				String cookieName = thisCookie.getName();
        				//Note if these is no cookie, Cookies.length = 0 & you never enter this loop
        				if ("attESSec".equals(cookieName)) {
        					attESSec = thisCookie.getValue();
        					break;
        				}
        			}
        			if (attESSec != null && attESSec.length() > 0){
        				for (int i=0; i < cookies.length; i++){
        					Cookie thisCookie = cookies[i];
        					String cookieName = thisCookie.getName();
        					if (cookieName == null) {
        						logger.debug("cookieName is null");
        					}
        					if (cookieName.equals("attESHr")) {
        						attESHr = thisCookie.getValue();
        						break;
        					}
        				}
        				if (attESHr == null || attESHr.length() == 0){
        					logger.info("attESHr cookie not found, redirecting to for logging in");
        					String url = req.getRequestURL().toString();
        					String queryString = req.getQueryString();
        					String returnURL= url;
        					if(queryString != null && queryString.length() > 0)
        						returnURL = url + "?" + queryString;
        					res.sendRedirect(noCookieURL_PREFIX + URLEncoder.encode(returnURL, "UTF-8") + noCookieURL_SUFFIX);
        					return;
        				}
        				logger.debug("attESHr="+attESHr);
        				String attESSecUnEncrypted = solvaZa_2.solvaZa(attESSec,"CSP","DEVL");
        				// A null result ends the request with a text message and no status set.
        				if (attESSecUnEncrypted==null){
        					response.setContentType("text/html");
        					PrintWriter out = response.getWriter();
        					out.println("GateServlet: solvaZa returned a null string, check CSP env. type.");
        					return;
        				}
        				// Replace "||" with "| |" so the fields can be parsed
        				StringBuffer sbSecUnEncrypted = new StringBuffer(attESSecUnEncrypted);
        				// The search starts at index 1, so a "||" at index 0 is left alone. Since
        				// n+2 lands on the inserted second bar, runs are split too: "a|||b"
        				// becomes "a| | |b", and "a||b||c" becomes "a| |b| |c".
        				int n=1;
        				while (sbSecUnEncrypted.toString().indexOf("||", n) != -1){
        					n = sbSecUnEncrypted.toString().indexOf("||", n);
        					sbSecUnEncrypted = sbSecUnEncrypted.replace(n, n+2, "| |");
        					n = n+2;
        				}
        				attESSecUEnew = sbSecUnEncrypted.toString();
        			}
        		}
        	}
        	
        	// Roles are only set in the header branch, so a cookie request that was not redirected
        	// or stopped above still arrives here with null roles and gets 401.
        	if(roles == null){
        		response.setContentType("text/html");
        		res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        		PrintWriter out = response.getWriter();
        		out.println("Authentication failed");
        		return;
        	}
        	
        	// Let's do authorization checks
			boolean authorized = false;
        	// Any matching permission in any role grants access; the loops run to the end without
        	// exiting early.
        	for(Role role: roles){
        		List<Permission> permissions = role.getPermissions();
        		for(Permission permission: permissions){
        			// The permission resource is used as a regex against the lowercased path, and
        			// the method must appear in lowercase in the permitted operations.
        			if (resource.toLowerCase().matches(permission.getResource()) && 
        					permission.getPermittedOperations().contains(reqMethod))
        				authorized = true;
        		}
        	}
        	
        	if(authorized == false){
        		response.setContentType("text/html");
        		res.setStatus(HttpServletResponse.SC_FORBIDDEN);
        		PrintWriter out = response.getWriter();
        		out.println("Authorization failed. Resource does not have necessary permissions.");
        		return;
        	}
        }else{
        	// true means the client address matched no allowed pattern while filtering is on.
        	if(ipFilter.filter(req)){
        		response.setContentType("text/html");
        		res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        		PrintWriter out = response.getWriter();
        		out.println("Authentication failed");
        		return;
        	}
        }   	
        
        
        // The wrapped request, not the original, is passed down the chain.
        chain.doFilter(req, response);
		return;
    }

    public void destroy() {
    }
}
