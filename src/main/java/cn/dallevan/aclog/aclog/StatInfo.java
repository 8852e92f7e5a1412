/*
 * Plain holder for one table row, filled by DefaultAcLogDao from cursor columns in table order.
 * The four-argument constructor leaves extend1 at 0 and extend2 null.
 */
package cn.dallevan.aclog.aclog;

/**
 * 统计数据 存储结构
 */
class StatInfo {
    public StatInfo(int id, byte[] data, int priority, long insertTime, int extend1, String extend2) {
        this(id, data, priority, insertTime);
        this.extend1 = extend1;
        this.extend2 = extend2;
    }

    public StatInfo(int id, byte[] data, int priority, long insertTime) {
        this._id = id;
        this.data = data;
        this.priority = priority;
        this.insertTime = insertTime;
    }

    public int _id;
    public byte[] data;
    public int priority;
    public long insertTime;

    public int extend1;
    public String extend2;
}
