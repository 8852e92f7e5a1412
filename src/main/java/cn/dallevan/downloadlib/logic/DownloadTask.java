/*
 * Runs one resumable HTTP download. prepare submits the probe, and when the probe finishes,
 * Attempt.finish calls startRanges. startRanges splits the length in Progress, starts one Attempt
 * reader per unfinished part on the shared executor, and starts one writer that copies filled pool
 * segments into the file at their offsets. Readers and the writer share readersLeft, rangeError
 * and the running flag: each reader counts readersLeft down in its finally block, and once it
 * reaches zero and the pool is empty the writer chooses between finishing, retrying and failing.
 * The record is saved after writes and on stop, retry and failure, so initialize can pick it up
 * later.
 */
package cn.dallevan.downloadlib.logic;

import android.os.Handler;
import android.os.Looper;

import cn.dallevan.aclog.logging.Logger;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.util.ExecutorHolder;
import cn.dallevan.downloadlib.util.NetUtils;
import cn.dallevan.downloadlib.util.StatReporter;
import cn.dallevan.downloadlib.util.UrlConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * One download. A start probes the URL (HttpHeadTask): a server that serves ranges gets the file
 * split into DownloadConfig.threadCount range requests whose data goes through a SegmentPool to
 * one writer; any other gets a single request (FileWriteTask). What is on disk is recorded in the
 * task's record file (the file's path plus ".dat"), so a stopped or failed task resumes from
 * there, and a retry goes on from there too.
 */
public class DownloadTask {
    static final Logger logger = Logger.getLogger(DownloadTask.class.getName());

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_ERROR = 4;

    public long taskId;
    URL url;
    /**
     * Set by initialize from DownloadConfig.mapUrl. Null means readers ask url as given.
     */
    URL mappedUrl;
    /**
     * Taken from the unmapped URL, so a request sent to a mapped address can still name the real
     * host in the Host header.
     */
    String host;
    final File targetFile;
    final String extra;
    final ITaskStateEvent event;
    final Listener listener = new Listener();
    public WeakReference<Looper> fileIoLooperRef;
    /**
     * cfgFile appends this to the target path, so /sdcard/a.apk keeps its record in
     * /sdcard/a.apk.dat.
     */
    public String cfgFileType = ".dat";
    Constant.CreateTaskMode createMode = Constant.CreateTaskMode.NEW_TASK;
    boolean rangeEnabled = true;
    /**
     * startRanges treats 0 or less as an unknown length and falls back to one plain request.
     */
    long contentLength;
    long startOffset;
    final Progress progress = new Progress();
    final StatReporter stats = StatReporter.getInstance();
    final String statKey;
    /**
     * Read by reader threads. A reader that fills a segment while this is set records
     * GetFirstByteDuration and clears it, so later segments skip the record; prepare sets it
     * again.
     */
    volatile boolean awaitingFirstByte;
    /**
     * Response code of a reader that failed while the task ran, passed on to onError.
     */
    int failedResponseCode;
    /**
     * The readers of the current ranged run. startRanges replaces the list, and stopAttempts
     * disconnects what it holds.
     */
    List<Attempt> attempts;

    private final List<ServerResourceParam> resources = new ArrayList<ServerResourceParam>();
    private final StorageChecker storageChecker = new StorageChecker();
    private String userAgent;
    private List contentTypeBlacklist;
    /**
     * Cleared by stop, reset, release, completion and failure. Readers, the writer and the retry
     * runnable check it to end early.
     */
    private volatile boolean running;
    /**
     * Failure stored by a reader; the writer reports it after all readers end. prepare and each
     * retry clear it.
     */
    private volatile Exception rangeError;
    /**
     * Readers of the current run that have not yet ended, guarded by this. The writer stops
     * waiting on the pool once it reaches zero.
     */
    private int readersLeft;
    private int status = STATUS_IDLE;
    private int errorCode;
    /**
     * Counts retries since the last reset. prepare does not clear it, so the retry limit spans
     * stops and restarts.
     */
    private int retryTimes;
    /**
     * Stays -1 until setNetworkType is called; fillStat reports it as NetworkType.
     */
    private int networkType = -1;
    /**
     * sessionStart and sessionBytes cover the time since the last prepare; speed and the duration
     * in fillTaskInfo use them.
     */
    private long sessionStart;
    private long sessionBytes;

