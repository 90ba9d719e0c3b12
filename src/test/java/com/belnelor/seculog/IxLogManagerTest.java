/*
 * Checks IxLogManager's string, map and padded outputs: fields appear as name=value pairs joined
 * by "&&", commands come first in the order asked for (by default, enum order), then six footer
 * fields. Chosen forms take command indices and skip one past the last command. The padded form
 * widens each value to its command's maximum length and blanks "NULL".
 */
package com.belnelor.seculog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxLogManagerTest {

    /**
     * The footer names, in the order they follow the command fields.
     */
    private static final List<String> FOOTER =
            Arrays.asList("LOG_STAMP", "ELAPSED_TIME", "SDK_VERSION", "PACKAGE_NAME", "APP_VERSION", "HASH");

    private final Context context = RuntimeEnvironment.getApplication();
    private final IxLogManager manager = new IxLogManager(context);

    /**
     * Splits on "&&", then on the first "=" only, so a value containing "=" stays whole; names go
     * into the list in order and pairs into the map.
     */
    private static Map<String, String> fields(String log, List<String> names) {
        Map<String, String> fields = new HashMap<>();
        for (String field : log.split("&&")) {
            String[] pair = field.split("=", 2);
            names.add(pair[0]);
            fields.put(pair[0], pair[1]);
        }
        return fields;
    }

    private static void assertSmallElapsedTime(String elapsed) {
        // Trimmed because the padded form right-pads with spaces.
        assertTrue(elapsed, Long.parseLong(elapsed.trim()) < 60000);
    }

    @Test
    public void stringFormHoldsEveryFieldInOrderThenTheFooter() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName(null);
        List<String> names = new ArrayList<>();
        Map<String, String> fields = fields(manager.getEveryLogByString(), names);

        List<String> expected = new ArrayList<>();
        for (IxLogCommnad command : IxLogCommnad.values()) expected.add(command.name());
        expected.addAll(FOOTER);
        assertEquals(expected, names);
        assertEquals(Build.MODEL, fields.get("MODEL"));
        // The null operator name comes out as twenty spaces rather than "NULL".
        assertEquals("                    ", fields.get("NET_OP_CODE_NAME"));
        assertEquals(context.getPackageName(), fields.get("PACKAGE_NAME"));
        assertTrue(fields.get("HASH").matches("[0-9A-F]{64}"));
        assertSmallElapsedTime(fields.get("ELAPSED_TIME"));
    }

    @Test
    public void chosenFormsSkipAnIndexPastTheLastCommand() {
        List<String> expected = new ArrayList<>(Arrays.asList("MODEL", "OS_MOBILE"));
        expected.addAll(FOOTER);

        List<String> listed = new ArrayList<>();
        // As the expected names show, 6 is MODEL and 0 is OS_MOBILE; 34 adds no field, and output
        // follows the request order, not enum order.
        fields(manager.getLogsByString(new ArrayList<>(Arrays.asList(6, 34, 0))), listed);
        assertEquals(expected, listed);

        List<String> tokens = new ArrayList<>();
        Map<String, String> fields = fields(manager.buildLogsFromTokens("6;34;0", ";"), tokens);
        assertEquals(expected, tokens);
        assertEquals("AN", fields.get("OS_MOBILE"));
    }

    @Test
    public void mapFormsHoldTheFieldsAndTheFooter() {
        Map<String, String> every = manager.getEveryLogByMap();
        // One key each for every command and footer field, so no name repeats.
        assertEquals(IxLogCommnad.values().length + FOOTER.size(), every.size());
        assertEquals(Build.MODEL, every.get("MODEL"));
        assertSmallElapsedTime(every.get("ELAPSED_TIME"));

        Map<String, String> chosen = manager.getLogsByMap(new ArrayList<>(Arrays.asList(6, 34)));
        // Only index 6 gives a field, so one plus the footer.
        assertEquals(1 + FOOTER.size(), chosen.size());
        assertTrue(chosen.keySet().containsAll(FOOTER));
        assertSmallElapsedTime(chosen.get("ELAPSED_TIME"));
    }

    @Test
    public void paddedFormFillsEachWidthAndBlanksNull() {
        Map<String, String> padded = manager.getEveryLogWithPadding();
        for (IxLogCommnad command : IxLogCommnad.values()) {
            String value = padded.get(command.name());
            assertEquals(command.name(), command.getMaxLength(), value.length());
            // Padded values are blank rather than "NULL", even when the read fails.
            assertTrue(command.name(), !"NULL".equals(value.trim()));
        }
        // DEVICE_ID reads nothing here, so its forty-character width is all spaces.
        assertEquals("                                        ", padded.get("DEVICE_ID"));
        assertEquals(19, padded.get("ELAPSED_TIME").length());
        assertSmallElapsedTime(padded.get("ELAPSED_TIME"));
        assertEquals("1.0.1701 ", padded.get("SDK_VERSION"));
        // The footer is padded but not blanked: APP_VERSION stays "NULL", widened to six.
        assertEquals("NULL  ", padded.get("APP_VERSION"));
    }
}
