/*
 * Gson-mapped "route" configuration that picks a host URL for an interface name. getHost first
 * looks for a route of type "service" whose scope lists the full name. If none matches, it falls
 * back to a non-service route whose scope lists the domain before the first dot. For
 * "pay.order.create", a service route scoped to "pay.order.create" wins; otherwise a domain route
 * scoped to "pay" is used.
 */
package cn.dallevan.ftimpl.protocol.host;

import cn.dallevan.base.config.ConfigObj;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.protocol.exception.HostEmptyException;
import cn.dallevan.ftimpl.protocol.exception.ServiceNameInvalidException;

import java.util.Iterator;
import java.util.List;

@ConfigObj("route")
public class RouteConfig {
    @Expose
    @SerializedName("route")
    private List<Route> routes; //配置路由列表

    /**
     * 根据服务的方法名获取当前服务器host
     */
    private Route findServiceRoute(String serviceName){
        Route route;
        // Returns the first match, so earlier list entries take precedence when several routes
        // list the same name.
        for (Iterator<Route> iterator = routes.iterator(); iterator.hasNext();) {
            route = iterator.next();
            if(!route.isService()||!route.matchesScope(serviceName)){// 继续查找
                continue;
            }// 查询到匹配的服务
            return route;
        }
        return null;
    }

    private Route findDomainRoute(String serviceDomain){
        if(serviceDomain == null){
            return null;
        }
        Route route;
        for (Iterator<Route> iterator = routes.iterator(); iterator.hasNext();) {
            route = iterator.next();
            // Every route whose type is not "service" (ignoring case), including one with no type,
            // counts as a domain route.
            if(route.isService()||!route.matchesScope(serviceDomain)){// 继续查找
                continue;
            }// 查询到匹配的域
            return route;
        }
        return null;
    }

    /**
     * "account.login" gives "account", and "system.config.check" gives "system"; null, empty text
     * or text with no dot throws.
     */
    private String extractServiceName(String serviceId) throws ServiceNameInvalidException{
        if(!StringUtil.isEmpty(serviceId)) {
            int i = serviceId.indexOf(".");
            if(i != -1) {
                return serviceId.substring(0, i);
            }
        }
        throw new ServiceNameInvalidException("Service name invalid:"+serviceId);
    }

    public String getHost(String serviceId) throws HostEmptyException, ServiceNameInvalidException {
        // A missing or empty list throws instead of returning null, unlike the no-match case
        // below.
        if(routes == null || routes.isEmpty()){
            throw new HostEmptyException("Host is empty.");
        }
        Route route = findServiceRoute(serviceId);
        if(route == null){
            String serviceName = extractServiceName(serviceId);
            route = findDomainRoute(serviceName);
        }
        // Null when neither the service lookup nor the domain lookup finds a route.
        return route != null ? route.getUrl() : null;
    }

    public List<Route> getRoutes() { return routes; }

    public static class Route{
        @Expose
        @SerializedName("type")
        private String type;

        /**
         * Caches the type comparison on the first isService call; it is not exposed to Gson.
         */
        private Boolean serviceFlag;

        @Expose
        @SerializedName("scope")
        private List<String> scopes;

        @Expose
        @SerializedName("url")
        private String url;

        public boolean isService(){
            // Computed only once, so a later change to type is not reflected.
            if(serviceFlag == null) {
                serviceFlag = "service".equalsIgnoreCase(type);
            }
            return serviceFlag;
        }

        public boolean matchesScope(String label){
            return StringUtil.contains(scopes, label);
        }

        public String getUrl() {
            return url;
        }
    }
}
