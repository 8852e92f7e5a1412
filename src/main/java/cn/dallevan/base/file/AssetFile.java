/*
 * Opens a file bundled in the application's assets as an InputStream, using the Context's
 * AssetManager with the FilePath's text as the asset name.
 */
package cn.dallevan.base.file;

import android.content.Context;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.utils.Check;

import java.io.InputStream;

public class AssetFile implements InputStreamable {
    protected Context context;
    protected FilePath path;

    public AssetFile(Context context, FilePath path) {
        this.setContext(context);
        this.path = path;
        Check.d(this.path != null);
    }

    public void setContext(Context context) {
        this.context = context;
        Check.d(this.context != null);
    }

    public InputStream toInputStream() {
        InputStream input = null;
        try {
            input = this.context.getAssets().open(this.path.toString());
        } catch (Throwable e) {
            LogHelper.w("File " + this.path + " doesn't exist in asset");
        }
        return input;
    }
}
