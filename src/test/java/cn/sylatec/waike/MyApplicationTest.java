package cn.sylatec.waike;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void downloadPathIsAWritableFolderWithoutTrailingSeparator() throws Exception {
        String path = MyApplication.getDownloadPath();
        assertFalse(path.endsWith(File.separator));
        File file = new File(path + File.separator + "probe.pdf");
        assertTrue(file.createNewFile());
    }
}
