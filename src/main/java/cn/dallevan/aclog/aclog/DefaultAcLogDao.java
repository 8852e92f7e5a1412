/*
 * Stores log strings in a SQLite table, where each row holds the encrypted bytes, a priority and
 * an insert time, and implements the persistence interface that the cache writes to. Constructors
 * either open a database through SQLiteOpenHelper and make sure the table exists, or adopt a
 * database supplied by the caller. Writes encrypt each string's bytes before inserting them. fetch
 * reads the rows older than a given time for one priority, newest id first, and decrypts them into
 * a map from id to content. Rows are deleted by insert time or by id list, and limitSize deletes
 * the oldest ids until the row count fits. Every public operation is synchronized on the instance.
 */
package cn.dallevan.aclog.aclog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.dallevan.aclog.log.NGLog;
import cn.dallevan.aclog.security.AES;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计数据持久化模块
 */
public class DefaultAcLogDao implements IAcLogPersist {
    /**
     * The format slot takes the table name. The column order here is the order that
     * getStatInfoList reads by cursor index 0 to 5, so reordering the columns breaks reads.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS %s (_id integer primary key AUTOINCREMENT," +
            ("data blob,") +
            ("priority int,") +
            ("insert_time long,") +
            ("extend1 int,") +
            ("extend2 text)");

    protected static final int DATABASE_VERSION = 1;
    protected static final String DATABASE_NAME = "aclog_stat_default.db";

    /**
     * These codes are passed to stat, which has an empty body here, so they take effect only in a
     * subclass that overrides it.
     */
    public static final int SIZE_LIMITED = 3;
    public static final int REMOVE_EXPIRED = 5;
    public static final int INSERT_FAILED = 2;
    public static final int READ_FAILED = 1;
    public static final int DELETE_FAILED = 4;
    protected static final String TABLE_NAME = "stat";
    /**
     * Defaults to "stat"; a null or empty table name in any constructor keeps this default.
     */
    protected String mTableName = TABLE_NAME;
    protected static final String COLUMN_NAME_KEY_ID = "_id";
    protected static final String COLUMN_NAME_DATA = "data";
    protected static final String COLUMN_NAME_PRIORITY = "priority";
    protected static final String COLUMN_NAME_INSERT_TIME = "insert_time";
    protected static final String COLUMN_NAME_EXTEND1 = "extend1";
    protected static final String COLUMN_NAME_EXTEND2 = "extend2";

    protected static final NGLog Logger = NGLog.createNGLog(DefaultAcLogDao.class.getName());
    protected SQLiteDatabase mDatabase;

    /**
     * 初始化数据库
     *
     * @param context
     */
    public DefaultAcLogDao(Context context) {
        // Passes an empty table name, so the default table in the default database file is used.
        initDB(context, DATABASE_NAME, "");
    }

    /**
     * 初始化数据库
     *
     * @param context
     * @param dbName
     * @param tableName
     */
    public DefaultAcLogDao(Context context,String dbName,String tableName) {
        initDB(context, dbName, tableName);
    }

    /**
     * Adopts an already open database and does not create the table, so the table must already
     * exist before any reads or writes.
     */
    public DefaultAcLogDao(SQLiteDatabase database,String tableName) {
        mDatabase = database;
        if(tableName==null||tableName.isEmpty())return;
        mTableName = tableName;
    }

    public DefaultAcLogDao(SQLiteDatabase database) {
        this(database,"");
    }

    /**
     * 添加统计数据
     *
     * @param insertTime
     * @param priority
     * @param data
     */
    @Override
    public synchronized void add(long insertTime, int priority, String data) {
        addImpl(insertTime,priority,data);
    }

    @Override
    public synchronized void add(long insertTime, int priority, Collection<String> data) {
        addImpl(insertTime,priority,data);
    }

    /**
     * 获取早于指定插入时间且指定优先级的记录
     * @param insertTime
     * @param priority
     */
    @Override
    public synchronized Map<Integer,String> fetch(long insertTime, int priority) {

        // Integer.MAX_VALUE is passed as the limit, so every matching row is returned.
        return fetch(insertTime,priority,Integer.MAX_VALUE);
    }

