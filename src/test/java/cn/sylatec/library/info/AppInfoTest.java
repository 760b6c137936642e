/*
 * Checks that the device id survives loss of its internal file by coming back from external
 * storage. Also checks the form of the user agent and of the device name built from Build fields.
 */
package cn.sylatec.library.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.sylatec.library.storage.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void deviceIdIsKeptAndComesBackFromExternalStorageWhenTheInternalFileIsLost() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the id can also be written to external storage.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        String id = DeviceIdProvider.getDeviceId(app);
        assertEquals(id, DeviceIdProvider.getDeviceId(app));
        // Removes the internal copy; the next lookup must still return the same id.
        assertTrue(app.deleteFile("28f15bc1cf2872ed.txt"));
        assertEquals(id, DeviceIdProvider.getDeviceId(app));
    }

    @Test
    public void userAgentCarriesTheAppCodeAndDeviceNameIsHeaderSafe() {
        Application app = RuntimeEnvironment.getApplication();
        String agent = AppInfo.getUserAgent(app);
        assertTrue(agent, agent.contains(" dxyapp_ac/waike "));
        assertTrue(agent, agent.contains(" dxyapp_client_id/" + AppInfo.getDeviceId(app) + " "));
        ShadowBuild.setManufacturer("huawei");
        ShadowBuild.setModel("P20™ Pro");
        // Example: manufacturer huawei is capitalized to Huawei, and the ™ sign is dropped from
        // P20™ Pro.
        assertEquals("Huawei P20 Pro", AppInfo.buildDeviceName());
    }
}
