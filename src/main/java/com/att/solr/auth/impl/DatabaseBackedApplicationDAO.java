/*
 * Reads access keys from a JDBC database, opening a new connection for each call from the
 * jdbc.url, jdbc.user and jdbc.password system properties. get joins key_roles to
 * role_permissions, groups the rows by role into Roles, and returns null when the key has no rows.
 * list returns each distinct key. SQL failures surface as IllegalStateException.
 */
package com.att.solr.auth.impl;

import com.att.solr.auth.ApplicationKey;
import com.att.solr.auth.ApplicationKeyDAO;
import com.att.solr.auth.Permission;
import com.att.solr.auth.Role;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseBackedApplicationDAO implements ApplicationKeyDAO {

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:mysql://localhost:3306/solrauth"),
				System.getProperty("jdbc.user", "root"), System.getProperty("jdbc.password", ""));
	}

	public ApplicationKey get(String accessKey) {
		// The LEFT JOIN keeps a role that has no permission rows, with a null resource; ORDER BY
		// returns the roles sorted by name.
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(
				"SELECT k.role, p.resource, p.operations FROM key_roles k"
				+ " LEFT JOIN role_permissions p ON p.role = k.role WHERE k.access_key = ? ORDER BY k.role")) {
			statement.setString(1, accessKey);
			ResultSet rows = statement.executeQuery();
			// Keyed by role name in first-seen order, so with the ORDER BY the key's roles come
			// out sorted by name.
			Map<String, List<Permission>> roles = new LinkedHashMap<String, List<Permission>>();
			while (rows.next()) {
				List<Permission> permissions = roles.get(rows.getString(1));
				if (permissions == null)
					roles.put(rows.getString(1), permissions = new ArrayList<Permission>());
				// A null resource marks a role with no permission rows, which is kept with an
				// empty list. Operations are stored comma-separated, so "get,post" becomes [get,
				// post].
				if (rows.getString(2) != null)
					permissions.add(new Permission(rows.getString(2), Arrays.asList(rows.getString(3).split(","))));
			}
			if (roles.isEmpty())
				return null;
			List<Role> keyRoles = new ArrayList<Role>();
			for (List<Permission> permissions : roles.values())
				keyRoles.add(new Role(permissions));
			return new ApplicationKey(keyRoles);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read application key", e);
		}
	}

	public List<String> list() {
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(
				"SELECT DISTINCT access_key FROM key_roles")) {
			ResultSet rows = statement.executeQuery();
			List<String> keys = new ArrayList<String>();
			while (rows.next())
				keys.add(rows.getString(1));
			return keys;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot list application keys", e);
		}
	}
}
