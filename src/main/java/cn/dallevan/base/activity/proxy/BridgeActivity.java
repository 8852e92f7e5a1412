package cn.dallevan.base.activity.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen ProxyActivity creates first (its "className" extra). It creates the TargetActivity
 * named by the "targetClassName" extra the same way and passes every callback on to it.
 */
public class BridgeActivity extends PluginActivityProxy implements IProxyActivity {
    private Activity activity;

    public BridgeActivity() {
        super(null);
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        setup(intent.getStringExtra("packageName"), intent.getStringExtra("targetClassName"));
        super.onCreate(savedInstanceState);
    }
}
