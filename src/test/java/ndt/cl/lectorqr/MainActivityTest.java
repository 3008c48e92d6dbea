/*
 * Robolectric tests of the launch screen and of MemoryUtility.
 */
package ndt.cl.lectorqr;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ndt.cl.lectorqr.utils.MemoryUtility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void alIniciarAbreElLogin() {
        // MainActivity must start LoginActivity as soon as it is set up, with no input.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memoriaLibreEnPorcentajeYCeroSinTotal() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        shadowOf(am).setMemoryInfo(info);
        // The delta is 0 because 0 and 25 are both exact in floating point.
        assertEquals(0, MemoryUtility.getPercentageMemoryFree(context), 0);
        info.totalMem = 400;
        info.availMem = 100;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(25, MemoryUtility.getPercentageMemoryFree(context), 0);
    }
}
