// Stand-in for the maker's core library (com.kevin.core, not served): the server's clock, from the Date of its last answer.
package com.kevin.core.http.net;

public class ServerTimeManager {
    private static final ServerTimeManager INSTANCE = new ServerTimeManager();
    private long offset;

    public static ServerTimeManager getInstance() {
        return INSTANCE;
    }

    void update(long serverDate) {
        if (serverDate > 0) {
            offset = serverDate - System.currentTimeMillis();
        }
    }

    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}
