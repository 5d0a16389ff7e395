/*
 * Holds the list of roles an access key grants, kept without copying.
 */
package com.att.solr.auth;

import java.util.List;

public class ApplicationKey {
	private List<Role> roles;

	public ApplicationKey(List<Role> roles) {
		this.roles = roles;
	}

	public List<Role> getRoles() {
		return roles;
	}
}
