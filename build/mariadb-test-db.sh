#!/usr/bin/env bash
# Starts the local MariaDB (Debian's mariadb-server) and creates the database and user that the
# licenseserver tests use by default (see LicenseServerTest: -Dlicsrv.db.url/user/password or
# LICSRV_DB_URL/USER/PASSWORD override them). Safe to run again.
set -euo pipefail
DB=${LICSRV_DB_NAME:-licsrv_test}
USER=${LICSRV_DB_USER:-licsrv}
PASS=${LICSRV_DB_PASSWORD:-licsrv}
if ! mysqladmin -uroot ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $DB;
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
GRANT ALL ON $DB.* TO '$USER'@'127.0.0.1';
GRANT ALL ON $DB.* TO '$USER'@'localhost';
SQL
