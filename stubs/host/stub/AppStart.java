/*
 * The start command (see README): runs the app from its launcher activity under Robolectric,
 * with the driver (AndroidSystem) in the Android system's part, the server stand-in serving
 * R.string.api_url and the device stand-in in range. -Dseconds sets how long it runs (30).
 */
package stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        new AndroidSystem().launch().run(Long.getLong("seconds", 30) * 1000);
    }
}
