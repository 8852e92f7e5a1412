/*
 * Declares an empty subclass that inherits all behavior unchanged from FTSdkApplication.
 */
package com.torbenix.unisdk.selberix;

import cn.dallevan.app.FTSdkApplication;

public class VendorApplication extends FTSdkApplication {}
