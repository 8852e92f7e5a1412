/*
 * Base class for one vendor adapter. Each public action (init, login, pay, logout, exit,
 * setPlayerInfo) stores the calling activity and passes its arguments to the matching abstract
 * vendor hook. Subclasses report results back through the onVendor* helpers, which forward them to
 * whichever listener is stored and tag most of them with getSDKName(). The activity is held weakly
 * and the application context strongly. Lifecycle callbacks and the json calls do nothing here
 * until a subclass overrides them.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class AccountSDKProxyBase implements SDKProxyInterface
{
	/**
	 * Set through the interface setters; every onVendor* helper checks its listener and does
	 * nothing while it is null.
	 */
	protected AuthListener mAuthListener;
	protected PayListener mPayListener;
	protected ExitListener mExitListener;
	protected InitListener mInitListener;

	/**
	 * Held weakly so an adapter kept alive by the singleton proxy does not keep a finished
	 * activity alive, which means getActivity can return null.
	 */
	private WeakReference<Activity> mActivityRef;
	private Context mAppContext;

	///////////////////////////////////////////////////////////////////////
	/// SDKProxyInterface 实现
	///////////////////////////////////////////////////////////////////////

	@Override
	public void init(Activity activity, JSONObject config, InitListener l, SDKDelegate callback)
	{
		// Refreshed here and by every entry point below, so getActivity returns the activity from
		// the most recent call.
		mActivityRef = new WeakReference<>(activity);
		mAppContext = activity.getApplicationContext();

		// Stored before vendorInit because a vendor may report through onVendorInitSuccess or
		// onVendorInitFailed before vendorInit returns.
		mInitListener = l;
		vendorInit(activity, config, mInitListener, callback);
	}

	@Override
	public void onCreate(Activity activity)
	{
		// A recreated activity replaces the stored one, so vendor code does not keep using the
		// destroyed instance.
		mActivityRef = new WeakReference<>(activity);
		mAppContext = activity.getApplicationContext();
	}

	/**
	 * Lifecycle hooks are empty here; a subclass overrides only those its vendor needs.
	 */
	@Override
	public void onStart(Activity a)
	{

	}

	@Override
	public void onRestart(Activity a)
	{

	}

	@Override
	public void onResume(Activity a)
	{

	}

	@Override
	public void onPause(Activity a)
	{

	}

	@Override
	public void onDestroy(Activity a)
	{

	}

	@Override
	public void onStop(Activity a)
	{

	}

	@Override
	public void onSaveInstanceState(Activity a, Bundle outState)
	{

	}

	@Override
	public void onNewIntent(Activity a, Intent intent)
	{

	}

	@Override
	public void onWindowFocusChanged(Activity a, boolean hasFocus)
	{

	}

	@Override
	public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void onConfigurationChanged(Activity a, Configuration newConfig)
	{

	}

	@Override
	public void setAuthListener(Activity a, AuthListener l)
	{
		mActivityRef = new WeakReference<>(a);
		mAuthListener = l;
	}

	@Override
	public void setPayListener(Activity a, PayListener l)
	{
		mActivityRef = new WeakReference<>(a);
		mPayListener = l;
	}

	@Override
	public void setExitListener(Activity a, ExitListener l)
	{
		mActivityRef = new WeakReference<>(a);
		mExitListener = l;
	}

	@Override
	public void login(Activity a, JSONObject params)
	{
		mActivityRef = new WeakReference<>(a);
		vendorLogin(a, params);
	}

	@Override
	public void pay(Activity a, String payInfo, JSONObject roleInfo)
	{
		mActivityRef = new WeakReference<>(a);
		vendorPay(a, payInfo, roleInfo);
	}

	@Override
	public void logout(Activity a, JSONObject params)
	{
		mActivityRef = new WeakReference<>(a);
		vendorLogout(a, params);
	}

	@Override
	public void exit(Activity a)
	{
		mActivityRef = new WeakReference<>(a);
		vendorExit(a);
	}

	@Override
	public void setPlayerInfo(Activity a, String infoType, JSONObject roleInfo)
	{
		mActivityRef = new WeakReference<>(a);
		vendorSetPlayerInfo(a, infoType, roleInfo);
	}

	/**
	 * Returns null until a subclass overrides it, and SDKProxy.jsonSyncCall passes that null
	 * straight back to its caller.
	 */
	@Override
	public String jsonSyncCall(String clz, String name, byte[] msg) {
		return null;
	}

	@Override
	public void jsonCast(String clz, String name, byte[] msg) {

	}

	@Override
	public void jsonAsyncCall(String clz, int session, String name, byte[] msg) {

	}

	///////////////////////////////////////////////////////////////////////
	protected abstract void vendorInit(Activity activity, JSONObject config, InitListener l, SDKDelegate callback);

	/**
	 * Each hook runs after the public method has stored the activity reference, so getActivity
	 * inside it returns the same activity as the argument.
	 */
	protected abstract void vendorLogout(Activity a, JSONObject params);

	protected abstract void vendorExit(Activity a);

	protected abstract void vendorLogin(Activity a, JSONObject params);

	protected abstract void vendorPay(Activity activity, String payInfo, JSONObject roleInfo);

	protected abstract void vendorSetPlayerInfo(Activity a, String infoType, JSONObject roleInfo);

	///////////////////////////////////////////////////////////////////////
	protected void onVendorInitSuccess(){
		// SDKProxy records init results under this name and looks the adapter up by it, so
		// getSDKName() must match the name the adapter is registered under.
		if (mInitListener != null) mInitListener.onInitSuccess(getSDKName());
	}

	protected void onVendorInitFailed(String msg){
		if (mInitListener != null) mInitListener.onInitFailure(getSDKName(), msg);
	}

	/**
	 * Login and switch results pass the UserInfo without an SDK name, unlike the failure, logout,
	 * pay and exit callbacks.
	 */
	protected void onVendorLoginSuccess(UserInfo info, JSONObject props){
		if (mAuthListener != null) mAuthListener.onLoginSuccess(info, props);
	}

	protected void onVendorLoginFailure(AuthListener.AUTH_ERROR error, String desc, JSONObject props)
	{
		if (mAuthListener != null) mAuthListener.onLoginFailure(getSDKName(), error, desc, props);
	}

	protected void onVendorLogoutSuccess(JSONObject props){
		if (mAuthListener != null) mAuthListener.onLogout(getSDKName(), props);
	}

	protected void onVendorSwitchSuccess(UserInfo info, JSONObject props){
		if (mAuthListener != null) mAuthListener.onSwitch(info, props);
	}

	protected void onVendorPaySuccess(String orderId, JSONObject props){
		if (mPayListener != null) mPayListener.onSuccess(getSDKName(), orderId, props);
	}

	protected void onVendorPayFailure(String orderId, PayListener.PAY_ERROR error, String desc, JSONObject props) {
		if (mPayListener != null) mPayListener.onFailure(getSDKName(), orderId, error, desc, props);
	}


	protected void onVendorExit(){
		if (mExitListener != null) mExitListener.onExit(getSDKName());
	}

	protected void onVendorExitCancelled(){
		if (mExitListener != null) mExitListener.onCancel(getSDKName());
	}

	/**
	 * Null before any activity has been stored, or after the stored one has been garbage
	 * collected.
	 */
	protected Activity getActivity(){
		if (mActivityRef != null) return mActivityRef.get();
		return null;
	}

	/**
	 * Null until init or onCreate has run.
	 */
	protected Context getAppContext(){
		return mAppContext;
	}
}
