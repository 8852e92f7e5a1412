/*
 * On creation, takes the current request from the PermissionRequestManager singleton and gives it
 * the real activity. If the request also implements IProxyBridge, the activity attaches it,
 * forwards onCreate and later forwards permission results to it.
 */
package cn.dallevan.permission;

import android.os.Bundle;

import cn.dallevan.base.activity.proxy.IProxyBridge;
import cn.dallevan.base.activity.proxy.TargetActivity;

/**
 * Host activity for permission requests. Its work is handed to the PermissionRequestManager's request
 * object.
 */
public class PermissionActivity extends TargetActivity {

    private IProxyBridge proxyBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request must be set on the manager before this activity starts; a null request would
        // throw at setRealActivity.
        IPermissionRequest request = PermissionRequestManager.getInstance().getRequest();
        request.setRealActivity(getActivity());
        // Requests that are not proxy bridges receive only the activity, and proxyBridge stays
        // null.
        if (request instanceof IProxyBridge) {
            proxyBridge = (IProxyBridge) request;
            proxyBridge.attach(this);
            proxyBridge.onCreate(savedInstanceState);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// With no bridge attached, permission results stop after the superclass call.
		if(proxyBridge != null)
		{
			proxyBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
