// Stand-in for the 4399 ad SDK (not the real SDK): the banner views that are out, by code.
package com.mob4399.adunion.a.a;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final a_2 instance = new a_2();

    private final Map<String, View> a = new HashMap<String, View>();

    public static a_2 getInstance() {
        return instance;
    }

    public void put(String code, View view) {
        a.put(code, view);
    }

    public void remove(String code) {
        a.remove(code);
    }
}
