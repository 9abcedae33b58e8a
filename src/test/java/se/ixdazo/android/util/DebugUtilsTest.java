/*
 * Writes a JSON object to the app's storage under a file name with DebugUtils, then reads the same
 * name back and checks that its one field kept its value.
 */
package se.ixdazo.android.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilsTest {

    @Test
    public void aJsonFileWrittenToAppStorageReadsBack() throws Exception {
        DebugUtils.writeJsonFile(RuntimeEnvironment.getApplication(), "debug.json", new JSONObject("{\"matchId\":501}"));

        assertEquals(501, DebugUtils.readJsonFile(RuntimeEnvironment.getApplication(), "debug.json").getInt("matchId"));
    }
}
