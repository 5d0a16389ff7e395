/*
 * Decides whether a request's client address must be rejected by testing it against a list of
 * regex patterns, with a switch that turns the check off.
 */
package com.att.solr.auth.filters;

import com.att.servlet.utils.Utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IPFilter {
	private Logger logger = LoggerFactory.getLogger(IPFilter.class);
	
	private List<String> allowedIPs = null;
	private boolean isEnabled = true;
	
	public IPFilter(List<String> allowedIPs, boolean isEnabled) {
		this.allowedIPs = allowedIPs;
		this.isEnabled = isEnabled;
		
		logger.info("Allowed IPs:");
		for(String allowedIp: allowedIPs){
			logger.info(allowedIp);
		}
	}

	/**
	 * Returns true when the request must be rejected, i.e. filtering is enabled
	 * and the client address matches none of the allowed patterns.
	 */
	public boolean filter(HttpServletRequest request) {
		if(!isEnabled)
			return false;
		
		if (request == null)
			throw new NullPointerException("Cannot accept a null request in IPFilter");

		// The address comes from the Utils helper, and the result depends on how that helper reads
		// it.
		String checkIP = Utils.getClientIpAddr(request);
		logger.info("CheckIP: "+checkIP);
		// Each pattern must match the whole address, e.g. "10\\.0\\..*" admits 10.0.3.4. Null
		// entries are skipped, and an empty list rejects every address.
		for (String allowedIP : allowedIPs) {
			if (allowedIP == null)
				continue;
			else {
				synchronized (allowedIP) {
					if (checkIP.matches(allowedIP)) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
