package com.att.solr.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.att.solr.auth.filters.AuthConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ApplicationKeyDAOTest {

	private void assertSampleKeys(String backend) {
		AuthConfig config = new AuthConfig();
		config.setProperty("backend", backend);
		ApplicationKeyDAO dao = config.getApplicationKeyDAO();

		List<Role> roles = dao.get("readonly-key").getRoles();
		assertEquals(1, roles.size());
		Permission permission = roles.get(0).getPermissions().get(0);
		assertEquals("/solr/hello2/secureselect", permission.getResource());
		assertEquals(Arrays.asList("get"), permission.getPermittedOperations());
		assertEquals(2, dao.get("readwrite-key").getRoles().size());
		assertEquals(Arrays.asList("get", "post"), dao.get("readwrite-key").getRoles().get(1).getPermissions().get(1).getPermittedOperations());
		assertNull(dao.get("unknown-key"));
		List<String> keys = dao.list();
		// list gives no fixed order, so the keys are sorted before comparing.
		Collections.sort(keys);
		assertEquals(Arrays.asList("readonly-key", "readwrite-key"), keys);
	}

	@Test
	public void yamlStore() {
		assertSampleKeys("yaml");
	}

	@Test
	public void memoryStore() {
		assertSampleKeys("memory");
	}

	@Test
	public void mysqlStore() throws Exception {
		// Points the database store at the test schema; this must be set before the store opens
		// its first connection.
		System.setProperty("jdbc.url", "jdbc:mysql://127.0.0.1:3306/test");
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
				Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS key_roles, role_permissions");
			// Splits the script on semicolons and runs each non-blank piece, so no statement in it
			// may contain a semicolon.
			for (String sql : new String(Files.readAllBytes(Paths.get("schema.sql")), "UTF-8").split(";"))
				if (!sql.trim().isEmpty())
					statement.execute(sql);
		}
		assertSampleKeys("mysql");
	}
}
