/*
 * Holds the filter settings as a Properties table and turns them into the objects the filter
 * needs: a list of allowed address patterns, an on/off flag for address filtering, and a key store
 * picked by the backend setting. Properties must be loaded before these getters are called,
 * because each one reads the current value and falls back to a default.
 */
package com.att.solr.auth.filters;

import com.att.solr.auth.ApplicationKeyDAO;
import com.att.solr.auth.impl.DatabaseBackedApplicationDAO;
import com.att.solr.auth.impl.MemoryBasedApplicationKeyDAO;
import com.att.solr.auth.impl.YamlBasedApplicationKeyDAO;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthConfig extends Properties {
	public static final String YAML_BACKEND = "yaml";
	public static final String MEMORY_BACKEND = "memory";
	public static final String MYSQL_BACKEND = "mysql";
	
	private Logger logger = LoggerFactory.getLogger(AuthConfig.class);
	
	List<String> getAllowedIPAddresses(){
		String allowedips = getProperty("allowedips", "");
		// An unset value gives a one-element list holding the empty string, because splitting ""
		// returns [""]. Entries are not trimmed, so "a, b" keeps a leading space.
		return Arrays.asList(allowedips.split(","));
	}
	
	public boolean isIPFilteringEnabled(){
		String ipfilterEnabled = getProperty("ipfilter", "true");
		// Any value other than a case-insensitive true, such as "yes", turns filtering off.
		if("true".equalsIgnoreCase(ipfilterEnabled))
			return true;
		return false;
	}
	
	public ApplicationKeyDAO getApplicationKeyDAO(){
		String backend = getProperty("backend", YAML_BACKEND);
		
		if(backend.equalsIgnoreCase(YAML_BACKEND)){
			logger.info("Using YAML backed role definition");
			String yamlfilepath = this.getProperty("yamlfilepath", "userroles.yml");
			return new YamlBasedApplicationKeyDAO(yamlfilepath);
		}
		
		else if(backend.equalsIgnoreCase(MEMORY_BACKEND)){
			logger.info("Using Memory backed role definition");
			return new MemoryBasedApplicationKeyDAO();
		}
		
		else if(backend.equalsIgnoreCase(MYSQL_BACKEND)){
			logger.info("Using Database backed role definition");
			return new DatabaseBackedApplicationDAO();
		}
		// Reached for any other name, such as "postgres"; init lets this exception propagate.
		throw new IllegalArgumentException("Unknown backend: " + backend);
	}
}
