/*
 * Configures a Hibernate dialect, built on the Oracle 10g dialect, that maps JDBC character types
 * to Unicode column types and maps binary, large-object, bit and bigint types to their own column
 * forms.
 */
package com.zennoza.hibernate;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;

public class SQLServerUnicodeDialect extends Oracle10gDialect {
    public SQLServerUnicodeDialect() {
        // Map character types to their unicode variants
        registerColumnType(Types.VARCHAR, "nvarchar($l)");
        registerColumnType(Types.VARCHAR, "nvarchar(max)");
        registerColumnType(Types.CHAR, "nchar(1)");
        registerColumnType(Types.CLOB, "ntext");
        registerColumnType(Types.BIGINT, "bigint");
        registerColumnType(Types.BIT, "bit");
        registerColumnType(Types.VARBINARY, "image");
        // A VARBINARY of length 8000 or less, say 200, becomes varbinary(200); longer ones use the
        // unsized mapping.
        registerColumnType(Types.VARBINARY, 8000, "varbinary($l)");
        registerColumnType(Types.VARBINARY, "varbinary(max)");
        registerColumnType(Types.BLOB, "varbinary(max)");
        registerColumnType(Types.CLOB, "nvarchar(max)");
    }
}
