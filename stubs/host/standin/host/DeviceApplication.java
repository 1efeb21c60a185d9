/*
 * Stands in for the device's start of the app process: on a device Android installs the content providers
 * that the merged manifest declares (Firebase's FirebaseInitProvider among them) before it calls
 * Application.onCreate. Robolectric creates the Application without them, so this subclass of the app's
 * Application does that one step first, then runs CalreNor as it is. robolectric.properties names it.
 * Each test is a new process on the device, so what Firebase kept in static fields from an earlier
 * test (its apps, the instance-id token store) is dropped first.
 */
package standin.host;

import com.calrenor.CalreNor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceApplication extends CalreNor {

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
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
