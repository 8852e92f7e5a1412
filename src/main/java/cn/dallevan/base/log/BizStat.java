/*
 * Defines a fixed catalogue of statistics events. Each constant pairs a BizType category with a
 * six-digit numeric id, and both are exposed as plain ints through the IStatData getters. Callers
 * pass a constant to whatever consumes IStatData and never build one themselves. Ids are grouped
 * by their leading digits, one block per feature. Declaration order does not follow id order, so
 * ordinal() says nothing about the id.
 */
package cn.dallevan.base.log;

/**
 * Each constant's two values are fixed at class initialization, so adding an event means adding a
 * constant here with an id not already used in this list.
 */
public enum BizStat implements IStatData{

	/*** 通用流程 ***/
	START_INIT(BizType.LOCAL, 800001), //客户端发起init
	/**
	 * The two startup entries share the 800 prefix and differ only in the last digit; no other
	 * constant in this list starts with 800.
	 */
	START_CHANNEL_INIT(BizType.LOCAL, 800002), //客户端发起channel init

	/**
	 * The upgrade request and its result form their own 806 block, numbered 806001 then 806002 in
	 * the order they are declared.
	 */
	START_UPGRADE(BizType.LOCAL, 806001),//客户端发起升级请求
	UPGRADE_RESULT(BizType.LOCAL, 806002),//接收到升级结果
	/**
	 * The 807 block runs without gaps from 807001 to 807008 in declaration order, so the next
	 * entry in this group would take 807009.
	 */
	H5_UPLOAD_IMAGE_CALL_30(BizType.EVENT, 807001),//unityH5调用30
	H5_UPLOAD_IMAGE_CALL_41(BizType.EVENT, 807002),//unityH5调用41
	H5_UPLOAD_IMAGE_CALL_50(BizType.EVENT, 807003),//unityH5调用50
	/**
	 * A block can mix categories: this entry is JUDGE while its neighbours are EVENT, so the
	 * category cannot be inferred from the id prefix.
	 */
	H5_UPLOAD_IMAGE_OPEN_IS_SUCCESS(BizType.JUDGE, 807004),//判断一级H5，打开H5就是生成本地图库
	H5_UPLOAD_IMAGE_FAILED_ALL(BizType.EVENT, 807005),//unityH5调上传图片失败结果
	H5_UPLOAD_IMAGE_SUCCESS_40(BizType.EVENT, 807006),//unityH5调40上传图片成功结果
	H5_UPLOAD_IMAGE_SUCCESS_50(BizType.EVENT, 807007),//unityH5调50上传图片成功结果
	H5_WHITE_LIST_ERROR_COLLECTION(BizType.EVENT, 807008),//非法的图片界面上传行为


	/***--------------------------------激活--------------------------***/

	ACTIVATE(BizType.LOCAL, 100000), //激活
	
	/*** 初始化 */
	INIT(BizType.LOCAL, 100001), //初始化请求

	
	/*** 渠道登录  ***/
	FT_LOCAL_LOGIN(BizType.LOCAL, 101001), //diff_cp的登录生命周期
	/**
	 * The remote login id is 101003 while the local one is 101001, so ids within a block are not
	 * contiguous and 101002 is not used by any constant here.
	 */
	FT_REMOTE_LOGIN(BizType.REMOTE, 101003), //diff_cp的登录生命周期
	
	/*** 渠道支付 **/
	FT_LOCAL_PAY(BizType.LOCAL, 102001), //diff_cp的支付生命周期
	FT_REMOTE_PAY(BizType.REMOTE, 102003), //diff_cp的支付生命周期
	/**
	 * This id, 102091, is declared before 102005 although it is numerically larger, which shows
	 * again that ordinal order and id order differ.
	 */
	FT_REMOTE_YSDK_NOTIFY(BizType.REMOTE, 102091), //调用ysdk的回调
	
