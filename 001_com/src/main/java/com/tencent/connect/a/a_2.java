/*
 * Bridges to a statistics SDK through reflection. a reads the "Common_ta_enable" flag for the
 * given config, and b passes that flag to the reflected method f. c and the event overload return
 * early unless g is set; otherwise they call b and then invoke the reflected method c or d.
 * Exceptions from the reflective calls are caught and printed rather than thrown.
 */
package com.tencent.connect.a;

import android.content.Context;

import com.tencent.open.c.c_2;

import java.lang.reflect.Method;

/**
 * Helper class for TaStat bridging
 *
 */
public class a_2 {
    // 统计 SDK 的类与方法,通过反射调用
    private static Class<?> a = null;
    private static Class<?> b = null;
    private static Method c = null;
    private static Method d = null;
    private static Method e = null;
    private static Method f = null;

    /**
     * Calls b("Common_ta_enable") on whatever c_2.a returns for this context and taStatConfig.b();
     * b and the reporting methods use the result as the on/off switch.
     */
    public static boolean a(Context context, com.tencent.connect.b.a_2 taStatConfig) {
        return c_2.a(context, taStatConfig.b()).b(
                "Common_ta_enable");
    }

    public static void b(Context context, com.tencent.connect.b.a_2 taStatConfig) {
        try {
            // Both branches pass the flag straight through, so this behaves like f.invoke(a,
            // a(context, taStatConfig)).
            if (a(context, taStatConfig)) {
                f.invoke(a, true);
            } else {
                f.invoke(a, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 统计 SDK 已初始化时,同步开关状态并上报
     */
    public static void c(Context context, com.tencent.connect.b.a_2 taStatConfig) {
        // Returns at once while g is false, so neither the switch sync nor the report runs.
        if(!g) {
            return;
        }
        b(context, taStatConfig);
        // The switch sync in b always runs, but the report is sent only when taStatConfig.d() is
        // non-null.
        if (taStatConfig.d() != null) {
            try {
                c.invoke(b, context, taStatConfig.d());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 统计 SDK 已初始化时,同步开关状态并上报自定义事件
     */
    public static void a(Context context, com.tencent.connect.b.a_2 taStatConfig,
            String actionType, String... properties) {
        if(!g) {
            return;
        }
        b(context, taStatConfig);
        try {
            // properties is passed as a single String[] argument, alongside context and
            // actionType.
            d.invoke(b, context, actionType, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Gate read by c and the event overload; while it is false, both methods do nothing.
     */
    private static boolean g = false;

}