    @Override
    public synchronized Map<Integer,String> fetch(long insertTime, int priority,int limit) {

        // A negative limit means no limit. Zero is passed to SQL as LIMIT 0 and yields an empty
        // map.
        if (limit < 0) {
            limit = Integer.MAX_VALUE;
        }
        List<StatInfo> statInfoList = getStatInfoList(insertTime, priority, limit);
        Map<Integer,String> ids2Contents = new HashMap<Integer, String>();
        if ((statInfoList != null) && (!statInfoList.isEmpty())) {
            ids2Contents = new HashMap<Integer, String>(statInfoList.size());
            // Rows arrive newest id first. Each blob is decrypted and decoded with the platform
            // default charset, which matches the getBytes call in addImpl.
            for (int i = 0; (i < statInfoList.size()) && (i < limit); ++i) {
                byte[] datas = decrypt(statInfoList.get(i).data);
                String fullContent = new String(datas);
                ids2Contents.put(statInfoList.get(i)._id, fullContent);
            }
        }
        return ids2Contents;
    }
    /**
     * 移除数据
     */
    @Override
    public synchronized int remove(long removeBeforeThis) {
        // removeExpiredData returns -1 on failure, so REMOVE_EXPIRED is reported only for a
        // positive count.
        int retVal = removeExpiredData(removeBeforeThis);
        if (retVal > 0)
            stat(REMOVE_EXPIRED);

        return retVal;
    }

    @Override
    public synchronized int remove(Collection<Integer> aliveIds) {
        // Null ids are skipped. Example: [3, null, 7] builds "(3,7," and deleting the trailing
        // comma before the closing parenthesis gives "(3,7)". The given ids are deleted.
        if(aliveIds==null||aliveIds.isEmpty())return 0;
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        for (Integer integer : aliveIds) {
            if(integer==null)continue;
            builder.append(integer.intValue());
            builder.append(',');
        }
        builder.deleteCharAt(builder.length()-1);
        builder.append(')');
        return removeIds(builder.toString());
    }