	/**
	 * The payment SDK entries 102005 to 102008 alternate LOCAL and REMOTE, pairing each local step
	 * with its remote counterpart.
	 */
	PAY_SDK_LOCAL_PAY(BizType.LOCAL, 102005), //支付SDK的支付生命周期
	PAY_SDK_REMOTE_PAY(BizType.REMOTE, 102006), //支付SDK的支付生命周期
	PAY_SDK_LOCAL_INIT(BizType.LOCAL, 102007), //支付SDK的初始化
	PAY_SDK_REMOTE_INIT(BizType.REMOTE, 102008), //支付SDK的初始化

	
	/***--------------------------------登录拦截--------------------------***/
	
	LOGIN_INTERCEPT_SHOW(BizType.SHOWING,103001), //登录拦截显示
	LOGIN_INTERCEPT_CONFIRM_CLICK(BizType.CLICK, 103002), //登录拦截的确认按钮
	
	/**
	 * Entries 103003 to 103007 continue the 103 block after the SHOWING and CLICK entries,
	 * switching to JUDGE and then EVENT categories.
	 */
	LOGIN_INTERCEPT_TYPE(BizType.JUDGE, 103003),//登录拦截类型
	LOGIN_INTERCEPT_H5_NORMAL(BizType.JUDGE, 103004),//登录拦截h5的正常逻辑
	LOGIN_INTERCEPT_WEBVIEW_CLOSE_H5_SELF(BizType.EVENT, 103005),//登录拦截webview从h5夺权关闭
	LOGIN_INTERCEPT_WEBVIEW_CLOSE_TIMEOUT(BizType.EVENT, 103006),//登录拦截webview超时关闭
	LOGIN_INTERCEPT_WEBVIEW_CLOSE_ERROR(BizType.EVENT, 103007),//登录拦截webview出错关闭

	
	
/***--------------------------------登录成功后U-H5--------------------------***/

	LOGIN_SUCCESS_H5_SHOW_SUCCESS(BizType.JUDGE, 106001),//登录成功后U-H5显示成功
	LOGIN_SUCCESS_H5_IS_CLOSE(BizType.JUDGE, 106002),//登录成功后U-H5被关闭

	LOGIN_SUCCESS_H5_CLOSE_H5_CALL(BizType.EVENT, 106003),//登录成功后U-H5从h5夺权关闭
	LOGIN_SUCCESS_H5_CLOSE_TIMEOUT(BizType.EVENT, 106004),//登录成功后U-H5超时关闭
	LOGIN_SUCCESS_H5_CLOSE_ERROR(BizType.EVENT, 106005),//登录成功后U-H5出错关闭
	LOGIN_SUCCESS_H5_CLOSE_BACKSPACE(BizType.EVENT, 106006),//登录成功后U-H5返回键关闭
	LOGIN_SUCCESS_H5_CALL_TOKEN_CP(BizType.EVENT, 106007),//调用cp，从h5获取token
	
	
	
	/***--------------------------------客服中心--------------------------***/
	
	CUSTOMER_SERVICE_CALL(BizType.EVENT, 107001),//调用客服中心
	
	CUSTOMER_SERVICE_WEB_VIEW_OPEN(BizType.EVENT, 107002),//客服中心H5打开
	CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS(BizType.JUDGE, 107003),//客服中心H5打开成功与否
	
	CUSTOMER_SERVICE_WEB_VIEW_FORWARD(BizType.CLICK, 107004),//客服中心的H5点击前进
	CUSTOMER_SERVICE_WEB_VIEW_BACK(BizType.CLICK, 107005),//客服中心H5点击后退
	CUSTOMER_SERVICE_WEB_VIEW_RELOAD(BizType.CLICK, 107006),//客服中心F5
	CUSTOMER_SERVICE_WEB_VIEW_CLOSE(BizType.CLICK, 107007),//客服中心点击关闭按钮关闭
	
	
	
	/***--------------------------------满意度调查--------------------------***/
	
	USER_SURVEY_CALL(BizType.EVENT, 108001),//调用满意度调查
	