    /**
     * A malformed URL surfaces as IllegalArgumentException. The file path is also used as statKey,
     * so stats are kept per target file.
     */
    public DownloadTask(String url, String filePath, String extra, ITaskStateEvent event) {
        try {
            this.url = new URL(url);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        this.host = this.url.getHost();
        this.targetFile = new File(filePath);
        this.extra = extra;
        this.event = event;
        this.statKey = filePath;
    }

    public void addServerResource(ServerResourceParam resource) {
        resources.add(resource);
    }

    public void removeServerResource(Constant.ResourceType type) {
        for (Iterator<ServerResourceParam> it = resources.iterator(); it.hasNext(); ) {
            if (it.next().mType == type) {
                it.remove();
            }
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setContentTypeBlacklist(List blacklist) {
        this.contentTypeBlacklist = blacklist;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * Picks up the record a stopped download left, if its file is still there.
     */
    public void initialize() {
        // The mapping is worked out once here and reused by every reader. Map changes made after
        // this call do not reach this task.
        mappedUrl = DownloadConfig.getInstance().mapUrl(url);
        // The task resumes only when both the file and a loadable record exist. load accepts a
        // record with a positive length and at least one part; a record without its file is
        // ignored.
        if (targetFile.exists() && progress.load(cfgFile())) {
            createMode = Constant.CreateTaskMode.CONTINUE_TASK;
        }
    }

    /**
     * Per-session state is reset before the probe is submitted, so the readers it leads to see
     * running set and a fresh speed measure.
     */
    public synchronized void prepare() {
        running = true;
        status = STATUS_RUNNING;
        errorCode = 0;
        rangeError = null;
        sessionStart = System.currentTimeMillis();
        sessionBytes = 0;
        awaitingFirstByte = true;
        stats.start(statKey);
        event.onPrepare();
        submit(new HttpHeadTask(this));
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        synchronized (this) {
            running = false;
            status = STATUS_PAUSED;
        }
        // Readers are stopped and the record saved outside the lock. The saved record holds
        // whatever the writer had advanced by then.
        stopAttempts();
        progress.save(cfgFile());
        event.onPause();
    }

    /**
     * Forgets what was downloaded: the file and its record go.
     */
    public synchronized void reset() {
        // Clearing running first makes readers and the writer wind down. retryTimes, rangeEnabled
        // and createMode go back to their start values, so the next prepare behaves like a new
        // task.
        running = false;
        stopAttempts();
        progress.clear();
        NetUtils.deleteFile(targetFile.getPath());
        NetUtils.deleteFile(cfgFile().getPath());
        status = STATUS_IDLE;
        errorCode = 0;
        retryTimes = 0;
        rangeEnabled = true;
        createMode = Constant.CreateTaskMode.NEW_TASK;
    }

    public void release() {
        running = false;
        stopAttempts();
    }

    public void fillTaskInfo(TaskInfo info) {
        info.mFileName = targetFile.getPath();
        info.mTaskStatus = status;
        info.mErrorCode = errorCode;
        info.mFileSize = progress.getTotalLength();
        info.mDownloadBytes = progress.getDownloadedLength();
        info.mDownloadSpeed = speed();
        // Reports 0 until the first prepare has set sessionStart.
        info.mDownloadDuration = sessionStart == 0 ? 0 : System.currentTimeMillis() - sessionStart;
        info.mDownloadUrl = url.toString();
    }

    public void fillStat(Map map) {
        stats.fillTaskStat(statKey, map);
        map.put("NetworkType", (long) networkType);
    }

    Future submit(Runnable runnable) {
        return ExecutorHolder.get().submit(runnable);
    }

    void setRangeEnabled(boolean enabled) {
        rangeEnabled = enabled;
    }

    void setContentLength(long length) {
        contentLength = length;
    }

    void setStartOffset(long offset) {
        startOffset = offset;
    }

    void setAwaitingFirstByte(boolean awaiting) {
        awaitingFirstByte = awaiting;
    }

    /**
     * While running, and while the disk has room for the rest.
     */
    boolean canWrite() {
        File dir = targetFile.getAbsoluteFile().getParentFile();
        // Room is asked for all remaining bytes, not for one segment. For example, a 100 MB file
        // with 40 MB done asks for 60 MB.
        return running && storageChecker.hasEnoughSpace(dir, progress.getTotalLength() - progress.getDownloadedLength());
    }

    boolean acceptSegment(long start, long end, byte[] data) {
        return running && data != null && end >= start;
    }

    void addReceivedBytes(int count) {
        // Called by the writer after advance, so the progress it reports already includes the
        // segment just written.
        sessionBytes += count;
        stats.record(statKey, "DownloadBytes", count, true);
        event.onProgressUpdate(progress.getDownloadedLength(), progress.getTotalLength(), speed());
    }

    /**
     * A write refused while still running means the disk is full; one refused after a stop is the
     * stop itself.
     */
    void onWriteRejected() {
        if (running) {
            notifyFailure(new DownloadException(305, "not enough free space"), failedResponseCode);
        }
    }

    void onDownloadFinished() {
        synchronized (this) {
            // The status check under the lock turns a second call into a no-op. Deleting the
            // record keeps a later initialize from resuming a finished file.
            if (status == STATUS_COMPLETE) {
                return;
            }
            running = false;
            status = STATUS_COMPLETE;
        }
        NetUtils.deleteFile(cfgFile().getPath());
        stats.record(statKey, "DownloadDuration", stats.getElapsedTime(statKey), false);
        event.onComplete(taskId, progress.getDownloadedLength(), progress.getTotalLength());
    }

    void restartFrom(long offset) {
        // Progress is cleared so the next probe starts from an empty record; the offset is kept in
        // startOffset for the probe.
        progress.clear();
        setStartOffset(offset);
        submit(new HttpHeadTask(this));
    }

    void handleError(Exception e) {
        if (!retryIfPossible(e)) {
            notifyFailure(e, failedResponseCode);
        }
    }

    /**
     * I/O failures and bodies that ended early are tried again, from what is on disk, up to
     * DownloadConfig.maxRetryCount times. A task no longer running has nothing to report.
     */
    boolean retryIfPossible(Exception e) {
        // A stopped task swallows the error. Returning true tells handleError it was dealt with,
        // so no onError follows a stop.
        if (!running) {
            return true;
        }
        // Raw IOExceptions and codes 308 and 314 are retried. For example, 305 (no space) or 300
        // (wrong response) goes straight to notifyFailure.
        boolean retryable = e instanceof IOException
                || (e instanceof DownloadException && (((DownloadException) e).getCode() == 308 || ((DownloadException) e).getCode() == 314));
        final int interval = DownloadConfig.getInstance().retryIntervalSeconds;
        if (!retryable || retryTimes >= DownloadConfig.getInstance().maxRetryCount) {
            return false;
        }
        retryTimes++;
        // The record is saved before the wait, so the new probe resumes from what the writer last
        // wrote.
        progress.save(cfgFile());
        event.onRetry(retryTimes, interval);
        // The wait runs on an executor thread, and the probe then runs on that same thread. An
        // interrupt ends it without a probe, and a stop during the wait is caught by the running
        // check.
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(interval * 1000L);
                } catch (InterruptedException ignored) {
                    return;
                }
                if (running) {
                    rangeError = null;
                    new HttpHeadTask(DownloadTask.this).run();
                }
            }
        });
        return true;
    }

