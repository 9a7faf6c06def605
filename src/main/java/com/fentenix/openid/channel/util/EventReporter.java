/*
 * Buffers reported events in memory, each tagged with the login entry current at report time. Both
 * methods lock on the class, so reports and login changes are ordered against each other.
 */
package com.fentenix.openid.channel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 事件缓存与登陆状态机
 */
public class EventReporter {

    public static class Entry {
        public final String loginName;
        public final long userId;

        public Entry(String loginName, long userId) {
            this.loginName = loginName;
            this.userId = userId;
        }
    }

    /**
     * Each element is eventId, params and entry; the list is public, so code reading it outside
     * these methods gets no locking.
     */
    public static final List<Object[]> events = new ArrayList<Object[]>();
    public static Entry loginEntry;

    /**
     * 缓存事件, 记下当时的登陆用户
     */
    public static synchronized void report(String eventId, Map params) {
        // The entry's fields are final, so a later setLoginEntry does not alter events already
        // recorded.
        events.add(new Object[]{eventId, params, loginEntry});
        Logger.debug("event " + eventId + " " + params);
    }

    public static synchronized void setLoginEntry(Entry entry) {
        loginEntry = entry;
    }
}
