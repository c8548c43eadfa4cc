/*
 * Looks up layout and view ids by name in the context's own package; getIdentifier gives 0 when no
 * resource matches.
 */
package com.sigmob.sdk;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
