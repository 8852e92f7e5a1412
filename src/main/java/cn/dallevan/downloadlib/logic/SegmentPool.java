/*
 * Keeps a fixed set of reusable byte buffers moving between an idle queue and a filled queue, so
 * several range downloads can share memory. A producer takes an idle segment, fills it, sets its
 * range and adds it as filled. A consumer polls filled segments and recycles each one back to
 * idle. Both queues hold at most segmentCount items, and a segment's range is reset to [0, 0)
 * whenever it is taken or recycled.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.aclog.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 分段池
 * 多个Http RangeGET分段下载请求可以共用这一个池进行下载数据存取
 * 流程:
 * 1、从空闲段池获取一个或多个空闲段
 * 2、将获取的空闲段依次填满下载数据，并添加进入有数据段池
 * 3、从有数据段池回收下载好数据的段进行使用后，将其放回到空闲段池，以便继续使用
 */
public class SegmentPool {
    private static final Logger logger = Logger.getLogger(SegmentPool.class.getName());
    private int segmentCount;
    private BlockingQueue filledSegments;
    private BlockingQueue idleSegments;

    public SegmentPool() {
        // This is integer division: bufferSize 64 KiB with segmentSize 16 KiB gives 4 segments. A
        // bufferSize below segmentSize gives 0, which ArrayBlockingQueue rejects with
        // IllegalArgumentException.
        this.segmentCount = DownloadConfig.getInstance().bufferSize / DownloadConfig.getInstance().segmentSize;
        initQueues();
    }

    private void initQueues() {
        this.filledSegments = new ArrayBlockingQueue(this.segmentCount);
        this.idleSegments = new ArrayBlockingQueue(this.segmentCount);
        for (int i = 0; i < this.segmentCount; i++) {
            Segment segment = new Segment();
            this.idleSegments.offer(segment);
        }
    }

    public final Segment takeSegment() {
        Segment segment = null;
        try {
            // Blocks until a segment is idle. If interrupted, the method logs and returns null.
            segment = (Segment) this.idleSegments.take();
            if (segment != null) {
                segment.setRange(0L, 0L);
            }
        } catch (InterruptedException e) {
            logger.errorThrowable(e);
            return segment;
        }
        return segment;
    }

    public final boolean addFilledSegment(Segment segment) {
        // Segments with an empty range are refused, so a producer must call setRange before
        // adding. put blocks while the filled queue is full.
        if (segment == null || segment.length() <= 0) {
            return false;
        }
        try {
            if (this.filledSegments != null) {
                this.filledSegments.put(segment);
                return true;
            }
        } catch (InterruptedException e) {
            logger.errorThrowable(e);
        }
        return false;
    }

    public final List pollSegments(int timeOut) {
        List arrayList = new ArrayList();
        try {
            int size = this.filledSegments.size();
            // When segments are waiting, up to maxPollCount are drained at once, so 5 waiting with
            // a limit of 3 return 3. When none are waiting, a timeOut of 0 returns an empty list
            // at once, and any other value waits that many milliseconds for one segment.
            if (size != 0 || timeOut == 0) {
                int min = Math.min(DownloadConfig.getInstance().maxPollCount, size);
                for (int i = 0; i < min; i++) {
                    Segment segment = (Segment) this.filledSegments.take();
                    if (segment != null) {
                        arrayList.add(segment);
                    }
                }
            } else {
                Segment segment2 = (Segment) this.filledSegments.poll((long) timeOut, TimeUnit.MILLISECONDS);
                if (segment2 != null) {
                    arrayList.add(segment2);
                }
            }
        } catch (InterruptedException e) {
            logger.errorThrowable(e);
            return arrayList;
        }
        return arrayList;
    }

    public final boolean recycleSegment(Segment segment) {
        if (segment == null) {
            return false;
        }
        segment.setRange(0, 0);
        try {
            if (this.idleSegments != null) {
                this.idleSegments.put(segment);
                return true;
            }
        } catch (InterruptedException e) {
            logger.errorThrowable(e);
        }
        return false;
    }

    public static final class Segment {
        public long end;
        public byte[] data;
        public long start;

        Segment() {
            this(0L, 0L);
        }

        // 参数未被使用，起止位置保持为0
        Segment(long start, long end) {
            if (this.end < this.start) {
                this.end = this.start;
            }
            this.data = new byte[DownloadConfig.getInstance().segmentSize];
        }

        public final long length() {
            return this.end - this.start;
        }

        /**
         * Ranges are half-open [start, end), and an end below start is clamped. So setRange(10, 5)
         * gives [10, 10) with length 0, which addFilledSegment would refuse.
         */
        public final void setRange(long start, long end) {
            if (end < start) {
                end = start;
            }
            this.start = start;
            this.end = end;
        }

        @Override
        public final String toString() {
            return "[" + this.start + ", " + this.end + ")";
        }
    }
}
