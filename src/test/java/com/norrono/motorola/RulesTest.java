/*
 * Checks rules in Util and in the model classes with no screens: e-mail and phone validation, date
 * text per language, and the natural ordering of catalogue entries and notifications under
 * Collections.sort. Each check calls the method directly with literal inputs and compares the
 * result.
 */
package com.norrono.motorola;

import static org.junit.Assert.*;

import com.norrono.motorola.model.Accessory;
import com.norrono.motorola.model.Family;
import com.norrono.motorola.model.Notification;
import com.norrono.motorola.model.Product;
import com.norrono.motorola.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** E-mails and phones (7 to 15 digits, optional leading +) are accepted or refused as the forms need. */
    @Test
    public void emailAndPhoneChecks() {
        assertTrue(Util.validateEmail("ana.perez@example.com.co"));
        // Null and empty input must return false rather than throw.
        for (String bad : new String[]{null, "", "ana@", "@example.com", "ana perez@example.com", "ana.example.com"}) {
            assertFalse(bad, Util.validateEmail(bad));
        }
        for (String ok : new String[]{"1234567", "3001234567", "+573001234567", "123456789012345"}) {
            assertTrue(ok, Util.verifyPhoneNumberLight(ok));
        }
        // Refused cases: 6 digits (one below the minimum), 16 digits, an inner space or dash, a
        // plus not at the start, a double plus, and a letter.
        for (String bad : new String[]{null, "", "123456", "1234567890123456", "300 1234567", "300-1234567",
                "57+3001234567", "++573001234567", "300123456a"}) {
            assertFalse(bad, Util.verifyPhoneNumberLight(bad));
        }
    }

    /** Dates are shown per language (the default one when none), and an unparsable date comes back as given. */
    @Test
    public void timeStamps() {
        String date = "2015-03-03 10:00:00";
        String es = Util.getTimeStamp(date, "es");
        // The same moment must read differently in two languages, while still keeping the year and
        // time.
        assertNotEquals(es, Util.getTimeStamp(date, "en"));
        assertTrue(es, es.contains("2015") && es.contains("10:00"));
        // Text that does not parse is returned unchanged, and null gives null.
        assertEquals("3 de marzo", Util.getTimeStamp("3 de marzo", "es"));
        assertNull(Util.getTimeStamp(null, "es"));
        // The default locale is swapped and always restored in finally, so later tests run under
        // the original locale.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt"));
            // A null language falls back to the default locale, pt here.
            assertEquals(Util.getTimeStamp(date, "pt"), Util.getTimeStamp(date, null));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** Catalogue entries sort by name ignoring case; notifications sort newest first. */
    @Test
    public void orderings() {
        // Product and Accessory are held as Family, so one name comparison orders all three kinds
        // together.
        List<Family> entries = new ArrayList<>(Arrays.asList(new Family("", "radios", 1),
                new Product("", "Antenas", 2, "", ""), new Accessory(3, "baterías", "", "", "", 1),
                new Family("", "Cargadores", 4)));
        Collections.sort(entries);
        List<String> names = new ArrayList<>();
        for (Family f : entries) {
            names.add(f.getName());
        }
        // Ignoring case gives Antenas, baterías, Cargadores, radios; a plain String comparison
        // would put Cargadores before baterías.
        assertEquals(Arrays.asList("Antenas", "baterías", "Cargadores", "radios"), names);

        List<Notification> notes = new ArrayList<>(Arrays.asList(new Notification(1, "a", "2015-03-03 10:00:00"),
                new Notification(2, "b", "2015-04-16 15:30:00"), new Notification(3, "c", "2014-12-31 23:59:59")));
        Collections.sort(notes);
        // Latest timestamp first: id 2, then id 1, then id 3, the oldest.
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(notes.get(0).getId(), notes.get(1).getId(), notes.get(2).getId()));
    }
}
