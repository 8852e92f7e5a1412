/*
 * Shows the configured H5 pages one after another in the given activity, then lets login continue.
 * showPages takes a copy of the page list from H5PageModel, turns each item into an H5PageUiTask
 * through createPageTask, and runs them in list order with a SequenceTask. Each page task reports
 * stats for its close flag, its load result and how it was closed. A successful load records the
 * page as shown in H5PageModel, so it counts toward that page's display limit. When the sequence
 * ends, the listener always gets onSuccess with the original params.
 */
package cn.dallevan.ftimpl.login.h5page;

import android.app.Activity;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.SequenceTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.UrlUtils;
import cn.dallevan.ftimpl.BizHandler;

import java.util.List;

public class H5PageBuilder {
    private static final String TAG = "oph5_page_builder";

    /**
     * 展示所有可展示的页面
     *
     * @param params
     * @param activity
     * @param listener
     */
    public static void showPages(
            final SDKParams params,
            final Activity activity,
            final BizHandler.Listener listener) {

        // If any argument is null, the method returns without calling the listener.
        if (params == null || activity == null || listener == null) {
            return;
        }

        // getPages returns a copy or null, so a concurrent updatePages does not change the list
        // being run here.
        List<H5PageConfigItem> pages = H5PageModel.getInstance().getPages();

        // With no showable pages the method also returns without notifying the listener.
        if (pages == null || pages.size() == 0) {
            return;
        }

        SequenceTask.Builder taskBuilder = new SequenceTask.Builder();

        // Tasks are appended in list order, which H5PageModel has already sorted by matchLevel,
        // highest first.
        for (H5PageConfigItem item : pages) {
            taskBuilder.append(createPageTask(item, activity));
        }

        taskBuilder.setCallback(new Task.Callback() {
            @Override
            public void onSuccess(Object data) {
                listener.onSuccess(params);
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CALL_TOKEN_CP);
            }

            @Override
            public void onFailed(Object data) {
                // The failure path reports success too, so login goes on however the page chain
                // ended.
                listener.onSuccess(params);
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CALL_TOKEN_CP);
            }
        });

        taskBuilder.build().run();
    }

    private static H5PageUiTask createPageTask(final H5PageConfigItem item, Activity activity) {
        // Only a close flag of exactly 2 makes the page non-cancelable. For example, flag 1 or 0
        // gives cancelable true, and flag 2 gives false.
        boolean cancelable = item.getPageCloseFlag() != 2;

        if (cancelable) {
            LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_IS_CLOSE);
        } else {
            LogHelper.statFail(BizStat.LOGIN_SUCCESS_H5_IS_CLOSE);
        }

        // The page task gets an empty callback, because completion is handled by the sequence's
        // own callback.
        Task.EmptyCallback callback = new Task.EmptyCallback();

        H5PageUiTask.PageStateListener pageListener = new H5PageUiTask.PageStateListener() {
            @Override
            public void onPageLoadSuccess() {
                LogHelper.d(TAG, String.format(" 页面加载成功 id = %s , url = %s", item.getConfigId(), item.getConfigUrl()));
                // The display count is increased only on a successful load, so a page that fails
                // to load does not use up its display allowance.
                H5PageModel.getInstance().recordPageShown(item.getConfigId());
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_SHOW_SUCCESS);
            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void onPageLoadFailed(String s, int i) {
                LogHelper.statFail(BizStat.LOGIN_SUCCESS_H5_SHOW_SUCCESS);
            }

            @Override
            public void onPageStarted() {

            }
        };

        H5PageUiTask.WindowStateListener windowListener = new H5PageUiTask.WindowStateListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onClosedByJsInvoke() {
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_H5_CALL);
            }

            @Override
            public void onClosedByBackspace() {
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_BACKSPACE);
            }

            @Override
            public void onClosedByLoadPageTimeOut() {
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_TIMEOUT);
            }

            @Override
            public void onCloseByLoadPageNetError() {
                LogHelper.statSucc(BizStat.LOGIN_SUCCESS_H5_CLOSE_ERROR);
            }
        };

        // The item's value map is appended as query parameters to its configured URL.
        String url = UrlUtils.appendQuery(item.getConfigUrl(), item.getConfigValueMap());

        return new H5PageUiTask(activity, url, cancelable, callback, windowListener, pageListener, true);

    }


}
