/*
 * Picks the client address: the first X-Forwarded-For entry, trimmed, when that header is
 * non-empty, else the remote address.
 */
package com.att.servlet.utils;

import javax.servlet.http.HttpServletRequest;

public class Utils {

	public static String getClientIpAddr(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (forwardedFor != null && forwardedFor.length() > 0)
			return forwardedFor.split(",")[0].trim();
		return request.getRemoteAddr();
	}
}
