/*
 * Wraps a per-group CertificateDatabase so that certificates for one loader group are read from
 * and written to a single table named from the group. The group name given to the constructor both
 * opens the database and sets the table name, so each instance serves exactly one group. Storing
 * first asks the database to create that table and inserts only if that succeeds.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import android.content.Context;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;

/**
 * DatabaseCertificateStore is an implementation of GroupedLoaderCertificateStore which stores certificates in a CertificateDatabase,
 * one table per loader group.
 */
public class DatabaseCertificateStore implements GroupedLoaderCertificateStore {

    private static final String logTag = "DatabaseCertificateStore";

    private final CertificateDatabase database;

    private final String groupName;

    public DatabaseCertificateStore(final Context context, final String groupName) {
        this.groupName = groupName;
        database = new CertificateDatabase(context, groupName);
    }

    /**
     * Reads from the group table without creating it first; synchronized on this instance, like
     * storeCertificate, so reads and writes through one store never overlap.
     */
    @Override
    public synchronized LoaderCertificate getCertificate(final String resourceTag) {
        return database.getCertificate(getTableName(groupName), resourceTag);
    }

    @Override
    public synchronized boolean storeCertificate(final LoaderCertificate certificate) {
        // Table creation is attempted on every store call; a false result is logged and returned
        // without trying the insert.
        if(!database.createTable(getTableName(groupName))) {
            DataLoaderLogger.getInstance().d(logTag, "Failed to create certificate group table for loader group[%s].", groupName);
            return false;
        }

        return database.insertCertificate(getTableName(groupName), certificate);
    }

    private String getTableName(final String groupName) {
        // For group "news" this yields "table_certificate_news".
        return "table_certificate_" + groupName;
    }

}
