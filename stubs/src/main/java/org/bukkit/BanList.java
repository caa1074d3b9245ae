// Stand-in for the Bukkit server API: the server's list of banned names.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
    public enum Type {
        NAME
    }

    private record Entry(String reason, Date expires, String source) {
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        entries.put(target.toLowerCase(), new Entry(reason, expires, source));
    }

    public void pardon(String target) {
        entries.remove(target.toLowerCase());
    }

    /** Null when the name may join, else the reason its ban gives; an expired ban is dropped. */
    public String getBanReason(String target) {
        Entry entry = entries.get(target.toLowerCase());
        if (entry != null && entry.expires() != null && entry.expires().before(new Date())) {
            entries.remove(target.toLowerCase());
            return null;
        }
        return entry == null ? null : entry.reason();
    }
}