    void notifyFailure(Exception e, int responseCode) {
        synchronized (this) {
            // Only the first failure of a run reaches onError, because later calls find running
            // already cleared. Exceptions other than DownloadException get code 308.
            if (!running) {
                return;
            }
            running = false;
            status = STATUS_ERROR;
            errorCode = e instanceof DownloadException ? ((DownloadException) e).getCode() : 308;
        }
        stopAttempts();
        progress.save(cfgFile());
        event.onError(taskId, e, responseCode);
    }

    /**
     * After a probe that got a range: the file is split (unless the record already holds its
     * parts) and each part not yet on disk is fetched by its own request.
     */
    void startRanges() {
        if (!running) {
            return;
        }
        if (contentLength <= 0) {
            // the server did not say the whole length: one plain request instead
            setRangeEnabled(false);
            restartFrom(0L);
            return;
        }
        // split keeps parts that came from a loaded record, so a resumed download keeps its old
        // boundaries even if threadCount has changed.
        progress.split(contentLength, DownloadConfig.getInstance().threadCount);
        event.onReceiveFileLength(progress.getDownloadedLength(), contentLength);
        List<long[]> pending = progress.pending();
        // Every part is already full, so the task finishes without sending a request.
        if (pending.isEmpty()) {
            onDownloadFinished();
            return;
        }
        final SegmentPool pool = new SegmentPool();
        List<Attempt> readers = new ArrayList<Attempt>();
        synchronized (this) {
            // The count is set before any reader is submitted, so a reader that ends at once
            // counts down from the full number and the writer cannot see zero too early.
            readersLeft = pending.size();
            attempts = readers;
        }
        for (long[] range : pending) {
            Attempt reader = new Attempt(pool, range[1], range[2]);
            readers.add(reader);
            reader.future = submit(reader);
        }
        Runnable writer = new Runnable() {
            @Override
            public void run() {
                writeSegments(pool);
            }
        };
        // The writer runs on the file-I/O looper while that looper is still alive, and on the
        // executor otherwise.
        Looper looper = fileIoLooperRef == null ? null : fileIoLooperRef.get();
        if (looper != null) {
            new Handler(looper).post(writer);
        } else {
            submit(writer);
        }
    }

