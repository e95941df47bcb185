/*
 * Defines five fixed database-type constants, each pairing a lowercase name with an int value from
 * 0 to 4. Two static lookups map a name or an int back to a constant through the parsing inherited
 * from AbstractEnum.
 */
package com.zennoza.rcl;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Typesafe Enum to represent the DbTypes stored for Entity ParticipatingReports
 * 
 */
public class DbTypeEnum extends AbstractEnum {
    private static final long serialVersionUID = 1L;

    public static final DbTypeEnum ORACLE   = new DbTypeEnum("oracle", 0);
    public static final DbTypeEnum SQLSERVER = new DbTypeEnum("sqlserver", 1);
    public static final DbTypeEnum DB2   = new DbTypeEnum("db2", 2);
    public static final DbTypeEnum MYSQL = new DbTypeEnum("mysql", 3);
    public static final DbTypeEnum DERBY = new DbTypeEnum("derby", 4);
    
    public DbTypeEnum(String aName, int aIntValue) {        
        super(aName, aIntValue);
    }

    public static DbTypeEnum parseFromName(String aName){
        // ORACLE only serves as the instance on which the inherited lookup is called, and the
        // result is cast, so anything the lookup returns must be a DbTypeEnum.
        return (DbTypeEnum)ORACLE.defaultParseFromName(aName);
    }

    public static DbTypeEnum parseFromValue(int aValue){
        return (DbTypeEnum)ORACLE.defaultParseFromValue(aValue);
    }   
}
