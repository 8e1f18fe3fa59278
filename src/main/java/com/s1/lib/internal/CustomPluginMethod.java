/*
 * Keeps a name-keyed registry of a plugin object's public methods and calls them by name through
 * reflection. registerMethods scans one plugin's declared methods into the shared map. hasRegister
 * checks that a name is present with exactly matching parameter types. invoke calls the stored
 * method on the plugin that registered it. getInstance provides one lazily created shared
 * registry.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.plugin.Plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class CustomPluginMethod {
    private String tag = "CustomMadeMethod";
    
    /**
     * Keyed by the bare method name only, so overloads collide and the last one stored wins.
     * Registering another plugin overwrites entries that share a name.
     */
    private Map<String, MethodBean> mCustom = new HashMap<String, MethodBean>();
    
    public class MethodBean {
        public Object instance;
        public Method method;
    }

    public CustomPluginMethod() {

    }

    private static CustomPluginMethod sInstance;

    public static CustomPluginMethod getInstance() {

        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new CustomPluginMethod();
                }
            }
        }
        return sInstance;
    }

    private static byte[] sLock = new byte[0];

    public boolean hasRegister(String social_method, Class<?>... params) {

        if (mCustom.containsKey(social_method)) {

            MethodBean mb = mCustom.get(social_method);
            // Types are compared by class name, position by position. For example, a stored
            // (String, int) matches params String.class, int.class but not int.class,
            // String.class; with zero parameters on both sides the match is immediate.
            Class<?>[] classes = mb.method.getParameterTypes();

            if (classes.length == params.length) {
                boolean t = false;
                if (classes.length == 0) {

                    return true;
                }
                for (int i = 0; i < classes.length; i++) {
                    if (classes[i].getName().equals(params[i].getName())) {
                        // t is set only on reaching the last index without a break, so it is true
                        // only when every position matched.
                        if (i == classes.length - 1) {
                            t = true; // 所有参数类型都一致
                        }
                    } else
                        break;
                }
                return t;
            }

        }
        return false;
    }

    /**
     * 
     * 该方法会查找传入的对象中的所有自定义方法
     * 
     */
    public void registerMethods(Plugin social) {

        @SuppressWarnings("rawtypes")
        Class cls = social.getClass();
        try {
            Method[] methods = cls.getDeclaredMethods();
            for (Method m : methods) {

                // Equality with PUBLIC requires the modifier set to be exactly public, so static,
                // final or synchronized methods are all skipped.
                if (Modifier.PUBLIC == m.getModifiers()) { // 是public，非static

                    MethodBean mb = new MethodBean();
                    mb.instance = social;
                    mb.method = m;
                    // Exceptions from the scan are swallowed, keeping whatever was stored before
                    // the failure.
                    mCustom.put(m.getName(), mb); // 保存自定义方法

                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Returns null when no method has this name, when the call throws, and for void methods, so
     * callers cannot tell these apart.
     */
    public Object invoke(String method, Object... params) {
        Object ret = null;
        if (mCustom.containsKey(method)) {

            MethodBean mb = mCustom.get(method);
            try {
                Log.i(tag, "invoke " + method + "  paramsLength:" + params.length);
                ret = mb.method.invoke(mb.instance, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

}
