package com.lantavia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.MainScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About (tag ABOUT): the app's version and the contact link; back goes to the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsTheVersionAndGoesBackToSettings() {
        MainScreens screens = new MainScreens();
        ScreensRepository.getInstance().openFeature(AboutFragment.Companion.getAboutId());
        assertEquals("ABOUT", MainScreens.posted().getFirst());
        AboutFragment about = screens.shown("ABOUT");

        TextView version = about.requireView().findViewById(R.id.about_version);
        assertEquals(about.getString(R.string.about_activity_title, "1.0"), version.getText().toString());
        CharSequence contact = ((TextView) about.requireView().findViewById(R.id.about_activity_contact_us)).getText();
        URLSpan[] links = ((Spanned) contact).getSpans(0, contact.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL(), links[0].getURL().startsWith("https://localhost"));

        about.requireView().findViewById(R.id.toolbarIcon).performClick();
        assertEquals("SETTINGS", MainScreens.posted().getFirst());
        assertEquals("about_fragment", MainScreens.posted().getBundle().getString("source"));
    }
}