	USER_SURVEY_WEB_VIEW_OPEN(BizType.EVENT, 108002),//满意度调查H5打开
	USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS(BizType.JUDGE, 108003),//满意度调查H5打开成功与否
	
	USER_SURVEY_WEB_VIEW_FORWARD(BizType.CLICK, 108004),//满意度调查打开的H5点击前进
	USER_SURVEY_WEB_VIEW_BACK(BizType.CLICK, 108005),//满意度调查打开的H5点击后退
	USER_SURVEY_WEB_VIEW_RELOAD(BizType.CLICK, 108006),//满意度调查打开的H5点击F5
	USER_SURVEY_WEB_VIEW_CLOSE(BizType.CLICK, 108007),//满意度调查点击关闭按钮关闭
	
	
	
	/***------------------------------------退出-------------------------***/
	
	QUIT_SHOW(BizType.SHOWING, 104001), //退出界面显示
	QUIT_CONFIRM_CLICK(BizType.CLICK, 104002), //退出游戏后的确认按钮
	QUIT_CONTINUE_CLICK(BizType.CLICK, 104003), //退出游戏后的继续游戏按钮

	/**
	 * This entry sits under the quit section but carries its own 105 prefix, so section headings
	 * do not decide the id block.
	 */
	EVENT_APP_INSTALL(BizType.EVENT, 105001), //应用安装事件
	
	
	
	/**--------------------------------------管家安装-----------------------**/

	DOWNLOAD_PAGE_PACKAGE_JUDGE(BizType.JUDGE, 300000), //判断管家是否在本地
	DOWNLOAD_PAGE_UPDATE_SHOW(BizType.SHOWING, 300001), //更新下载界面显示
	DOWNLOAD_PAGE_RIGHTNOW_CLICK(BizType.CLICK, 300002), //更新下载马上前往下载按钮点击
	DOWNLOAD_PAGE_LATER_CLICK(BizType.CLICK, 300003), //点击更新下载界面稍后下载
    DOWNLOAD_PAGE_UPDATE_TYPE(BizType.JUDGE, 300004),//判断更新是强制更新还是非强制更新
	DOWNLOAD_PAGE_OTHER_WEB_CLICK(BizType.CLICK, 300005), //点击更新下载界面的其他网页

    DOWNLOADING_SHOW_PROGRESS(BizType.SHOWING, 301001), //下载进度展示
	DOWNLOADING_PAUSE_CLICK(BizType.CLICK,  301002), //下载界面暂停下载
	DOWNLOADING_CONTINUE_CLICK(BizType.CLICK, 301003), //下载界面继续下载
	DOWNLOADING_IS_CONTINUE_DOWNLOAD(BizType.JUDGE, 301004), //下载界面继续下载判断

	DOWNLOAD_SUCCESS_SHOW(BizType.SHOWING, 302001), //下载成功界面展示
	DOWNLOAD_SUCCESS_INSTALL_CLICK(BizType.CLICK, 302002), //下载成功立即安装按钮点击
	DOWNLOAD_SUCCESS_COMPLETE(BizType.EVENT, 302003), //管家安装完成
    DOWNLOAD_SUCCESS_NG_EXT(BizType.JUDGE, 302004), //验证文件

	DOWNLOAD_FAIL_SHOW(BizType.SHOWING,303001), //下载错误显示
	/**
	 * The download failure block jumps from 303001 to 303003, so 303002 is unused by any constant
	 * in this list.
	 */
	DOWNLOAD_FAIL_RETRY_CLICK(BizType.CLICK,303003), //下载错误重试按钮点击
	DOWNLOAD_FAIL_ENTER_GAME_CLICK(BizType.CLICK,303004), //下载错误进入游戏按钮点击
	DOWNLOAD_FAIL_EXIT_GAME_CLICK(BizType.CLICK,303005), //下载错误退出游戏按钮点击
	
