package cn.dallevan.ftimpl.init.checkupdate;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.io.File;

/**
 * The game update "res.game.check" describes: the package to download (downloadUrl, apkSize,
 * versionName), whether the player may skip it (forceUpdate), the text shown (updateMessage), and
 * how it is fetched (updateMode: "0" or none in the app, "1" in the browser). The package goes to
 * dallevan/update/ under the app's external files.
 */
public class UpdateParams {
    @Expose
    @SerializedName("hasUpdate")
    private boolean hasUpdate;

    @Expose
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;

    @Expose
    @SerializedName("apkSize")
    private long apkSize;

    @Expose
    @SerializedName("updateMessage")
    private String updateMessage;

    @Expose
    @SerializedName("updateMode")
    private String updateMode;

    @Expose
    @SerializedName("versionName")
    private String versionName;

    /**
     * An update that can be fetched: there is one and it has a URL.
     */
    public boolean needUpdate() {
        return hasUpdate && !StringUtil.isEmpty(downloadUrl);
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateMode() {
        return updateMode;
    }

    public String getTaskExtra() {
        return versionName;
    }

    public FilePath getApkFilePath() {
        return new FilePath(updateDir().getPath() + File.separator + apkName());
    }

    public TaskParam createTaskParam(ITaskStateEvent listener) {
        TaskParam param = new TaskParam();
        param.mUrl = downloadUrl;
        param.mFilePath = updateDir().getPath() + File.separator;
        param.mFileName = apkName();
        param.mTaskStateEvent = listener;
        param.mExtra = getTaskExtra();
        return param;
    }

    private String apkName() {
        Context context = AppContextHelper.appContext();
        return context.getPackageName() + "_" + (StringUtil.isEmpty(versionName) ? "update" : versionName) + ".apk";
    }

    private static File updateDir() {
        Context context = AppContextHelper.appContext();
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), "dallevan/update");
        dir.mkdirs();
        return dir;
    }

    @Override
    public String toString() {
        return "UpdateParams{hasUpdate=" + hasUpdate + ", forceUpdate=" + forceUpdate + ", downloadUrl=" + downloadUrl
                + ", apkSize=" + apkSize + ", updateMode=" + updateMode + ", versionName=" + versionName + "}";
    }
}
