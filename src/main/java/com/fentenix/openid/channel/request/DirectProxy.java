/*
 * ProxyInfo with no host and port -1, meaning connect without a proxy.
 */
package com.fentenix.openid.channel.request;

/**
 * 直连: 不经过代理
 */
public class DirectProxy extends HttpRequester.ProxyInfo {

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public int getPort() {
        return -1;
    }
}
