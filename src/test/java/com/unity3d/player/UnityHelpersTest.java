/*
 * Covers two helpers in the player package. Each put overload of CustomHashMap stores its value
 * under its key in the map that GetHashMap returns, a null Boolean included, and Clear empties it.
 * A NotchHuaWei made on the plain Robolectric application reports no notch and a height of 0, yet
 * IsInit is true.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {

    @Test
    public void customHashMapKeepsEveryOverloadAndClears() {
        CustomHashMap map = new CustomHashMap();
        // The cast picks the Object overload. The value must come back as the Long 7, not
        // converted.
        map.put("object", (Object) 7L);
        map.put("string", "gold");
        map.put("double", 1.5d);
        map.put("int", 2);
        map.put("boolean", true);
        // The key must be kept even though its value is null, which is why containsKey is checked
        // rather than get.
        map.put("Boolean", (Boolean) null);
        map.put("float", 0.5f);

        assertEquals(7, map.size());
        assertEquals(7L, map.GetHashMap().get("object"));
        assertEquals("gold", map.GetHashMap().get("string"));
        assertEquals(1.5d, map.GetHashMap().get("double"));
        assertEquals(2, map.GetHashMap().get("int"));
        assertEquals(true, map.GetHashMap().get("boolean"));
        assertTrue(map.GetHashMap().containsKey("Boolean"));
        assertEquals(0.5f, map.GetHashMap().get("float"));

        map.Clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void notchProbeWithoutVendorClassReportsNoNotch() {
        NotchHuaWei notch = new NotchHuaWei(RuntimeEnvironment.getApplication());
        assertFalse(notch.hasNotch());
        assertEquals(0, notch.getNotchHeight());
        assertTrue(notch.IsInit());
    }
}
