// Stand-in for the maker's core library (com.kevin.core, not served): a map that can travel in a Bundle.
package com.kevin.core.utils;

import java.io.Serializable;
import java.util.HashMap;

public class SLHashMap implements Serializable {
    private final HashMap<String, Object> map = new HashMap<>();

    public HashMap<String, Object> getMap() {
        return map;
    }
}
