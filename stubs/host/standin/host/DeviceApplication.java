/*
 * Stands in for the device's start of the app process: on a device Android installs the content providers
 * that the merged manifest declares (Firebase's FirebaseInitProvider among them) before it calls
 * Application.onCreate. Robolectric creates the Application without them, so this subclass of the app's
 * Application does that one step first, then runs CalreNor as it is. robolectric.properties names it.
 * Each test is a new process on the device, so Firebase's apps of an earlier test are dropped first.
 */
package standin.host;

import com.calrenor.CalreNor;
import com.google.firebase.FirebaseApp;

public class DeviceApplication extends CalreNor {

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
