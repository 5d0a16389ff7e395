/*
 * Holds a role's permissions; the role's name is not kept on the object.
 */
package com.att.solr.auth;

import java.util.List;

public class Role {
	private List<Permission> permissions;

	public Role(List<Permission> permissions) {
		this.permissions = permissions;
	}

	public List<Permission> getPermissions() {
		return permissions;
	}
}
