/*
 * Stores string records in one SQLite table and encrypts each one with AES before it is inserted.
 * Each row also carries a priority and an insert time. Public methods are synchronized on the
 * instance, and they pass work to private helpers that build SQL against mTableName through the
 * shared mDatabase handle. Rows are read back newest id first, filtered by insert time and
 * priority. They are removed by an id list, by an insert-time cutoff, or by trimming the oldest
 * ids once the row count passes a maximum. Read, insert and delete failures are logged and passed
 * to stat, which does nothing here. close sets the handle to null, so it must come last.
 */
package com.fenvevio.aclog.aclog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvevio.aclog.log.NGLog;
import com.fenvevio.aclog.security.AES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultAcLogDao implements IAcLogPersist {
    private static final String TAG = "DefaultAcLogDao";

    protected static final NGLog Logger = NGLog.createNGLog(DefaultAcLogDao.class.getName());

    protected static final String DATABASE_NAME = "aclog_stat_default.db";

    protected static final int DATABASE_VERSION = 1;

    protected static final String TABLE_NAME = "stat";

    protected static final String COLUMN_NAME_KEY_ID = "_id";

    protected static final String COLUMN_NAME_DATA = "data";

    protected static final String COLUMN_NAME_PRIORITY = "priority";

    protected static final String COLUMN_NAME_INSERT_TIME = "insert_time";

    protected static final String COLUMN_NAME_EXTEND1 = "extend1";

    protected static final String COLUMN_NAME_EXTEND2 = "extend2";

    /**
     * Codes given to stat: the three failure codes come from catch blocks, while SIZE_LIMITED and
     * REMOVE_EXPIRED are sent only after a removal that deleted at least one row.
     */
    public static final int READ_FAILED = 1;

    public static final int INSERT_FAILED = 2;
    public static final int SIZE_LIMITED = 3;
    public static final int DELETE_FAILED = 4;
    public static final int REMOVE_EXPIRED = 5;

    /**
     * Every query uses this table; a constructor replaces the default only with a non-null,
     * non-empty name.
     */
    protected String mTableName = TABLE_NAME;

    /**
     * The single %s takes the table name; getStatInfoList reads the columns by position 0 to 5 in
     * exactly this order.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS %s ("
            + COLUMN_NAME_KEY_ID + " integer primary key AUTOINCREMENT," + COLUMN_NAME_DATA + " blob,"
            + COLUMN_NAME_PRIORITY + " int," + COLUMN_NAME_INSERT_TIME + " long," + COLUMN_NAME_EXTEND1
            + " int," + COLUMN_NAME_EXTEND2 + " text)";

    protected SQLiteDatabase mDatabase;

    /**
     * The empty table name is ignored by initDB, so the default table "stat" is used in the
     * default database file.
     */
    public DefaultAcLogDao(Context context) {
        initDB(context, DATABASE_NAME, "");
    }

    public DefaultAcLogDao(Context context, String databaseName, String tableName) {
        initDB(context, databaseName, tableName);
    }

    /**
     * Wraps a database that is already open; no table is created here, so the table must already
     * exist or every query fails inside its catch.
     */
    public DefaultAcLogDao(SQLiteDatabase db, String tableName) {
        mDatabase = db;
        if (tableName != null && !tableName.isEmpty()) {
            mTableName = tableName;
        }
    }

    public DefaultAcLogDao(SQLiteDatabase db) {
        this(db, "");
    }

    @Override
    public synchronized void add(long insertTime, int priority, String data) {
        addImpl(insertTime, priority, data);
    }

    @Override
    public synchronized void add(long insertTime, int priority, Collection<String> dataSet) {
        addImpl(insertTime, priority, dataSet);
    }

    @Override
    public synchronized Map<Integer, String> fetch(long insertTime, int priority) {
        return fetch(insertTime, priority, Integer.MAX_VALUE);
    }

    @Override
    public synchronized Map<Integer, String> fetch(long insertTime, int priority, int limit) {
        // A negative limit means no limit; it is also sent as the SQL LIMIT text, so -1 becomes
        // 2147483647.
        if (limit < 0) {
            limit = Integer.MAX_VALUE;
        }
        List<StatInfo> statInfoList = getStatInfoList(insertTime, priority, limit);
        Map<Integer, String> fetchData = new HashMap<>();
        if (statInfoList != null && !statInfoList.isEmpty()) {
            fetchData = new HashMap<>(statInfoList.size());
            // Keys are the row ids, which remove(Collection) accepts; each blob is decrypted and
            // turned into a String with the platform default charset, matching getBytes in
            // addImpl.
            for (int i = 0; i < statInfoList.size() && i < limit; i++) {
                fetchData.put(statInfoList.get(i)._id, new String(decrypt(statInfoList.get(i).data)));
            }
        }
        return fetchData;
    }

    @Override
    public synchronized int remove(long expiredTime) {
        int result = removeExpiredData(expiredTime);
        // A failed delete returns -1, so only an actual removal reaches stat.
        if (result > 0) {
            stat(REMOVE_EXPIRED);
        }
        return result;
    }

    @Override
    public synchronized int remove(Collection<Integer> statInfoIds) {
        if (statInfoIds == null || statInfoIds.isEmpty()) {
            return 0;
        }

        // Builds an SQL list: for ids 3, null, 7 the null is skipped and the last comma is dropped
        // before the closing parenthesis, giving (3,7).
        StringBuilder ids = new StringBuilder();
        ids.append('(');
        for (Integer id : statInfoIds) {
            if (id != null) {
                ids.append(id);
                ids.append(',');
            }
        }
        ids = ids.deleteCharAt(ids.length() - 1);
        ids.append(')');
        return removeIds(ids.toString());
    }

    @Override
    public synchronized int getCount() {
        int count = 0;
        if (mDatabase != null) {
            Cursor cursor = null;
            try {
                // The count stays 0 when the handle is null or the query throws.
                cursor = mDatabase.rawQuery("select count(*) from " + mTableName, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns up to overflowCount of the oldest ids (lowest _id first), from one priority when
     * priority is 0 or more and from all rows when it is negative; returns null rather than an
     * empty list when nothing matches or the query fails.
     */
    private List<Integer> collectIds(int priority, int overflowCount) {
        String sql;
        if (priority >= 0) {
            sql = String.format("select %s from %s where %s = %d order by %s asc " + "limit %d", COLUMN_NAME_KEY_ID,
                    mTableName, COLUMN_NAME_PRIORITY, priority, COLUMN_NAME_KEY_ID, overflowCount);
        } else {
            sql = String.format("select %s from %s order by %s asc " + "limit %d", COLUMN_NAME_KEY_ID,
                    mTableName, COLUMN_NAME_KEY_ID, overflowCount);
        }
        if (Logger.isDebug()) {
            Logger.d(TAG, "Collect sql : " + sql);
        }
        Cursor cursor = null;
        List<Integer> ids = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                ids = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    ids.add(id);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Removes rows until at most max remain, taking the oldest rows of the lowest priority value
     * first. Example: 120 rows and max 100 gives 20 to remove; if priority 0 holds 5 rows, those 5
     * are taken and the next priority is asked for 15.
     */
    protected int limitSizeByPriorityAndThenTime(int max) {
        int totalCount = getCount();
        int expectRemoveCount = totalCount - max;
        int removedCount = 0;
        if (expectRemoveCount > 0) {
            int[] priorities = StatPriority.getPriorities();
            // Ascending order makes the lowest priority value lose its rows first.
            Arrays.sort(priorities);

            List<Integer> statInfoIds = new ArrayList<Integer>();
            int iters = priorities.length;
            for (int i = 0; i < iters; ++i) {
                int p = priorities[i];
                List<Integer> currentPriIds = collectIds(p, expectRemoveCount);
                if (currentPriIds != null && !currentPriIds.isEmpty()) {
                    expectRemoveCount -= currentPriIds.size();
                    statInfoIds.addAll(currentPriIds);
                }
                if (expectRemoveCount <= 0) {
                    break;
                }
            }

            // remove is synchronized; when this is reached from a synchronized caller, the lock is
            // already held, and Java monitors are reentrant.
            removedCount = remove(statInfoIds);
        }
        return removedCount;
    }

    /**
     * Example: 150 rows and max 100 deletes the 50 lowest ids across all priorities; if collectIds
     * returns null, remove returns 0.
     */
    protected int limitSizeByTime(int max) {
        int totalCount = getCount();
        int expectRemoveCount = totalCount - max;
        if (expectRemoveCount > 0) {
            List<Integer> removeIds = collectIds(-1, expectRemoveCount);
            return remove(removeIds);
        }

        return 0;
    }

    @Override
    public synchronized int limitSize(int max) {
        // Trimming here goes by id order alone; priority plays no part.
        int removeCount = limitSizeByTime(max);
        if (removeCount > 0) {
            stat(SIZE_LIMITED);
        }
        return removeCount;
    }

    private void initDB(Context context, String databaseName, String tableName) {
        if (context == null || TextUtils.isEmpty(databaseName)) {
            throw new IllegalArgumentException("parameter error.");
        }
        if (tableName != null && !tableName.isEmpty()) {
            mTableName = tableName;
        }
        // onCreate runs only when the database file is first created. It reads mTableName, so the
        // table name must be set before getWritableDatabase. The table is also created after
        // opening, for files that already exist.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, databaseName, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String sql;
                sql = String.format(CREATE_TABLE_SQL, mTableName);
                db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };
        // For a new file, getWritableDatabase calls onCreate, which reads mTableName.
        mDatabase = helper.getWritableDatabase();
        mDatabase.execSQL(String.format(CREATE_TABLE_SQL, mTableName));
    }

    @Override
    public synchronized void close() {
        // A second close throws on the null handle, and the catch only prints the trace.
        try {
            mDatabase.close();
            mDatabase = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private long addImpl(long insertTime, int priority, String data) {
        long result = -1;
        // Id 0 is a placeholder; the database assigns the real id through AUTOINCREMENT.
        StatInfo statInfo = new StatInfo(0, encrypt(data.getBytes()), priority, insertTime);
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME_DATA, statInfo.data);
            cv.put(COLUMN_NAME_PRIORITY, statInfo.priority);
            cv.put(COLUMN_NAME_INSERT_TIME, statInfo.insertTime);
            cv.put(COLUMN_NAME_EXTEND1, statInfo.extend1);
            cv.put(COLUMN_NAME_EXTEND2, statInfo.extend2);
            // insert returns the new row id, or -1 on failure without throwing; the public add
            // does not return this value.
            result = mDatabase.insert(mTableName, null, cv);
            Logger.d("Stat# result: " + result);
        } catch (Exception e) {
            Logger.e(e);
            stat(INSERT_FAILED);
        }
        return result;
    }

    private long addImpl(long insertTime, int priority, Collection<String> dataSet) {

        long result = -1;
        try {
            // All rows commit together: if any row throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back every row. The result is the collection size, not a count
            // of the rows that insert reports as written.
            mDatabase.beginTransaction();
            for (String data : dataSet) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_NAME_DATA, encrypt(data.getBytes()));
                cv.put(COLUMN_NAME_PRIORITY, priority);
                cv.put(COLUMN_NAME_INSERT_TIME, insertTime);
                cv.put(COLUMN_NAME_EXTEND1, "");
                cv.put(COLUMN_NAME_EXTEND2, "");
                mDatabase.insert(mTableName, null, cv);
            }
            mDatabase.setTransactionSuccessful();
            result = dataSet.size();
            Logger.d("Stat# result: " + result);
        } catch (Exception e) {
            Logger.e(e);
            stat(INSERT_FAILED);
        } finally {
            mDatabase.endTransaction();
        }
        return result;
    }

    /**
     * The query asks for all columns (null), so positions 0 to 5 must follow CREATE_TABLE_SQL.
     * Returns an empty list, never null, when nothing matches or the query fails.
     */
    protected List<StatInfo> getStatInfoList(String selection, String[] selectionArgs, String groupBy,
                                             String having, String orderBy, String limit) {

        List<StatInfo> statInfoList = new ArrayList<StatInfo>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(mTableName, null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    byte[] data = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
                    int extend1 = cursor.getInt(4);
                    String extend2 = cursor.getString(5);
                    statInfoList.add(new StatInfo(id, data, priority, insertTime, extend1, extend2));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            stat(READ_FAILED);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statInfoList;
    }

    /**
     * Rows of exactly this priority, newest id first, with no limit.
     */
    private List<StatInfo> getStatInfoListByPriority(int priority) {
        return getStatInfoList(COLUMN_NAME_PRIORITY + "=?", new String[]{String.valueOf(priority)},
                null, null, COLUMN_NAME_KEY_ID + " DESC", null);
    }

    /**
     * Rows strictly older than insertTime, newest id first, with no limit.
     */
    private List<StatInfo> getStatInfoListByInsertTime(long insertTime) {
        return getStatInfoList(COLUMN_NAME_INSERT_TIME + "<?", new String[]{String.valueOf(insertTime)},
                null, null, COLUMN_NAME_KEY_ID + " DESC", null);
    }

    /**
     * Rows strictly older than insertTime with exactly this priority, newest id first, at most
     * limit rows; both values are bound as strings.
     */
    protected List<StatInfo> getStatInfoList(long insertTime, int priority, int limit) {
        return getStatInfoList(COLUMN_NAME_INSERT_TIME + "<? AND " + COLUMN_NAME_PRIORITY + "=?",
                new String[]{String.valueOf(insertTime), String.valueOf(priority)}, null, null, COLUMN_NAME_KEY_ID + " DESC",
                String.valueOf(limit));
    }

    private int removeIds(String ids) {
        int result = -1;
        try {
            // The parenthesized list becomes the IN operand; the result is the number of deleted
            // rows, or -1 if delete throws.
            result = mDatabase.delete(mTableName, COLUMN_NAME_KEY_ID + " in " + ids, null);
            Logger.d("Stat# result:%d, ids:%s ", result, ids);
        } catch (Exception e) {
            Logger.e(e);
            stat(DELETE_FAILED);
        }
        return result;
    }

    private int removeExpiredData(long expired) {
        int result = -1;
        try {
            // Deletes rows whose insert_time is strictly less than expired; the result is the
            // number of deleted rows, or -1 on an exception.
            result = mDatabase.delete(mTableName, COLUMN_NAME_INSERT_TIME + "<" + expired, null);
            Logger.d("Stat# result:%d, expired:%d ", result, expired);
        } catch (Exception e) {
            Logger.e(e);
            stat(DELETE_FAILED);
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // Null and empty input both give an empty array, so an empty string is stored as an empty
        // blob and comes back from fetch as "".
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        // encrypt and decrypt must pass the same key argument, or stored rows cannot be read back.
        return AES.encrypt(data, "AES_KEY_16_BYTES");
    }

    @Override
    public byte[] decrypt(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        return AES.decrypt(data, "AES_KEY_16_BYTES");
    }

    /**
     * Hook for subclasses; it receives one of the codes above and does nothing here.
     */
    protected void stat(int statCode) { }

}
