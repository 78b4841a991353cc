package com.vallaro;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Written feedback through FeedbackFragment (the drawer's Feedback). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FeedbackTest {

    static void send(final Activity a, final String toast) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.feedBtnSendFeedback).performClick();
        AppHarness.waitFor(() -> toast.equals(Shopper.toast()));
    }

    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /** A guest's form: question, name and e-mail are required in that order; the server refuses a bad e-mail. */
    @Test
    public void guestFillsTheRequiredFields() throws Exception {
        Activity a = Shopper.drawer(Shopper.guest(), AccountTest.FEEDBACK);
        send(a, "Enter your question");
        type(a, R.id.feedTextEdit, "Is there a vegetarian pizza?");
        send(a, "Enter your name");
        type(a, R.id.feedNameEdit, "Anna");
        send(a, "Enter a valid e-mail");
        type(a, R.id.feedEmailEdit, "anna-at-example");
        send(a, "Enter a valid e-mail\t");
        type(a, R.id.feedEmailEdit, "anna@example.com");
        send(a, "Feedback OK");
    }

    /** Signed in: name, phone and e-mail come from the account, so the question is enough. */
    @Test
    public void memberIsPrefilled() throws Exception {
        Activity a = Shopper.drawer(Shopper.member(), AccountTest.FEEDBACK);
        assertEquals(Arrays.asList("Ivan", "+7 (916) 123-45-67", "ivan@example.com"), Arrays.asList(Shopper.text(a, R.id.feedNameEdit),
                Shopper.text(a, R.id.feedPhoneEdit), Shopper.text(a, R.id.feedEmailEdit)));
        type(a, R.id.feedTextEdit, "Thanks for the quick delivery");
        send(a, "Feedback OK");
    }
}
