/*
 * Immutable holder for one real-name item type, passed to each input's watcher.
 */
package com.fentenix.openid.channel.bean;

/**
 * 实名认证项, 类型为 Name, IdCard 或 Phone
 */
public class AuthItem {

    private final String type;

    public AuthItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
