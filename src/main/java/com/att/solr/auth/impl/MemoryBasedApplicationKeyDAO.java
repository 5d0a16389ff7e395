/*
 * Serves access keys from a map held in memory. The no-argument constructor seeds two sample keys:
 * readonly-key with a reader role, and readwrite-key with reader then writer. Subclasses can pass
 * their own map instead. get returns null for an unknown key, and list returns a new list of the
 * map's keys in no fixed order.
 */
package com.att.solr.auth.impl;

import com.att.solr.auth.ApplicationKey;
import com.att.solr.auth.ApplicationKeyDAO;
import com.att.solr.auth.Permission;
import com.att.solr.auth.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryBasedApplicationKeyDAO implements ApplicationKeyDAO {
	private Map<String, ApplicationKey> keys;

	public MemoryBasedApplicationKeyDAO() {
		Role reader = new Role(Arrays.asList(
				new Permission("/solr/hello2/secureselect", Arrays.asList("get"))));
		Role writer = new Role(Arrays.asList(
				new Permission("/solr/hello2/secureupdate", Arrays.asList("get", "post")),
				new Permission("/solr/admin/collections", Arrays.asList("get", "post"))));
		keys = new HashMap<String, ApplicationKey>();
		keys.put("readonly-key", new ApplicationKey(Arrays.asList(reader)));
		keys.put("readwrite-key", new ApplicationKey(Arrays.asList(reader, writer)));
	}

	protected MemoryBasedApplicationKeyDAO(Map<String, ApplicationKey> keys) {
		this.keys = keys;
	}

	public ApplicationKey get(String accessKey) {
		return keys.get(accessKey);
	}

	public List<String> list() {
		return new ArrayList<String>(keys.keySet());
	}
}
