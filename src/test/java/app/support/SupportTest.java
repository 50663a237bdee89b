package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard2.StringBundlePair;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;
import com.lantavia.security.reports.MainScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Support: the FAQ list opens a question's details, whose contact button opens the contact page
 * in the reader's language; back goes from the details to the list and from the list to the
 * dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private final MainScreens screens = new MainScreens();

    @Test
    public void aQuestionOpensItsAnswerAndTheContactPage() {
        ScreensRepository.getInstance().openFeature(R.id.feature_support);
        assertEquals(SupportFragment.TAG, MainScreens.posted().getFirst());
        SupportFragment support = screens.shown(SupportFragment.TAG);

        RecyclerView list = support.requireView().findViewById(R.id.support_recyclerview);
        // item 0 is the "general" header, item 1 its first question
        RecyclerView.ViewHolder question = list.findViewHolderForAdapterPosition(1);
        question.itemView.performClick(); // the item is its title

        StringBundlePair posted = MainScreens.posted();
        assertEquals(FaqDetailsFragment.TAG, posted.getFirst());
        assertEquals(R.string.support_question_internet, posted.getBundle().getInt("question_res_id"));
        FaqDetailsFragment details = screens.shown(FaqDetailsFragment.TAG);
        String text = ((TextView) details.requireView().findViewById(R.id.support_faq_question)).getText().toString();
        assertTrue(text, text.contains(details.getString(R.string.app_name)));
        assertFalse(text, text.contains("{"));

        details.requireView().findViewById(R.id.support_btn_contact).performClick();
        Intent contact = shadowOf(screens.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertTrue(contact.getDataString(), contact.getDataString().matches("https://localhost/support/contact\\?lang=\\w.*"));

        // back: details (toolbar) -> support list -> (the device's back) dashboard
        details.requireView().findViewById(R.id.toolbarIcon).performClick();
        assertEquals("faq_details", MainScreens.posted().getBundle().getString("source"));
        assertTrue(screens.shown(SupportFragment.TAG).isResumed());
        screens.controller.get().onBackPressed();
        assertEquals("DASHBOARD", MainScreens.posted().getFirst());
    }

    @Test
    public void aFormattedAnswerGetsItsPartsAndTemplates() {
        Bundle args = new Bundle();
        args.putInt("question_res_id", R.string.support_question_change_pin);
        args.putInt("answer_res_id", R.string.support_answer_change_pin_format);
        ScreensRepository.getInstance().pushTag(FaqDetailsFragment.TAG, args);
        FaqDetailsFragment details = screens.shown(FaqDetailsFragment.TAG);

        String answer = ((TextView) details.requireView().findViewById(R.id.support_faq_answer)).getText().toString();
        assertTrue(answer, answer.startsWith(details.getString(R.string.support_answer_change_pin1)));
        assertTrue(answer, answer.endsWith(details.getString(R.string.support_answer_change_pin6)));
        assertFalse(answer, answer.contains("%") || answer.contains("{"));
        assertEquals(View.VISIBLE, details.requireView().getVisibility());
    }
}
