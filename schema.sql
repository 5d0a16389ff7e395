CREATE TABLE key_roles (
	access_key VARCHAR(128) NOT NULL,
	role VARCHAR(64) NOT NULL,
	PRIMARY KEY (access_key, role)
);

CREATE TABLE role_permissions (
	role VARCHAR(64) NOT NULL,
	resource VARCHAR(255) NOT NULL,
	operations VARCHAR(64) NOT NULL
);

INSERT INTO role_permissions VALUES ('reader', '/solr/hello2/secureselect', 'get');
INSERT INTO role_permissions VALUES ('writer', '/solr/hello2/secureupdate', 'get,post');
INSERT INTO role_permissions VALUES ('writer', '/solr/admin/collections', 'get,post');
INSERT INTO key_roles VALUES ('readonly-key', 'reader');
INSERT INTO key_roles VALUES ('readwrite-key', 'reader');
INSERT INTO key_roles VALUES ('readwrite-key', 'writer');