    /**
     * 获取统计数据数目
     *
     * @return 统计数据数目
     */
    @Override
    public synchronized int getCount() {
        int count = 0;
        // Returns 0 when the database has been closed or when the query throws.
        if(mDatabase==null)return 0;
        Cursor cursor = null;
        try {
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
        return count;
    }

    /**
     * Priorities are sorted ascending so that lower priorities are collected first, and each pass
     * asks only for the remaining shortfall, oldest ids first. Example: with 10 rows over the
     * limit and 6 rows at priority 1, the method collects those 6 and then 4 rows of priority 2.
     */
    protected int limitSizeByPriorityAndThenTime(int maxCount){
        int deleteCount = getCount() - maxCount;
        if (deleteCount > 0) {
            // 优先收集优先级较低的
            int[] priorities = StatPriority.getPriorities();
            Arrays.sort(priorities);
            List<Integer> ids = new ArrayList<>();
            for (int priority : priorities) {
                List<Integer> tmpIds = collectIds(priority, deleteCount);
                if (tmpIds != null && !tmpIds.isEmpty()) {
                    deleteCount -= tmpIds.size();
                    ids.addAll(tmpIds);
                }
                // 如果已经达到期望的删除数目
                if (deleteCount <= 0) break;
            }
            // 移除
            return remove(ids);
        }
        return 0;
    }

    /**
     * Example: 25 rows and a maxCount of 20 collect the five smallest ids and delete them. If
     * collectIds returns null, remove returns 0.
     */
    protected int limitSizeByTime(int maxCount){
        int deleteCount = getCount() - maxCount;
        if (deleteCount > 0) {
            List<Integer> ids = collectIds(-1, deleteCount);
            // 移除
            return remove(ids);
        }
        return 0;
    }
    /**
     * 限制大小至最大条数
     *
     * @param maxCount 最大条目数
     * @return 移除的条数
     */
    @Override
    public synchronized int limitSize(int maxCount) {
        // Trims by id order only and ignores priority.
        int retVal = limitSizeByTime(maxCount);
        if (retVal > 0)
            stat(SIZE_LIMITED);

        return retVal;
    }

    /**
     * 收集id
     * @param priority 优先级，小于0时不按优先级筛选
     * @param count
     */
    private List<Integer> collectIds(int priority, int count) {
        List<Integer> collectedIds = null;
        Cursor cursor = null;
        try {
            String sql = null;
            // Ascending _id gives the oldest inserted rows first because the key is AUTOINCREMENT.
            // When nothing matches or the query throws, the method returns null, not an empty
            // list.
            if (priority >= 0) {
                sql = String.format("select %s from %s where %s = %d order by %s asc limit %d",
                        COLUMN_NAME_KEY_ID, mTableName, COLUMN_NAME_PRIORITY, priority, COLUMN_NAME_KEY_ID, count);
            } else {
                sql = String.format("select %s from %s order by %s asc limit %d",
                        COLUMN_NAME_KEY_ID, mTableName, COLUMN_NAME_KEY_ID, count);
            }

            if (Logger.isDebug()) {
                Logger.d(TAG, "Collect sql : " + sql);
            }
            cursor = mDatabase.rawQuery(sql, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // 集合初始化
                collectedIds = new ArrayList<Integer>();
                // 遍历数据
                while (!cursor.isAfterLast()) {
                    // 提取id
                    collectedIds.add(cursor.getInt(0));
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

        return collectedIds;
    }

    /**
     * 初始化DB
     *
     * @param context
     * @param dbName  db名称
     * @param tableName
     */
    private void initDB(Context context, String dbName, String tableName) {
        // check
        if ((context == null) || (TextUtils.isEmpty(dbName))) {
            throw new IllegalArgumentException("parameter error.");
        }

        if (tableName != null && !tableName.isEmpty()) {
            mTableName = tableName;
        }

        // SQLiteOpenHelper calls onCreate only when the database file is first created, so the
        // table is also created after opening, for files that already exist.
        mDatabase = new SQLiteOpenHelper(context, dbName, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(String.format(CREATE_TABLE_SQL, mTableName));
            }

            // The body is empty, so raising DATABASE_VERSION leaves an existing table unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        mDatabase.execSQL(String.format(CREATE_TABLE_SQL, mTableName));
    }

    @Override
    public synchronized void close() {
        try {
            // mDatabase is set to null after closing; getCount checks for this and returns 0.
            mDatabase.close();
            mDatabase = null;
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 添加统计数据
     *
     * @param insertTime 插入时间
     * @param priority   优先级
     * @param data       数据
     */
    private long addImpl(long insertTime, int priority, String data) {
        // 构建数据结构
        StatInfo statInfo = new StatInfo(0, encrypt(data.getBytes()), priority, insertTime);
        // Holds the new row id. It stays -1 when the insert throws, and SQLiteDatabase.insert also
        // returns -1 on failure without throwing.
        long result = -1L;
        try {
            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_DATA, statInfo.data);
            values.put(COLUMN_NAME_PRIORITY, statInfo.priority);
            values.put(COLUMN_NAME_INSERT_TIME, statInfo.insertTime);
            values.put(COLUMN_NAME_EXTEND1, statInfo.extend1);
            values.put(COLUMN_NAME_EXTEND2, statInfo.extend2);

            // 存储
            result = mDatabase.insert(mTableName, null, values);
            Logger.d("Stat# result: " + result);
        } catch (Exception e) {
            Logger.e(e);
            stat(INSERT_FAILED);
        }
        return result;
    }

    private long addImpl(long insertTime, int priority, Collection<String> data){
        long result = -1L;
        try {
            // One batch goes into one transaction. If any insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back the whole batch. On success the result is
            // the number of strings given, not a count of the inserts that returned a row id.
            mDatabase.beginTransaction();
            for(String content:data){
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_DATA, encrypt(content.getBytes()));
                values.put(COLUMN_NAME_PRIORITY, priority);
                values.put(COLUMN_NAME_INSERT_TIME, insertTime);
                values.put(COLUMN_NAME_EXTEND1, "");
                values.put(COLUMN_NAME_EXTEND2, "");
                // 存储
                mDatabase.insert(mTableName, null, values);
            }
            mDatabase.setTransactionSuccessful();
            Logger.d("Stat# result: " + data.size());
            result = data.size();
        } catch (Exception e) {
            Logger.e(e);
            stat(INSERT_FAILED);
        }finally {
            mDatabase.endTransaction();
        }
        return result;
    }

    /**
     * 获取统计数据组
     *
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     */
    protected List<StatInfo> getStatInfoList(String selection, String[] selectionArgs, String groupBy,
                                             String having, String orderBy, String limit) {


        List<StatInfo> statInfoList = new ArrayList<StatInfo>();

        Cursor cursor = null;
        try {
            // Passing null columns selects every column in table order, and the index-based reads
            // below rely on that order.
            cursor = mDatabase.query(mTableName, null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // 遍历数据
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    byte[] data = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
                    int extend1 = cursor.getInt(4);
                    String extend2 = cursor.getString(5);

                    // 创建数据结构并添加进集合
                    StatInfo statInfo = new StatInfo(id, data, priority, insertTime, extend1, extend2);
                    statInfoList.add(statInfo);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            // The list is never null; on failure it holds whatever rows were read before the
            // exception.
            stat(READ_FAILED);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statInfoList;
    }

    /**
     * 根据优先级提取统计数据
     *
     * @param priority 优先级
     * @return 统计数据列表
     */
    private List<StatInfo> getStatInfoListByPriority(int priority) {
        return getStatInfoList(COLUMN_NAME_PRIORITY + "=?",
                new String[]{String.valueOf(priority)}, null, null,
                COLUMN_NAME_KEY_ID + " DESC", null);
    }

    /**
     * 根据最晚时间提取统计数据
     *
     * @param latestTime 最晚时间
     * @return 统计数据列表
     */
    private List<StatInfo> getStatInfoListByInsertTime(long latestTime) {
        return getStatInfoList(COLUMN_NAME_INSERT_TIME + "<?",
                new String[]{String.valueOf(latestTime)}, null, null,
                COLUMN_NAME_KEY_ID + " DESC", null);
    }

    /**
     * 根据最晚插入时间和优先级获取统计信息
     *
     * @param insertBefore 最晚插入时间
     * @param priority     优先级
     * @return 统计数据
     */
    protected List<StatInfo> getStatInfoList(long insertBefore, int priority, int count) {
        // Selects rows strictly older than insertBefore with exactly this priority, newest id
        // first, at most count of them; count is passed as the LIMIT text.
        return getStatInfoList(COLUMN_NAME_INSERT_TIME + "<? AND " + COLUMN_NAME_PRIORITY
                        + "=?",
                new String[]{String.valueOf(insertBefore), String.valueOf(priority)},
                null, null,
                COLUMN_NAME_KEY_ID + " DESC", String.valueOf(count));
    }

    /**
     * 根据id移除数据
     *
     * @param ids like (1,2,3,4,5,6,7,8,9,10)
     * @return 移除的条数
     */
    private int removeIds(String ids) {
        // Returns -1 when the delete throws, otherwise the number of rows deleted.
        int result = -1;
        try {
             result = mDatabase.delete(mTableName, COLUMN_NAME_KEY_ID +
                    " in " + ids, null);
            Logger.d("Stat# result:%d, ids:%s ", result, ids);
        } catch (Exception e) {
            Logger.e(e);
            stat(DELETE_FAILED);
        }
        return result;
    }

    /**
     * 移除一段时间前的数据
     *
     * @param expiredTime 过期时间
     * @return 移除的条数
     */
    private int removeExpiredData(long expiredTime) {
        int result = -1;
        try {
            // Deletes rows whose insert time is strictly less than expiredTime.
            result = mDatabase.delete(mTableName, COLUMN_NAME_INSERT_TIME + "<" + expiredTime, null);
            Logger.d("Stat# result:%d, expired:%d ", result, expiredTime);
        } catch (Exception e) {
            Logger.e(e);
            stat(DELETE_FAILED);
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // Null or empty input yields an empty array without calling AES. decrypt does the same, so
        // an empty string round-trips to an empty string.
        if ((data == null) || (data.length == 0)) {
            return new byte[0];
        }

        return AES.encrypt(data, "PLACEHOLDER_KEY!");
    }

    @Override
    public byte[] decrypt(byte[] data) {
        if ((data == null) || (data.length == 0)) {
            return new byte[0];
        }
        return AES.decrypt(data, "PLACEHOLDER_KEY!");
    }

    /**
     * Empty hook that receives the failure and cleanup codes declared above.
     */
    protected void stat(int code){

    }

    // tag
    private static final String TAG = "DefaultAcLogDao";
}