	DOWNLOAD_QUIT_SHOW(BizType.SHOWING, 304001), //退出界面显示
	DOWNLOAD_QUIT_CONFIRM_CLICK(BizType.CLICK, 304002), //退出游戏后的确认按钮
	DOWNLOAD_QUIT_CONTINUE_CLICK(BizType.CLICK, 304003), //退出游戏后的继续游戏按钮
	
	
	
	/**
	 * This is the only constant with the 305 prefix and the only REMOTE entry in the 300 to 305
	 * range.
	 */
	REMOTE_NET_MODULE(BizType.REMOTE, 305000), //模块联网日志
	
	
	
	/*****************************电话相关 复写*************************************/

	PHONE_DIALOG_SHOW(BizType.JUDGE, 210001), //返回键/home键/后台挂起应用/电话弹窗展示/

	PHONE_DIALOG_ClOSE_SELF(BizType.EVENT, 210002), //电话弹窗自行关闭	
	
	PHONE_WEB_VIEW_LOAD_TIMEOUT(BizType.EVENT, 210003), //电话弹窗H5超时
	
	PHONE_WEB_VIEW_LOAD_ERROR(BizType.EVENT, 210004), //电话弹窗H5出错
	
	READ_SUBCHANNEL_ID(BizType.EVENT, 210005), //读取二级渠道
	
	
	
	/****************************扫码登录点击之前************************************/
	

	QRCODE_CP_INVOKE(BizType.EVENT, 109001),//CP方调用扫码登录接口
	
	QRCODE_HAS_CAMERA_PERMISSION(BizType.JUDGE, 109002),//判断是否有拍照权限
	
	QRCODE_SHOW_LOGIN(BizType.SHOWING, 109003),//扫码登录的登录框显示界面
	
	QRCODE_CLICK_CLOSE_LOGIN(BizType.CLICK, 109004),//扫码登录的登录框点击关闭按钮
	
	/****************************扫码登录点击之后************************************/
	
	QRCODE_SCAN_RESULT(BizType.JUDGE, 109005),//扫码登录扫描是否成功
	
	QRCODE_SCENE_SCAN(BizType.JUDGE, 109006),//扫码登录场景扫代金券二维码、拉起扫码界面失败

	QRCODE_CALL_LOGIN_API(BizType.EVENT, 109007),//调用扫码登录接口
	
	QRCODE_RESULT_CALL_LOGIN_API(BizType.JUDGE, 109008),//扫码登录调用登录接口结果
	
	QRCODE_SAME_ACCOUNT_ID(BizType.JUDGE, 109009),//扫码登录账号是否是同一个
	
	
	
	QRCODE_SHOW_PAY(BizType.EVENT, 109010),//扫码登录拉起支付界面
	QRCODE_SHOW_SCAN_RESULT(BizType.EVENT, 109011),//扫码登录拉起扫码结果
	
	
	
	
	/****************************隐私协议************************************/
	
	
	USER_AGREEMENT_H5_SHOW_SUCCESS(BizType.JUDGE, 120001),//协议H5显示成功
	USER_AGREEMENT_H5_AGREE(BizType.CLICK, 120002),//协议H5同意
	
	/**
	 * The agreement ids are not declared in numeric order: 120005, 120008 and 120009 come before
	 * 120007, and 120003, 120004 and 120006 are absent.
	 */
	USER_AGREEMENT_H5_CLOSE_H5_CALL(BizType.EVENT, 120005),//协议H5从h5夺权关闭
	
	USER_AGREEMENT_H5_CLOSE_TIMEOUT(BizType.EVENT, 120008),//协议H5超时关闭
	
	
	USER_AGREEMENT_H5_CLOSE_ERROR(BizType.EVENT, 120009),//协议H5出错关闭
	
	
	USER_AGREEMENT_H5_CALL_TOKEN_CP(BizType.EVENT, 120007),//协议调用cp，从h5获取token




