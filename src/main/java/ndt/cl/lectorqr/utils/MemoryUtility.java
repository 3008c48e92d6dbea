/*
 * Reads the system memory figures through ActivityManager.
 */
package ndt.cl.lectorqr.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtility {
    /**
     * The available memory as a percentage of the total, 0 when the system reports no total.
     */
    public static double getPercentageMemoryFree(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Example: 100 available of 400 total gives 100.0 * 100 / 400 = 25. The 100.0 makes the
        // division floating point, and the check avoids dividing by a zero total.
        return memoryInfo.totalMem == 0 ? 0 : 100.0 * memoryInfo.availMem / memoryInfo.totalMem;
    }
}
