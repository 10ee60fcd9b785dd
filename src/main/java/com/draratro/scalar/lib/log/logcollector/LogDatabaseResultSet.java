package com.draratro.scalar.lib.log.logcollector;

/**
 * Simple interface for database result set operation for use in logCollector lib 
 */
public interface LogDatabaseResultSet {
    /**
     * close resultset
     */
    void close();

    /**
     * get content of current row
     * 
     * @return LogContent,null if cannot get content
     */
    LogContent getContent();

    /**
     * return whether the point is after last row
     * 
     * @return boolean whether the point is after last row
     */
    boolean isAfterLast();

    /**
     * move to first row
     * 
     * @return whether the result is valid
     */
    boolean moveToFirst();

    /**
     * move the point to first row
     * 
     * @return boolean whether the result is valid
     */
    boolean moveToFirstRow();

    /**
     * get row count of the result set
     * 
     * @return rowcount
     */
    int getRowCount();

    /**
     * move the point to next row
     * 
     * @return boolean whether the result is valid
     */
    boolean moveToNext();

    /**
     * get int value of the column in current row
     * 
     * @param name
     * @return value int of the column
     */
    int getInt(String name);

    /**
     * get long value of the column in current row
     * 
     * @param name
     * @return value long of the column
     */
    long getLong(String name);

    /**
     * get String value of the column in current row
     * 
     * @param name
     * @return value String of the column
     */
    String getString(String name);

}
