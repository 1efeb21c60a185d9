/*
 * Stands in for the device's start of the app process: on a device Android installs the content providers
 * that the merged manifest declares (Firebase's FirebaseInitProvider among them) before it calls
 * Application.onCreate. Robolectric creates the Application without them, so this subclass of the app's
 * Application does that one step first, then runs CalreNor as it is. robolectric.properties names it.
 * Each test is a new process on the device, so what an earlier test left in static fields (Firebase's
 * apps and instance-id token store, FileProvider's roots in that test's folders) is dropped first. A test
 * ends as the process would go on: the background tasks it left running finish and deliver their results
 * to its own screens, not to the next test's.
 */
package standin.host;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.calrenor.CalreNor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class DeviceApplication extends CalreNor implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
            int m = field.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()
                    && !ScheduledExecutorService.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