    /****************************H5H5弹窗相关************************************/
    POPUP_WINDOW_SHOW(BizType.EVENT, 110001),//弹窗展示
    POPUP_WINDOW_GO_BACK_BY_BACKSPACE(BizType.EVENT, 110002),//返回键点击
    POPUP_WINDOW_GO_BACK_BY_JS(BizType.EVENT, 110003),//js点击
	POPUP_WINDOW_H5_LOAD_TIMEOUT(BizType.EVENT, 110006),//h5超时
	POPUP_WINDOW_H5_LOAD_ERROR(BizType.EVENT, 110007),//h5加载出错
    /**
     * Here 110005 is declared before 110004, and the section ends at 110008, so a lookup by id
     * must scan the values rather than index by ordinal.
     */
    PULL_UP_APP_DOWNLOAD_APK(BizType.EVENT, 110005),//拉起应用或者下载应用
    PULL_UP_OTHER_APP_BY_SCHEME(BizType.EVENT, 110004),//通过scheme拉起其他应用
	GET_SUB_CHANNEL(BizType.EVENT, 110008),   //获取二级渠道


    /**************************活动窗写*************************************/

	ACT_WINDOW_START(BizType.EVENT, 130001),//活动窗启动
	ACT_WINDOW_OPEN(BizType.EVENT, 130002),//弹窗展示
	ACT_WINDOW_LEFT_TAB(BizType.CLICK, 130003),//工具箱左侧tab切换
	ACT_WINDOW_TOP_TAB(BizType.CLICK, 130004),//工具箱顶部tab切换
	ACT_WINDOW_CLOSE(BizType.CLICK, 130005),//弹窗关闭
	ACT_WINDOW_RECEIVE(BizType.CLICK, 130006),//领取优惠券
	ACT_WINDOW_RECEIVE_RESULT(BizType.EVENT, 130007),//领取优惠券结果
	MSG_RECEIVE_NEW(BizType.EVENT, 130008),//接收消息
	MSG_HANDLED(BizType.EVENT,130009),//消息处理

	/**************************消息写*************************************/


	MSG_ACT_POPUP_COUNT(BizType.EVENT, 140001),//获取到弹窗个数
	MSG_ACT_POPUP_DISPLAY(BizType.SHOWING, 140002),//弹窗展示
	MSG_ACT_POPUP_CLOSE_BY_USER(BizType.EVENT, 140003),//弹窗被用户close
	MSG_ACT_POPUP_SHOW_ERR(BizType.SHOWING, 140004),//弹窗展示错误
	MSG_ACT_POPUP_CLICK_REFRESH(BizType.CLICK, 140005),//刷新点击
	MSG_ACT_POPUP_ERR_CLICK_CLOSE(BizType.CLICK, 140006),//错误点击关闭
	/**
	 * This is the only entry with the 150 prefix; it is a JUDGE entry that ends the message
	 * section.
	 */
	MSG_WEBVIEW_PULLUP(BizType.JUDGE, 150001),//webview是否拉起成功


	/**
	 * The semicolon ends the constant list; new constants belong above it, and the fields and
	 * methods must follow it.
	 */
	;

	/**
	 * Holds the category constant given at declaration; it is read only through its getCode()
	 * result in getBizType.
	 */
	private BizType bizType;
	private int bizId;

	/**
	 * Runs once per constant during enum class initialization. Every constant in this list passes
	 * a non-null BizType, which getBizType relies on.
	 */
	BizStat(BizType bizType, int bizId) {
		this.bizType = bizType;
		this.bizId = bizId;
	}

	/**
	 * Returns the category as the int from getCode() rather than the BizType itself, so IStatData
	 * consumers see the category and the id as two ints.
	 */
	@Override
	public int getBizType() {
		return bizType.getCode();
	}

	/**
	 * Returns the id exactly as written in the constant's declaration, for example 807004 for
	 * H5_UPLOAD_IMAGE_OPEN_IS_SUCCESS.
	 */
	@Override
	public int getBizId() {
		return bizId;
	}

}
