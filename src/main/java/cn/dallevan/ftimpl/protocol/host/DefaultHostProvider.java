/*
 * Looks up a service's host in RouteConfig from SystemConfig; any exception, such as an empty
 * route list, is printed and null returned.
 */
package cn.dallevan.ftimpl.protocol.host;

import cn.dallevan.base.config.SystemConfig;

public class DefaultHostProvider implements HostProvider {
    @Override
    public String getHost(String serviceName) {
        try {
            return SystemConfig.getInstance().getConfigObject(RouteConfig.class).getHost(serviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
