/*
 * Pins the default time zone, then checks AppSettings.parseDate and the date strings built from
 * parsed values. The zone is swapped in before each test and the machine's own zone is put back
 * after it, so results do not depend on where the tests run.
 */
package com.priviro.services;

import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.ProfessionalPlan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsDateTest {

    private TimeZone machineZone;

    @Before
    public void useTheAppsZone() {
        machineZone = TimeZone.getDefault();
        // A fixed zone makes the parsed and formatted values the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void parsesServerTimesInTheDeviceZone() {
        Calendar c = Calendar.getInstance();
        // Reading the fields back in the same default zone returns the wall-clock text unchanged.
        c.setTime(AppSettings.parseDate("2018-03-05 14:30:15"));
        assertEquals(2018, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals(15, c.get(Calendar.SECOND));
    }

    @Test
    public void absentOrMalformedDatesGiveNull() {
        assertNull(AppSettings.parseDate(null));
        // A form other than the server's gives null rather than throwing.
        assertNull(AppSettings.parseDate("05/03/2018"));
    }

    @Test
    public void formatsParsedDatesForDisplay() {
        assertEquals("05 Mar 2018 - 04 Apr 2018", ProfessionalPlan.getFormattedDate("2018-03-05", "2018-04-04"));

        CollectionModel collection = new CollectionModel();
        collection.start = "2018-12-31 23:00:00";
        // With no end set, the string ends in "Endless" followed by two spaces, which the
        // assertion keeps.
        assertEquals("31 Dec - Endless  ", collection.offerDurationString());
        collection.end = "2019-01-02 10:00:00";
        // The start is shown without a year, while the end shows its year.
        assertEquals("31 Dec - 02 Jan 2019", collection.collectionDurationString());
    }
}
