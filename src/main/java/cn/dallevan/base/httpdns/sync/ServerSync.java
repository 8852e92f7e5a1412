/*
 * Pulls HTTPDNS service addresses and a reporting switch from a configuration server. It also asks
 * a report server for domains, resolves them on the device and posts the addresses back. Each
 * request goes over plain HTTP first and, only in that request's failure callback, once more over
 * HTTPS. pullServer feeds saveServerConfig, which sets the shared enabled flag, merges addresses
 * into serviceIps and stores the raw response in a file. fetchDomains and reportResolvedDomains
 * rebuild that map from the file through a ServiceIpLoader on hostResolver, which shares
 * serviceIps, when choosing report hosts.
 */
package cn.dallevan.base.httpdns.sync;

import android.content.Context;
import android.util.Log;

import cn.dallevan.base.httpdns.HostConfig;
import cn.dallevan.base.httpdns.HttpDNS;
import cn.dallevan.base.httpdns.core.ErrorCode;
import cn.dallevan.base.httpdns.core.HostResolver;
import cn.dallevan.base.httpdns.core.UrlBuilder;
import cn.dallevan.base.httpdns.core.VersionInfo;
import cn.dallevan.base.httpdns.core.network.RequestCallback;
import cn.dallevan.base.httpdns.core.util.DateUtils;
import cn.dallevan.base.httpdns.core.util.FileUtils;
import cn.dallevan.base.httpdns.core.util.HttpClient;
import cn.dallevan.base.httpdns.core.util.Logger;
import cn.dallevan.base.httpdns.core.util.NetworkUtils;
import cn.dallevan.base.httpdns.core.util.StringUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one shared instance, and its state lives in static fields.
 */
public enum ServerSync {
    /**
     * 单例读取ServerSync
     */
    INSTANCE;

    /**
     * 上报开关
     */
    private static final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * 上报服务地址
     */
    private static final Map<String, Map<String, List<String>>> serviceIps = new ConcurrentHashMap<>();

    /**
     * 从httpdns请求主机配置域名解析结果
     */
    private static final HostResolver hostResolver = new HostResolver(new AtomicInteger(new Random().nextInt(10)), serviceIps);

