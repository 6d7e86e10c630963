package com.ralrolia.period;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.joda.time.LocalDate;
import org.junit.Test;

public class AppUtilsTest extends AppTestBase {
    @Test
    public void helpers() {
        assertEquals("<font color=\"red\">Ab</font><font color=\"red\">ab</font> x",
                AppUtils.highlightMatches("Abab x", "aB", "red"));
        assertEquals("Abab", AppUtils.highlightMatches("Abab", "", "red"));
        LocalDate a = new LocalDate(2017, 3, 5);
        LocalDate b = a.plusDays(1);
        assertEquals(a, AppUtils.minDate(b, a));
        assertEquals(b, AppUtils.maxDate(a, b));
        assertEquals(b, AppUtils.maxDate(b, a));
        assertEquals(a, AppUtils.toLocalDate(new GregorianCalendar(2017, 2, 5, 23, 59).getTime()));
        assertEquals(16 * app().getResources().getDisplayMetrics().density, AppUtils.dpToPixels(16, app().getResources()), 0.01f);
    }
}
