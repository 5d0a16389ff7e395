/*
 * Pairs a resource path with the operation names permitted on it, such as "get" and "post" in the
 * sample keys.
 */
package com.att.solr.auth;

import java.util.List;

public class Permission {
	private String resource;
	private List<String> permittedOperations;

	public Permission(String resource, List<String> permittedOperations) {
		this.resource = resource;
		this.permittedOperations = permittedOperations;
	}

	public String getResource() {
		return resource;
	}

	public List<String> getPermittedOperations() {
		return permittedOperations;
	}
}