    /**
     * 获取服务器配置
     *
     * @param context   context
     * @param accountId 账号标识
     */
    public void pullServer(final Context context, final String accountId) {
        Logger.debug(TAG, "xtq pull server info account id = " + accountId);
        if (StringUtils.isEmpty(accountId)) {
            Log.w(TAG, "xtq pullServerByHttps failed, accountId is empty !!");
            return;
        }
        // The plain URL uses the "http" host saved in HostConfig, or HttpDNS's default host when
        // none is saved.
        String hostHttp = HostConfig.getHost(context, "http");
        String host = StringUtils.isEmpty(hostHttp) ? HttpDNS.getHostOption().getHyHttpHost() : hostHttp;
        String url = UrlBuilder.build(host, SERVER_PULL_PATH, false);
        final StringBuilder httpRequestBuilder = new StringBuilder(url);
        httpRequestBuilder.append("?account_id=" + accountId);

        String hostHttps = HostConfig.getHost(context, "https");
        String sslHost = HttpDNS.getHostOption().getHyHttpsHost();
        String sslUrl = UrlBuilder.build(sslHost, SERVER_PULL_PATH, true);
        String sslAddress = hostHttps;
        if (StringUtils.isNotEmpty(hostHttps)) {
            int portIndex = hostHttps.indexOf(":");
            if (portIndex > 0) {
                try {
                    String sslPort = hostHttps.substring(portIndex);
                    sslAddress = hostHttps.substring(0, portIndex);
                    URL url1 = new URL(sslUrl);
                    sslHost = url1.getHost();
                    sslUrl = UrlBuilder.build(sslHost + sslPort, SERVER_PULL_PATH, true);
                } catch (MalformedURLException e) {
                    sslAddress = hostHttps;
                }
            }
        }
        final StringBuilder httpsRequestBuilder = new StringBuilder(sslUrl).append(
                "?account_id=" + accountId);
        Logger.debug(TAG, "start ssl request url: %s, ip:port: %s", sslUrl, sslAddress);
        //检查网络环境
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        final String address = sslAddress;
        // A failed HTTP request triggers one HTTPS attempt. If that also fails it is only logged,
        // and nothing more is tried until pullServer is called again.
        HttpClient.request(context, httpRequestBuilder.toString(), "", new RequestCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.debug(TAG, "request " + httpRequestBuilder.toString() + " success!");
                saveServerConfig(content, context);
            }

            @Override
            public void onFailure(int statusCode, final String content, Throwable error) {
                Logger.debug(TAG, "request " + httpRequestBuilder.toString() + " Fail, try https request");
                HttpClient.request(context, address, httpsRequestBuilder.toString(), "", new RequestCallback() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Logger.debug(TAG, "ssl request %s success!", httpsRequestBuilder.toString());
                        saveServerConfig(content, context);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        Logger.debug(TAG, "pullServerByHttps request %s Fail, try http again",
                                httpRequestBuilder.toString());
                    }
                });
            }
        });
    }

    /**
     * 上报域名解析结果
     *
     * @param context   context
     * @param accountId 账号标识
     * @return int 返回服务器上报配置ttl
     */
    public int reportData(Context context, String accountId) {
        // When reporting is switched off, the default of 600 is returned and no request is made.
        if (isEnabled().get()) {
            return fetchDomains(context, accountId);
        }

        return 600;
    }

    /**
     * Returns the next reporting interval: 600 by default, 60 when offline or on an unexpected
     * error, or the response's "nt" if a callback has set it before the final read. ttl is an
     * AtomicInteger so the anonymous callbacks can write it.
     */
    private int fetchDomains(final Context context, final String accountId) {
        final AtomicInteger ttl = new AtomicInteger(600); // 默认10分钟
        if (StringUtils.isEmpty(accountId)) {
            Log.w(TAG, "xtq reportData failed, accountId is empty !!");
            return ttl.get();
        }

        if (!isEnabled().get()) {
            Log.i(TAG, "xtq reportData disabled!!");
            return ttl.get();
        }

        // 组合上报数据需要的参数
        final String version = VersionInfo.getVersion(context);
        try {
            // Besides the interface code, the body carries the account id as "p", the app version
            // as "v", the network type as "a" and an empty "w".
            final JSONObject requestData = new JSONObject();
            requestData.put("c", "001"); //接口代码，日志上报为002，数据获取为001
            requestData.put("p", accountId);
            requestData.put("v", version);
            requestData.put("a", NetworkUtils.getNetworkType(context));
            requestData.put("w", "");

            // The loader rebuilds the address map from the file saveServerConfig writes and
            // returns null when the file is missing or empty. It is replaced on every call here,
            // while reportResolvedDomains only sets one if none exists.
            hostResolver.setCallback(new ServiceIpLoader() {
                @Override
                public Object load() {
                    return loadServiceIps();
                }

                public Map<String, Map<String, List<String>>> loadServiceIps() {
                    String file = getServiceIpFilePath(context);
                    if (FileUtils.exists(file)) {
                        String data = FileUtils.read(file);
                        if (StringUtils.isNotEmpty(data)) {
                            return parseNetworkConfig(data);
                        }
                    }
                    return null;
                }
            });

            // Hosts come from hostResolver rather than HostConfig as in pullServer, with the Xtq
            // hosts from HttpDNS as defaults.
            String hostHttp = hostResolver.getHost(context, "http");
            String host = StringUtils.isEmpty(hostHttp) ? HttpDNS.getHostOption().getXtqHttpHost() : hostHttp;
            final String url = UrlBuilder.build(host, MOBILE_KEY_PATH, false);

            String hostHttps = hostResolver.getHost(context, "https");
            String sslHost = HttpDNS.getHostOption().getXtqHttpsHost();
            String sslUrl = UrlBuilder.build(sslHost, MOBILE_KEY_PATH, true);
            String sslAddress = hostHttps;
            // The HTTPS value is split into address and port the same way as in pullServer.
            if (StringUtils.isNotEmpty(hostHttps)) {
                int portIndex = hostHttps.indexOf(":");
                if (portIndex > 0) {
                    try {
                        String sslPort = hostHttps.substring(portIndex);
                        sslAddress = hostHttps.substring(0, portIndex);
                        URL url1 = new URL(sslUrl);
                        sslHost = url1.getHost();
                        sslUrl = UrlBuilder.build(sslHost + sslPort, MOBILE_KEY_PATH, true);
                    } catch (MalformedURLException e) {
                        sslAddress = hostHttps;
                    }
                }
            }

            final Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Content-Type", "application/json");

            //检查网络环境
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // When offline, the next attempt comes sooner.
                ttl.set(60);
                return ttl.get();
            }

            final String address = sslAddress;
            final String sslRequestUrl = sslUrl;
            HttpClient.request(context,
                    url,
                    requestData.toString(),
                    requestHeaders,
                    new RequestCallback() {
                        @Override
                        public void onSuccess(int responseCode, String responseString) {
                            Logger.debug(TAG, "request domain success : " + responseString);
                            try {
                                // reportResolvedDomains runs before "nt" is read, so a report is
                                // tried even without "nt". A body that is not JSON skips both and
                                // leaves ttl as it was.
                                JSONObject responseData = new JSONObject(responseString);
                                reportResolvedDomains(responseData, accountId, context);
                                if (responseData.has("nt")) {
                                    ttl.set(responseData.getInt("nt"));
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "xtq http request domain  response data json serialize error: %s", Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content, Throwable error) {
                            Logger.warn(TAG, "xtq http request domain data api fail,try https");

                            // The HTTPS retry sends the same body and headers, using the address
                            // and port found above.
                            HttpClient.request(context, address, sslRequestUrl, requestData.toString(), requestHeaders, new RequestCallback() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            try {
                                                JSONObject responseData = new JSONObject(content);
                                                reportResolvedDomains(responseData, accountId, context);
                                                //处理获取服务器返回的ttl
                                                if (responseData.has("nt")) {
                                                    ttl.set(responseData.getInt("nt"));
                                                }
                                            } catch (JSONException e) {
                                                Logger.error(TAG, "xtq http request domain  response data json searialize error");
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String content, Throwable error) {
                                            Logger.debug(TAG, "xtq https request domain data api fail,try http again");
                                        }
                                    }
                            );
                        }
                    }
            );
        } catch (Throwable e) {
            // Any throwable while building or sending, including a JSONException from the puts
            // above, shortens the interval to 60.
            ttl.set(60);
            Logger.error(TAG, "xtq http request domain api unknown exception: %s", Log.getStackTraceString(e));
        }
        return ttl.get();
    }

    /**
     * Domains are taken only when status "s" is "000" and "d" is present; any other status is just
     * logged with its message "m". Because "id" is read before the loop, a response without "id"
     * throws, gets logged and leaves the list empty. Empty strings and duplicates are dropped, and
     * first-seen order is kept.
     */
    private void reportResolvedDomains(JSONObject responseData, String accountId, final Context context) {
        List<String> domainList = new ArrayList<>();
        String taskId = "" + System.currentTimeMillis();
        try {
            String status = responseData.getString("s");
            if ("000".equals(status)) {
                if (!responseData.has("d")) {
                    return;
                }

                JSONArray domainArrayList = responseData.getJSONArray(("d"));
                taskId = responseData.getString("id");
                if (domainArrayList != null && domainArrayList.length() > 0) {

                    for (int index = 0; index < domainArrayList.length(); index++) {
                        String domain = domainArrayList.getString(index);
                        if (StringUtils.isNotEmpty(domain) && !domainList.contains(domain)) {
                            domainList.add(domain);
                        }
                    }
                }
            } else {
                Logger.debug(TAG, "xtq request task return code : " + status + ",msg :" + responseData.getString("m"));
            }
        } catch (Throwable e) {
            Logger.error(TAG, "xtq request task unknow exception: %s", Log.getStackTraceString(e));
        }

        // Nothing is sent when no domain was collected, and that includes a failed parse.
        if (domainList.size() == 0) {
            return;
        }

        // Normally fetchDomains has already set a loader, so this only fills one in when none
        // exists.
        if (hostResolver.getCallback() == null) {
            hostResolver.setCallback(new ServiceIpLoader() {
                @Override
                public Object load() {
                    return loadServiceIps();
                }

                public Map<String, Map<String, List<String>>> loadServiceIps() {
                    String file = getServiceIpFilePath(context);
                    if (FileUtils.exists(file)) {
                        String data = FileUtils.read(file);
                        if (StringUtils.isNotEmpty(data)) {
                            return parseNetworkConfig(data);
                        }
                    }

                    return null;
                }
            });

        }

        // Hosts and the HTTPS address split follow the same rules as in fetchDomains.
        String hostHttp = hostResolver.getHost(context, "http");
        String host = StringUtils.isEmpty(hostHttp) ? HttpDNS.getHostOption().getXtqHttpHost() : hostHttp;
        String url = UrlBuilder.build(host, MOBILE_KEY_PATH, false);

        // 组合上报域名解析结果需要的参数
        String hostHttps = hostResolver.getHost(context, "https");
        String sslHost = HttpDNS.getHostOption().getXtqHttpsHost();
        String sslUrl = UrlBuilder.build(sslHost, MOBILE_KEY_PATH, true);
        String sslAddress = hostHttps;
        if (StringUtils.isNotEmpty(hostHttps)) {
            int portIndex = hostHttps.indexOf(":");
            if (portIndex > 0) {
                try {
                    String sslPort = hostHttps.substring(portIndex);
                    sslAddress = hostHttps.substring(0, portIndex);
                    URL url1 = new URL(sslUrl);
                    sslHost = url1.getHost();
                    sslUrl = UrlBuilder.build(sslHost + sslPort, MOBILE_KEY_PATH, true);
                } catch (MalformedURLException e) {
                    sslAddress = hostHttps;
                }
            }
        }

        try {
            JSONObject requestData = new JSONObject();
            requestData.put("c", "002"); //接口代码，日志上报为002，数据获取为001
            requestData.put("p", accountId);
            requestData.put("v", VersionInfo.getVersion(context));
            requestData.put("a", NetworkUtils.getNetworkType(context));
            requestData.put("w", "");
            // The body also adds the local DNS "ldns", the task id "id" (the server's id, or the
            // current millis as a string if none was taken) and the SDK version "sv".
            requestData.put("ldns", NetworkUtils.getLocalDns(context));
            requestData.put("id", taskId);
            requestData.put("sv", VersionInfo.getSdkVersion());

            JSONArray dataArray = new JSONArray();
            requestData.put("data", dataArray);
            for (String domain : domainList) {
                try {
                    // Each domain is resolved with the system resolver on the thread running this
                    // callback. An unresolvable domain is skipped; every other domain adds one
                    // entry.
                    InetAddress[] inetAddress = InetAddress.getAllByName(domain);
                    if (inetAddress == null || inetAddress.length == 0) {
                        continue;
                    }

                    StringBuffer sb = new StringBuffer();
                    for (int index = 0; index < inetAddress.length; index++) {
                        sb.append(inetAddress[index].getHostAddress());
                        if (index < inetAddress.length - 1) {
                            sb.append("<");
                        }
                    }

                    JSONObject jsonDomain = new JSONObject();
                    jsonDomain.put("d", domain);
                    jsonDomain.put("r", sb.toString());
                    jsonDomain.put("t", DateUtils.format(new Date()));
                    dataArray.put(jsonDomain);
                } catch (UnknownHostException e) {

                }
            }

            final Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Content-Type", "application/json");

            final String address = sslAddress;
            final String seb_url = sslUrl;
            // The body is serialized once, so the HTTP and HTTPS attempts send identical data,
            // timestamps included.
            final String body = requestData.toString();
            HttpClient.request(context,
                    url,
                    body,
                    requestHeaders,
                    new RequestCallback() {
                        @Override
                        public void onSuccess(int responseCode, String responseString) {
                            Logger.debug(TAG, "xtq http report domain resolve data success");
                            // The reply is only logged; a reply that does not parse is ignored.
                            if (StringUtils.isNotEmpty(responseString)) {
                                try {
                                    Logger.debug(TAG, "report success : " + responseString);
                                    JSONObject responseData = new JSONObject(responseString);
                                    Logger.debug(TAG, "xtq report domain resolve data return code : " + responseData.getString("s") + ",msg :" + responseData.getString("m"));
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content, Throwable error) {
                            Logger.warn(TAG, "xtq http report domain resolve data fail,try https");
                            HttpClient.request(context,
                                    address,
                                    seb_url,
                                    body, // content
                                    requestHeaders,
                                    new RequestCallback() {
                                        @Override
                                        public void onSuccess(int responseCode, String responseString) {
                                            Logger.debug(TAG, "xtq https report domain resolve data success");
                                            if (null != responseString) {
                                                try {
                                                    JSONObject responseData = new JSONObject(responseString);
                                                    Logger.debug(TAG, "xtq https report domain resolve data return code : " + responseData.getString("s") + ",msg :" + responseData.getString("m"));
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String content, Throwable error) {
                                            Logger.error(TAG, "xtq https report domain resolve data fail");
                                        }
                                    }
                            );
                        }
                    }
            );
        } catch (Throwable e) {
            Logger.error(TAG, e, "xtq http report domain resolve data unknow exception: %s", Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing if the response yields no network entries. "xtq_enable" is read with
     * getBoolean, so a missing or non-boolean value throws and is logged as HDNS_103, leaving the
     * flag, serviceIps and the file unchanged. Otherwise the addresses are merged in, and types
     * missing from this response keep their old values. The raw response is written so the loaders
     * can rebuild the map later.
     */
    private void saveServerConfig(String response, Context context) {
        try {
            final Map<String, Map<String, List<String>>> configs = parseNetworkConfig(response);
            if (configs == null || configs.size() == 0) {
                return;
            }
            //设置上报开关
            JSONObject responseJson = new JSONObject(response);
            boolean xtqEnable = responseJson.getBoolean("xtq_enable");
            enabled.set(xtqEnable);
            serviceIps.putAll(configs);

            if (!FileUtils.exists(getServiceIpFilePath(context))) {
                FileUtils.create(getServiceIpFilePath(context));
            }
            FileUtils.write(getServiceIpFilePath(context), response);
        } catch (Exception e) {
            Logger.error(TAG, "HDNS Error: %s", ErrorCode.HDNS_103);
        }
    }

    private Map<String, Map<String, List<String>>> parseNetworkConfig(String response) {
        Map<String, Map<String, List<String>>> configs = new HashMap<>();
        try {
            JSONObject responseData = new JSONObject(response);
            JSONObject resData = responseData.getJSONObject("res");
            JSONArray networkArray = resData.getJSONArray("network");
            if (networkArray != null) {
                for (int typeIndex = 0; typeIndex < networkArray.length(); typeIndex++) {
                    JSONObject network = networkArray.getJSONObject(typeIndex);
                    String type = network.getString("type");
                    JSONArray itemArray = network.getJSONArray("item");
                    Map<String, List<String>> protocols = new HashMap<>();
                    for (int index = 0; index < itemArray.length(); index++) {
                        JSONObject item = itemArray.getJSONObject(index);
                        String protocol = item.getString("protocol");
                        // Items with an empty protocol or ip are skipped. An empty port leaves the
                        // bare IP, but a missing "port" key throws and ends parsing.
                        if (StringUtils.isEmpty(protocol)) {
                            continue;
                        }
                        String ip = item.getString("ip");
                        if (StringUtils.isEmpty(ip)) {
                            continue;
                        }
                        StringBuilder address = new StringBuilder(ip);
                        String port = item.getString("port");
                        if (StringUtils.isNotEmpty(port)) {
                            address.append(":");
                            address.append(port);
                        }

                        List<String> addresses = protocols.get(protocol);
                        if (addresses == null) {
                            addresses = new ArrayList<>();
                            protocols.put(protocol, addresses);
                        }
                        addresses.add(address.toString());
                    }
                    // If a type appears twice, the later one replaces the earlier.
                    configs.put(type, protocols);
                }
            }
        } catch (Exception e) {
            // On any JSON error the map built so far is returned: types finished earlier remain
            // and the failing one is lost. A response without "res" gives an empty map.
            Logger.error(TAG, "transform json data to map error :%s", Log.getStackTraceString(e));
        }
        return configs;
    }

    /**
     * Returns the live flag, so callers can read or set it directly.
     */
    public static AtomicBoolean isEnabled() {
        return enabled;
    }

    private static final String TAG = "httpdns";

    private static final String SERVER_PULL_PATH = "/v2/x";
    private static final String MOBILE_KEY_PATH = "/mobile"; // 域名上报的接口
    /**
     * Resolves to <files dir>/xtq/_xtqServiceIp.txt, the single path saveServerConfig writes and
     * both loaders read.
     */
    private String getServiceIpFilePath(Context context) {
        return context.getFilesDir().toString() + File.separator + "xtq" + "/" + "_xtqServiceIp.txt";
    }
}