    private void writeSegments(SegmentPool pool) {
        RandomAccessFile file = null;
        Exception failure = null;
        try {
            file = new RandomAccessFile(targetFile, "rw");
            while (true) {
                boolean readersDone;
                synchronized (this) {
                    readersDone = readersLeft == 0;
                }
                // Passes 200 while readers remain and 0 once they have all ended, so the leftovers
                // are drained and the loop can stop.
                List segments = pool.pollSegments(readersDone ? 0 : 200);
                for (Object o : segments) {
                    SegmentPool.Segment segment = (SegmentPool.Segment) o;
                    int length = (int) segment.length();
                    // After the first failure, or once canWrite refuses, segments are recycled
                    // without being written. A refusal counts as 305 only while the task runs;
                    // after a stop, failure stays null.
                    if (failure == null && canWrite()) {
                        file.seek(segment.start);
                        file.write(segment.data, 0, length);
                        progress.advance(segment.start, segment.end);
                        addReceivedBytes(length);
                    } else if (failure == null && running) {
                        failure = new DownloadException(305, "not enough free space");
                    }
                    pool.recycleSegment(segment);
                }
                if (!segments.isEmpty()) {
                    // Saving after each non-empty batch limits what an interruption loses to one
                    // batch of segments.
                    progress.save(cfgFile());
                }
                if (readersDone && segments.isEmpty()) {
                    break;
                }
            }
        } catch (IOException e) {
            // On a write error the readers are stopped and the pool drained until all of them have
            // counted down, so no reader is still filling segments when the error is handled.
            failure = new DownloadException(308, e);
            stopAttempts();
            drainSegments(pool);
        } finally {
            NetUtils.closeQuietly(file);
        }
        // A writer failure takes precedence over a reader's stored error.
        if (failure == null) {
            failure = rangeError;
        }
        if (failure != null) {
            handleError(failure);
        } else if (progress.isComplete()) {
            onDownloadFinished();
        } else if (running) {
            // All readers ended without error, yet parts remain, as when a body stopped short.
            // This is reported as 314, which retryIfPossible retries.
            handleError(new DownloadException(314, "ranges ended early"));
        }
    }

    private synchronized void readerDone() {
        readersLeft--;
    }

    /**
     * Works like the writer loop but only recycles segments, returning once readers are done and a
     * poll finds nothing.
     */
    private void drainSegments(SegmentPool pool) {
        while (true) {
            boolean readersDone;
            synchronized (this) {
                readersDone = readersLeft == 0;
            }
            List segments = pool.pollSegments(readersDone ? 0 : 200);
            for (Object o : segments) {
                pool.recycleSegment((SegmentPool.Segment) o);
            }
            if (readersDone && segments.isEmpty()) {
                return;
            }
        }
    }

    private void stopAttempts() {
        List<Attempt> list;
        synchronized (this) {
            // The list is read under the lock but disconnected outside it. A reader whose running
            // flag is false records nothing in its catch.
            list = attempts;
        }
        if (list != null) {
            for (Attempt attempt : list) {
                attempt.running = false;
                attempt.reset();
            }
        }
    }

    private File cfgFile() {
        return new File(targetFile.getPath() + cfgFileType);
    }

    private long speed() {
        long elapsed = System.currentTimeMillis() - sessionStart;
        // Bytes per second since prepare. For example, 3,000,000 bytes in 1,500 ms gives
        // 2,000,000.
        return elapsed > 0 ? sessionBytes * 1000 / elapsed : 0;
    }

