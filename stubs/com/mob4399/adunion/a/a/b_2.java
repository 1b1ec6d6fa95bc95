// Stand-in for the 4399 ad SDK (not the real SDK): the banners that are out, by code.
package com.mob4399.adunion.a.a;

import com.mob4399.adunion.AdUnionBanner;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    private static final b_2 instance = new b_2();

    private final Map<String, AdUnionBanner> b = new HashMap<String, AdUnionBanner>();

    public static b_2 getInstance() {
        return instance;
    }

    public void put(String code, AdUnionBanner banner) {
        b.put(code, banner);
    }

    public void remove(String code) {
        b.remove(code);
    }
}
