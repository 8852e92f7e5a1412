/*
 * Starts the SDK once, after the privacy agreement check, and hands its single result to one
 * listener, whichever of the two arrives first. init sets isIniting and runs the agreement check.
 * Its finish callback initialises EjoySysinfo and then the SDK proxy, whose outcome goes through
 * setInitResult. setInitListener and setInitResult form a rendezvous: whichever side comes second
 * delivers the result, clears the stored side and resets isIniting.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.util.Log;

import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.privacy.AgreementCheck;
import com.torbenix.unisdk.privacy.Checker;

public class FenvevioInit {
    private static final String TAG = "FenvevioInit";
    private static InitResult initResult;
    private static InitListener initListener;
    /**
     * Stays true from init until a result has reached a listener, so calls to init while the
     * result is still undelivered return at once.
     */
    private static boolean isIniting;

    /**
     * If a result is already waiting, it is delivered now and discarded; otherwise the listener is
     * stored, replacing any earlier stored one.
     */
    static void setInitListener(InitListener listener) {
        if (initResult != null) {
            if (initResult.isSucc) {
                listener.onSuccess();
            } else {
                listener.onFailure(initResult.errorCode, initResult.errorMsg);
            }
            initResult = null;
            isIniting = false;
        } else {
            initListener = listener;
        }
    }
    
    private static void setInitResult(InitResult result) {
        if (initListener != null) {
            if (result.isSucc) {
                initListener.onSuccess();
            } else {
                initListener.onFailure(result.errorCode, result.errorMsg);
            }
            initListener = null;
            isIniting = false;
        } else {
            initResult = result;
        }
    }

    static void init(final Activity activity, final SDKDelegate sdkDelegate) {
        if (isIniting) {
            return;
        }

        isIniting = true;
        Checker.CheckCallback checkCb = new Checker.CheckCallback() {
            @Override
            public void onFinish() {
                Log.i(TAG, "fenvevio utdid="+EjoySysinfo.getUtdid());
                EjoySysinfo.init(activity);
                // Both callbacks build an InitResult; on failure errorCode is always 0 and only
                // the error text is carried.
                SDKProxy.getInstance().init(activity, new com.torbenix.unisdk.InitListener() {
                    @Override
                    public void onInitSuccess(String chl) {
                        InitResult result = new InitResult();
                        result.isSucc = true;
                        setInitResult(result);
                    }

                    @Override
                    public void onInitFailure(String chl, String error) {
                        InitResult result = new InitResult();
                        result.isSucc = false;
                        result.errorCode = 0;
                        result.errorMsg = error;
                        setInitResult(result);
                    }
                }, sdkDelegate);
            }
        };
        
        AgreementCheck.getInstance().checkShowAgreement(activity, checkCb);
    }

    public interface InitListener {
        void onSuccess();
        void onFailure(int errorCode, String errorMessage);
    }
    
    public static class InitResult {
        boolean isSucc;
        int errorCode;
        String errorMsg;
    }
}
