package app.record;

/**
 * Access to the content read records (table SNCAdContentReadRecord). The SDK works through
 * ContentReadRecordDaoImpl's database and statements.
 */
public interface ContentReadRecordDao {
}
