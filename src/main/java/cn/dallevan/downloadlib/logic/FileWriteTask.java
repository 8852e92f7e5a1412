/*
 * Streams the body of an attempt's open connection into the owner's target file through one
 * segment-sized buffer, writing whenever the buffer fills or the stream ends. A write happens only
 * if the owner's canWrite and acceptSegment checks both pass, and each write updates progress and
 * the received byte count. When the loop stops, the task finishes, restarts from 0 without Range,
 * or reports error 314. Every exit closes both streams and resets the attempt.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.util.NetUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件写入任务
 */
final class FileWriteTask implements Runnable {
    private DownloadTask.Attempt attempt;

    FileWriteTask(DownloadTask.Attempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        SegmentPool.Segment segment = new SegmentPool.Segment();
        int length = segment.data.length;
        // The target file is opened without append, so earlier content is truncated and writing
        // always starts at offset 0.
        try {
            // 获取文件输出对象
            fileOutputStream = new FileOutputStream(this.attempt.owner.targetFile);
            // 获取inputStream
            inputStream = this.attempt.connection.getInputStream();
            int read = 0;
            int filled = 0;
            long written = 0L;
            // 循环处理下载写入文件
            while (this.attempt.running && read >= 0) {
                // 读取数据
                read = inputStream.read(segment.data, filled, length - filled);
                // Reads accumulate in the buffer. With a 4-byte buffer, reads of 3 and then 1 give
                // filled 4 and trigger a write. A read of 0 just loops again, and -1 falls through
                // to write what remains, which can be zero bytes.
                if (read > 0) {
                    // 第一次读到数据时统计第一个字节下载用时
                    if (this.attempt.owner.awaitingFirstByte) {
                        this.attempt.owner.stats.record(this.attempt.owner.statKey, "GetFirstByteDuration", this.attempt.owner.stats.getElapsedTime(this.attempt.owner.statKey), false);
                        this.attempt.owner.setAwaitingFirstByte(false);
                    }
                    filled += read;
                    // 缓冲未满则继续读取
                    if (filled < length) {
                        continue;
                    }
                } else if (read == 0) {
                    continue;
                }
                // 缓冲已满或数据已读完时写入文件
                if (this.attempt.owner.canWrite()
                        && this.attempt.owner.acceptSegment(segment.start, segment.end, segment.data)) {
                    fileOutputStream.write(segment.data, 0, filled);
                    written += filled;
                    this.attempt.owner.progress.setDownloadedLength(written);
                    // start and end advance together, so at each acceptSegment call start equals
                    // the bytes already written, which is the file offset where the buffer lands.
                    segment.start += filled;
                    segment.end += filled;
                    this.attempt.owner.addReceivedBytes(filled);
                    filled = 0;
                    continue;
                }
                // A refused write ends the task before the completion check, but the finally block
                // still runs.
                this.attempt.owner.onWriteRejected();
                return;
            }
            // 检查下载长度是否正常
            if (this.attempt.owner.progress.isComplete()) {
                this.attempt.owner.onDownloadFinished();
            } else if (this.attempt.owner.progress.getDownloadedLength() == 0 && this.attempt.owner.rangeEnabled) {
                this.attempt.owner.setRangeEnabled(false);
                this.attempt.owner.restartFrom(0L);
            } else {
                this.attempt.owner.handleError(new DownloadException(314, ""));
            }
        } catch (Exception e) {
            DownloadTask.logger.warnThrowable(e);
            // The attempt's response code is copied to the owner first. IOExceptions are wrapped
            // as code 308, and other exceptions are passed on unchanged.
            this.attempt.owner.failedResponseCode = this.attempt.responseCode;
            if (e instanceof IOException) {
                this.attempt.owner.handleError(new DownloadException(308, e));
            } else {
                this.attempt.owner.handleError(e);
            }
        } finally {
            NetUtils.closeQuietly(inputStream);
            NetUtils.closeQuietly(fileOutputStream);
            this.attempt.reset();
        }
    }
}
