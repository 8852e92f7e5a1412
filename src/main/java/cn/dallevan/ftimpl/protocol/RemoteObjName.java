/*
 * Holds the backend interface names as constants. Each constant's @RemoteRequestKey annotation
 * binds that name to the parameter class that builds its request body, so the name-to-class table
 * lives in one place. The names use a dotted "domain.action" form. When no service route lists the
 * full name, RouteConfig.getHost takes the text before the first dot as the domain to route by,
 * e.g. "pay" for payOrderCreate. One parameter class can back several names, as LogCollectParams
 * does for sdkLog and commonLog.
 */
package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.remote.RemoteRequestKey;
import cn.dallevan.ftimpl.actwindow.protocol.ActWindowParams;
import cn.dallevan.ftimpl.actwindow.protocol.AwardParams;
import cn.dallevan.ftimpl.actwindow.protocol.ConfigParams;
import cn.dallevan.ftimpl.init.checkupdate.ResCheckParams;
import cn.dallevan.ftimpl.init.config.ConfigCheckParams;
import cn.dallevan.ftimpl.login.account.LoginParams;
import cn.dallevan.ftimpl.login.token.TokenExchangeParams;
import cn.dallevan.ftimpl.message.model.impl.MsgCheckParams;
import cn.dallevan.ftimpl.pay.order.CreateOrderReq;
import cn.dallevan.ftimpl.pay.notify.NotifyPayParams;
import cn.dallevan.ftimpl.protocol.dynamic.DynamicRequestParams;
import cn.dallevan.log.collect.LogCollectParams;
import cn.dallevan.scan.request.QrcodeLoginParams;
import cn.dallevan.scan.request.QrcodePayDetailParams;

/**
 * 后台接口名与请求参数类的对应关系
 */
public class RemoteObjName {
    /**
     * Throws even when called through reflection, so the class only ever serves as a holder of
     * static constants.
     */
    private RemoteObjName(){
        throw new IllegalAccessError("Do not call constructor of RemoteObjName.");
    }

    /**
     * 获取加密内容密钥
     */
    @RemoteRequestKey(clasz = BaseParams.class)
    public static final String securityKey = "system.getSecurityKey";

    /**
     * 检查系统配置
     */
    @RemoteRequestKey(clasz = ConfigCheckParams.class)
    public static final String configCheck = "system.config.check";

    /**
     * 检查游戏资源
     */
    @RemoteRequestKey(clasz = ResCheckParams.class)
    public static final String resCheck = "res.game.check";

    /**
     * 上传运行日志
     */
    @RemoteRequestKey(clasz = LogCollectParams.class)
    public static final String sdkLog = "log.collect.sdklog";

    /**
     * 上传普通日志
     */
    @RemoteRequestKey(clasz = LogCollectParams.class)
    public static final String commonLog = "log.collect.commonlog";

    /**
     * 账号登录
     */
    @RemoteRequestKey(clasz = LoginParams.class)
    public static final String accountLogin = "account.login";

    /**
     * Token换取
     */
    @RemoteRequestKey(clasz = TokenExchangeParams.class)
    public static final String tokenExchange = "token.exchange";

    /**
     * 创建订单
     */
    @RemoteRequestKey(clasz = CreateOrderReq.class)
    public static final String payOrderCreate = "pay.order.create";

    /**
     * 通知支付
     */
    @RemoteRequestKey(clasz = NotifyPayParams.class)
    public static final String payNotifyPay = "pay.notify.pay";

    /**
     * 动态请求
     */
    @RemoteRequestKey(clasz = DynamicRequestParams.class)
    public static final String dynamicRequest = "dynamic.request";


    //------------扫码相关-----------
    /**
     *使用二维码登陆接口ID
     */
    @RemoteRequestKey(clasz = QrcodeLoginParams.class)
    public static final String accountQrcodeLogin = "account.qrcode.login";
    /**
     *查询二维码订单详情接口ID
     */
    @RemoteRequestKey(clasz = QrcodePayDetailParams.class)
    public static final String payQrcodeQueryDetail = "pay.qrcode.queryDetail";


    //活动悬浮窗相关接口------------------

    @RemoteRequestKey(clasz = ConfigParams.class)
    public static final String windowsConfigCheck = "windows.config.check";

    /**
     * Message check interface built from MsgCheckParams; its domain for route lookup is "msg", not
     * "windows" like the entries around it.
     */
    @RemoteRequestKey(clasz = MsgCheckParams.class)
    public static final String msgCheck = "msg.check";

    /**
     * Fetches floating-window activity content using ActWindowParams; routed by the "windows"
     * domain when no service route names it.
     */
    @RemoteRequestKey(clasz = ActWindowParams.class)
    public static final String windowsActFetch = "windows.act.fetch";

    /**
     * Claims an activity award using AwardParams; same "windows" domain as the other window
     * interfaces.
     */
    @RemoteRequestKey(clasz = AwardParams.class)
    public static final String windowsActAward = "windows.act.award";
}
