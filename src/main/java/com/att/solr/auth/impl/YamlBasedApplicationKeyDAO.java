/*
 * Builds the key map for the in-memory store from a YAML file. The file needs a top-level roles
 * mapping, from role name to a list of entries with resource and operations, and a keys mapping
 * from key to a list of role names. Roles are built first so that keys can refer to them by name.
 * Read failures become IllegalStateException.
 */
package com.att.solr.auth.impl;

import com.att.solr.auth.ApplicationKey;
import com.att.solr.auth.Permission;
import com.att.solr.auth.Role;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlBasedApplicationKeyDAO extends MemoryBasedApplicationKeyDAO {

	public YamlBasedApplicationKeyDAO(String yamlfilepath) {
		// load is static because it has to run before the superclass constructor receives the map.
		super(load(yamlfilepath));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ApplicationKey> load(String yamlfilepath) {
		Map<String, Map<String, List<Object>>> yaml;
		try (InputStream in = new FileInputStream(yamlfilepath)) {
			yaml = new Yaml().load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + yamlfilepath, e);
		}
		Map<String, Role> roles = new HashMap<String, Role>();
		for (Map.Entry<String, List<Object>> role : yaml.get("roles").entrySet()) {
			List<Permission> permissions = new ArrayList<Permission>();
			for (Object permission : role.getValue()) {
				Map<String, Object> fields = (Map<String, Object>) permission;
				permissions.add(new Permission((String) fields.get("resource"), (List<String>) fields.get("operations")));
			}
			roles.put(role.getKey(), new Role(permissions));
		}
		Map<String, ApplicationKey> keys = new HashMap<String, ApplicationKey>();
		for (Map.Entry<String, List<Object>> key : yaml.get("keys").entrySet()) {
			List<Role> keyRoles = new ArrayList<Role>();
			// Each key's role names are looked up among the roles parsed above.
			for (Object role : key.getValue())
				keyRoles.add(roles.get(role));
			keys.put(key.getKey(), new ApplicationKey(keyRoles));
		}
		return keys;
	}
}
