/*
 * Receives reports from NGAsyncTask: a task name with how long a phase took, or rejection details.
 */
package cn.dallevan.base.thread.monitor;

public interface INGAsyncTaskMonitor
{
    void onPreExecute(String name, long time);

    void onDoInBackground(String name, long time);

    void onPostExecute(String name, long time);

    void onRejectedExecution(String name, long time);
}