    private ServerResourceParam original() {
        // Returns the first resource of type RES_TYPE_ORIGINAL, or null when there is none.
        for (ServerResourceParam resource : resources) {
            if (resource.mType == Constant.ResourceType.RES_TYPE_ORIGINAL) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Hears the length a probe found.
     */
    class Listener {
        void onReceiveFileLength(long id, long fileLength) {
            event.onReceiveFileLength(progress.getDownloadedLength(), fileLength);
        }
    }

    /**
     * One request of this task: the probe, the single request, or one range.
     */
    class Attempt implements Runnable {
        final DownloadTask owner = DownloadTask.this;
        volatile HttpURLConnection connection;
        int responseCode;
        volatile boolean running = true;
        Future future;
        private final SegmentPool pool;
        private final long start;
        private final long end;

        Attempt() {
            this(null, 0, 0);
        }

        Attempt(SegmentPool pool, long start, long end) {
            this.pool = pool;
            this.start = start;
            this.end = end;
        }

        void applyHeaders(HttpURLConnection conn) {
            ServerResourceParam resource = original();
            // A user agent set on the task wins over the resource's. Asking for identity encoding
            // keeps the body uncompressed, so byte counts line up with the requested ranges.
            String agent = userAgent;
            if (resource != null) {
                if (agent == null) {
                    agent = resource.mUserAgent;
                }
                if (resource.mRefUrl != null) {
                    conn.setRequestProperty("Referer", resource.mRefUrl);
                }
                if (resource.mCookie != null) {
                    conn.setRequestProperty("Cookie", resource.mCookie);
                }
            }
            if (agent != null) {
                conn.setRequestProperty("User-Agent", agent);
            }
            conn.setRequestProperty("Accept-Encoding", "identity");
        }

        boolean isContentTypeValid(String contentType) {
            // A missing blacklist or missing type is accepted. Matching is by prefix, so a
            // blacklist entry "text/" refuses "text/html; charset=utf-8".
            if (contentTypeBlacklist == null || contentType == null) {
                return true;
            }
            for (Object refused : contentTypeBlacklist) {
                if (contentType.startsWith(String.valueOf(refused))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The whole length from a range reply's Content-Range ("bytes 0-1/12345"); -1 when it does
         * not say.
         */
        long rangeLength() {
            String range = connection.getHeaderField("Content-Range");
            int slash = range == null ? -1 : range.lastIndexOf('/');
            try {
                return slash < 0 ? -1 : Long.parseLong(range.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /**
         * The probe is done: the ranges start.
         */
        void finish() {
            reset();
            owner.startRanges();
        }

        void reset() {
            HttpURLConnection conn = connection;
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }

        /**
         * Fetches [start, end) of the file into pool segments.
         */
        @Override
        public void run() {
            long position = start;
            InputStream in = null;
            try {
                URL target = mappedUrl != null ? mappedUrl : url;
                connection = (HttpURLConnection) UrlConnectionFactory.openConnection(target);
                if (NetUtils.shouldSetHostHeader(target.getHost())) {
                    connection.setRequestProperty("Host", host);
                }
                applyHeaders(connection);
                // The Range header end is inclusive while [start, end) is half-open. For example,
                // start 0 and end 1000 ask for bytes=0-999.
                connection.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
                stats.record(statKey, "ConnectCount", 1L, true);
                responseCode = connection.getResponseCode();
                // Only 206 is accepted, since a 200 would carry the whole file rather than this
                // part.
                if (responseCode != 206) {
                    throw new DownloadException(300, "wrong response code:" + responseCode);
                }
                in = connection.getInputStream();
                while (running && owner.running && position < end) {
                    SegmentPool.Segment segment = pool.takeSegment();
                    if (segment == null) {
                        break;
                    }
                    // A read never goes past the part's end. For example, a 65,536-byte segment
                    // with 10,000 bytes left reads 10,000.
                    int want = (int) Math.min(segment.data.length, end - position);
                    int filled = 0;
                    // Fills the segment unless the stream ends (read returns -1). A partly filled
                    // segment is still queued; the next pass then reads 0 bytes and stops, leaving
                    // the part short.
                    for (int read = 0; read >= 0 && filled < want; ) {
                        read = in.read(segment.data, filled, want - filled);
                        if (read > 0) {
                            filled += read;
                        }
                    }
                    if (filled == 0 || !running) {
                        pool.recycleSegment(segment);
                        break;
                    }
                    if (awaitingFirstByte) {
                        stats.record(statKey, "GetFirstByteDuration", stats.getElapsedTime(statKey), false);
                        setAwaitingFirstByte(false);
                    }
                    // The segment carries the bytes actually read, so advance can match its start
                    // to the part's next byte.
                    segment.setRange(position, position + filled);
                    pool.addFilledSegment(segment);
                    position += filled;
                }
            } catch (Exception e) {
                // Errors after a stop are ignored. IOException is wrapped as 308 so that
                // retryIfPossible treats it as retryable.
                if (running && owner.running) {
                    logger.warnThrowable(e);
                    failedResponseCode = responseCode;
                    rangeError = e instanceof IOException ? new DownloadException(308, e) : e;
                }
            } finally {
                NetUtils.closeQuietly(in);
                reset();
                // Runs on every exit path; the writer's loop depends on this count reaching zero
                // to end.
                readerDone();
            }
        }
    }

    /**
     * How much of the file is on disk: its whole length and, for a ranged download, each part as
     * {start, next byte to write, end}.
     */
    static class Progress {
        private long totalLength;
        private long downloadedLength;
        private final List<long[]> ranges = new ArrayList<long[]>();

        synchronized long getTotalLength() {
            return totalLength;
        }

        synchronized void setTotalLength(long length) {
            totalLength = length;
        }

        synchronized long getDownloadedLength() {
            // A single-request download has no parts and uses the stored downloadedLength.
            // Otherwise the sum of range[1] - range[0] over the parts is used.
            if (ranges.isEmpty()) {
                return downloadedLength;
            }
            long done = 0;
            for (long[] range : ranges) {
                done += range[1] - range[0];
            }
            return done;
        }

        synchronized void setDownloadedLength(long length) {
            downloadedLength = length;
        }

        synchronized boolean isComplete() {
            // A zero or unknown length never counts as complete.
            return totalLength > 0 && getDownloadedLength() == totalLength;
        }

        synchronized void clear() {
            totalLength = 0;
            downloadedLength = 0;
            ranges.clear();
        }

        /**
         * Splits [0, total) into parts, unless it is split already.
         */
        synchronized void split(long total, int parts) {
            totalLength = total;
            if (!ranges.isEmpty()) {
                return;
            }
            // Ceiling division: a total of 10 over 3 parts gives size 4 and the parts [0,4), [4,8)
            // and [8,10). A total of 2 over 3 parts gives size 1 and two parts.
            long size = Math.max(1, (total + parts - 1) / parts);
            for (long start = 0; start < total; start += size) {
                ranges.add(new long[]{start, start, Math.min(total, start + size)});
            }
        }

        synchronized List<long[]> pending() {
            List<long[]> out = new ArrayList<long[]>();
            for (long[] range : ranges) {
                if (range[1] < range[2]) {
                    // Clones, so callers get a snapshot that later advance calls do not change.
                    out.add(range.clone());
                }
            }
            return out;
        }

        synchronized void advance(long start, long end) {
            for (long[] range : ranges) {
                // Only a part whose next byte equals start moves forward. A segment that does not
                // line up with any part changes nothing.
                if (range[1] == start && end <= range[2]) {
                    range[1] = end;
                    return;
                }
            }
        }

        synchronized void save(File file) {
            // Without a length or parts nothing is written, so a single-request download leaves no
            // record here. The format is the total on the first line, then one "start next end"
            // line per part, such as "300" followed by "0 50 100".
            if (totalLength <= 0 || ranges.isEmpty()) {
                return;
            }
            FileWriter out = null;
            try {
                out = new FileWriter(file);
                out.write(totalLength + "\n");
                for (long[] range : ranges) {
                    out.write(range[0] + " " + range[1] + " " + range[2] + "\n");
                }
            } catch (IOException e) {
                logger.warnThrowable(e);
            } finally {
                NetUtils.closeQuietly(out);
            }
        }

        synchronized boolean load(File file) {
            if (!file.exists()) {
                return false;
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(file));
                // An empty file makes readLine return null, and the resulting exception gives
                // false. Parts are parsed into a separate list, so a bad line leaves the current
                // state unchanged.
                long total = Long.parseLong(in.readLine().trim());
                List<long[]> read = new ArrayList<long[]>();
                for (String line; (line = in.readLine()) != null; ) {
                    String[] p = line.trim().split(" ");
                    read.add(new long[]{Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2])});
                }
                totalLength = total;
                ranges.clear();
                ranges.addAll(read);
                return total > 0 && !read.isEmpty();
            } catch (Exception e) {
                logger.warnThrowable(e);
                return false;
            } finally {
                NetUtils.closeQuietly(in);
            }
        }
    }
}
