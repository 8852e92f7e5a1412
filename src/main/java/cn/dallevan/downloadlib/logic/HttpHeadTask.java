/*
 * Probes the download URL to learn its length, sending one request per pass for up to
 * maxRedirectCount passes. It follows 301/302/303 redirects and falls back from a Range request to
 * a plain one when needed. A 200 reply resets progress and submits a FileWriteTask that reads the
 * same open connection. A 206 reply records the range length and hands over to attempt.finish().
 * Any exception goes to retryIfPossible, and notifyFailure is called only if no retry is made.
 */
package cn.dallevan.downloadlib.logic;

import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.util.NetUtils;
import cn.dallevan.downloadlib.util.UrlConnectionFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Http Head请求处理
 */
final class HttpHeadTask implements Runnable {
    private DownloadTask task;

    HttpHeadTask(DownloadTask downloadTask) {
        this.task = downloadTask;
    }

    @Override
    public final void run() {
        // One Attempt is reused for every pass of the loop. On a 200 it is handed to the writer
        // with its connection still open.
        DownloadTask.Attempt attempt = this.task.new Attempt();
        try {
            DownloadTask.logger.debug("Download#DownloadTask - tryDownloadHttpHead called", new Object[0]);
            // 循环处理
            int i = 0;
            while (true) {
                // 循环次数不能超过配置的最大次数
                if (i >= DownloadConfig.getInstance().maxRedirectCount) {
                    break;
                }
                // 获取连接
                attempt.connection = (HttpURLConnection) UrlConnectionFactory.openConnection(attempt.owner.url);
                // 统计连接次数
                attempt.owner.stats.record(attempt.owner.statKey, "ConnectCount", 1L, true);
                if (NetUtils.shouldSetHostHeader(attempt.owner.url.getHost())) {
                    attempt.connection.setRequestProperty("Host", attempt.owner.host); // 设置host头
                }
                // bytes=0-1 asks for only the first two bytes. A server that honours it answers
                // 206, and the length then comes from rangeLength() instead of Content-Length.
                if (attempt.owner.rangeEnabled) {
                    attempt.applyHeaders(attempt.connection); // 应用请求头
                    attempt.connection.setRequestProperty("Range", "bytes=0-1"); // 设置分段请求头
                } else {
                    attempt.applyHeaders(attempt.connection); // 应用请求头
                }
                // 获取响应码
                attempt.responseCode = attempt.connection.getResponseCode();
                DownloadTask.logger.debug("Download#DownloadTask - tryDownloadHttpHead called responseCode:" + attempt.responseCode, new Object[0]);
                switch (attempt.responseCode) {
                    case 200: // 200：正常访问
                        if (!attempt.isContentTypeValid(attempt.connection.getContentType())) {
                            throw new DownloadException(302, "wrong content type");
                        }
                        attempt.owner.setContentLength(attempt.connection.getContentLength()); // 设置下载总长度
                        // The saved total must be 0 or equal the server's length. For example, a
                        // saved 1000 against a reported 1200 throws 309.
                        if (!(attempt.owner.progress.getTotalLength() == 0 || attempt.owner.progress.getTotalLength() == attempt.owner.contentLength)) {
                            throw new DownloadException(309, "saved file length is not match with content length");
                        }
                        // A 200 reply carries the whole body, so saved progress is cleared and
                        // writing restarts at offset 0.
                        attempt.owner.progress.clear();
                        attempt.owner.progress.setTotalLength(attempt.owner.contentLength);
                        DownloadTask.logger.debug("Download#DownloadTask - singleThreadDownload called", new Object[0]);
                        attempt.owner.setStartOffset(0L);
                        // 回调长度监听
                        if (attempt.owner.listener != null) {
                            attempt.owner.listener.onReceiveFileLength(attempt.owner.taskId, attempt.owner.contentLength);
                        }
                        // 初始化尝试列表
                        if (attempt.owner.attempts == null) {
                            attempt.owner.attempts = new ArrayList(1);
                        } else {
                            attempt.owner.attempts.clear();
                        }
                        // 文件写入任务
                        FileWriteTask fileWriteTask = new FileWriteTask(attempt);
                        // The writer is submitted before the attempt is listed. The return below
                        // leaves the connection open for the writer to read.
                        attempt.future = attempt.owner.submit(fileWriteTask);
                        // 添加尝试列表
                        attempt.owner.attempts.add(attempt);
                        return;
                    case 206: //  206：返回部分内容
                        if (!attempt.isContentTypeValid(attempt.connection.getContentType())) {
                            throw new DownloadException(302, "wrong content type");
                        }
                        attempt.owner.setContentLength(attempt.rangeLength()); // 设置下载总长
                        if (!(attempt.owner.progress.getTotalLength() == 0 || attempt.owner.progress.getTotalLength() == attempt.owner.contentLength)) {
                            throw new DownloadException(309, "saved file length is not match with content length");
                        }
                        attempt.owner.progress.setTotalLength(attempt.owner.contentLength);
                        // Unlike the 200 path, saved progress is kept here.
                        attempt.finish();
                        return;
                    case 301:
                    case 302:
                    case 303:
                        String headerField = attempt.connection.getHeaderField("Location"); // 获取重定向的地址
                        // Location is resolved against the current URL, so relative targets work.
                        // A mapped URL is stored only if none was set before.
                        attempt.owner.url = new URL(attempt.owner.url, headerField); // 设置重定向后的地址
                        URL mapped = DownloadConfig.getInstance().mapUrl(attempt.owner.url);
                        if (!(mapped == null || attempt.owner.mappedUrl != null)) {
                            attempt.owner.mappedUrl = mapped;
                        }
                        DownloadTask.logger.debug("Download#DownloadTask - redirecting to: " + attempt.owner.url.toString(), new Object[0]);
                        // The attempt is reset and the redirect counted before the next pass
                        // requests the new URL.
                        attempt.reset();
                        attempt.owner.stats.record(attempt.owner.statKey, "RedirectTimes", 1L, true);
                        break;
                    case 204:
                    case 205:
                    case 202:
                        // For 202, 204 and 205, Range is switched off and the connection closed,
                        // so the next pass repeats the request without Range.
                        attempt.owner.setRangeEnabled(false);
                        attempt.connection.disconnect();
                        break;
                    default:
                        // Other codes fail with 300 when Range is already off or the task
                        // continues an earlier one. Otherwise, for example on a 416 to a new
                        // task's Range request, Range is dropped and the request retried.
                        if (!attempt.owner.rangeEnabled || attempt.owner.createMode == Constant.CreateTaskMode.CONTINUE_TASK) {
                            throw new DownloadException(300, "wrong response code:" + attempt.responseCode);
                        }
                        attempt.owner.setRangeEnabled(false);
                        attempt.connection.disconnect();
                        break;
                }
                i++;
            }
            // This is reached only when the loop limit runs out without a 200 or 206.
            throw new DownloadException(300, "redirect count over 5,wrong response code:" + attempt.responseCode);
        } catch (Exception e) {
            DownloadTask.logger.errorThrowable(e);
            // notifyFailure is called with the last response code only if retryIfPossible declines
            // to retry.
            if (!this.task.retryIfPossible(e)) {
                this.task.notifyFailure(e, attempt.responseCode);
            }
        }
    }
}
