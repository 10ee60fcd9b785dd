package com.draratro.scalar.lib.log.logcollector;

/**
 * Simple interface of database operation for use in logCollector lib
 */
public interface LogDatabase {

    /**
     * begin a transaction
     * 
     * @return errorcode
     * @throws LogDatabaseException
     */
    int beginTransaction() throws LogDatabaseException;

    /**
     * delete several rows
     * 
     * @param tableName
     * @param whereClause
     * @return number of rows deleted
     * @throws LogDatabaseException
     */
    int deleteRows(String tableName, String whereClause) throws LogDatabaseException;

    /**
     * insert content into a table
     * 
     * @param table
     * @param content
     * @return rowid of the inserted content
     * @throws LogDatabaseException
     */
    long insertContent(String table, LogContent content) throws LogDatabaseException;

    /**
     * update content
     * 
     * @param tableName
     * @param content
     * @param whereClause
     * @return number of rows affected
     * @throws LogDatabaseException
     */
    int updateContent(String tableName, LogContent content, String whereClause)
            throws LogDatabaseException;

    /**
     * query specified content from a table
     * 
     * @param query
     * @return ResultSet object correspond to the query result
     * @throws LogDatabaseException
     */
    LogDatabaseResultSet query(String query) throws LogDatabaseException;

    /**
     * re-create a table, note that all the content of the table will lose.
     * @param tableName
     * @param columns column info in the table in "COLUMNNAME TYPE, COLUMNNAME TYPE" format
     * @return errorcode
     * @throws LogDatabaseException
     */
    int recreateTable(String tableName, String columns) throws LogDatabaseException;

    /**
     * create a table
     * @param tableName
     * @param columns column info in the table in "COLUMNNAME TYPE, COLUMNNAME TYPE" format
     * @return errorcode
     * @throws LogDatabaseException
     */
    int createTable(String tableName, String columns) throws LogDatabaseException;

}
