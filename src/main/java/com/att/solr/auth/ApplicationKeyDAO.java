/*
 * Contract for resolving an access key to its application key record and for listing entries as
 * strings.
 */
package com.att.solr.auth;

import java.util.List;

public interface ApplicationKeyDAO {
	public ApplicationKey get(String accessKey);
	public List<String> list();
}
