/*
 * Tests the disclaimer dialog that MainActivity shows when it starts, one test per button. answer
 * launches the app, finds the dialog fragment by its tag, checks its title, clicks a button and
 * runs the main looper. The tests then check whether the dialog is gone and whether a fresh launch
 * shows it again. The disagree case swaps in a SecurityManager that turns System.exit into an
 * exception, so the exit status can be read without ending the JVM.
 */
package com.obrezo.aayaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {
    private static DialogFragment disclaimer(MainActivity activity) {
        // The lookup returns null when no fragment with that tag was added, which the "don't show
        // again" test relies on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("disclaimer_dialog");
    }

    /** Starts the app, checks the disclaimer over it and clicks one of its buttons. */
    private static DialogFragment answer(int buttonId) {
        DialogFragment dialog = disclaimer(MainActivityTest.launch());
        assertEquals("Disclaimer", ((TextView) dialog.getDialog().findViewById(androidx.appcompat.R.id.title)).getText());
        dialog.requireView().findViewById(buttonId).performClick();
        // Runs the work posted by the click so that the dismissal has finished before getDialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeClosesItAndItShowsAgainOnTheNextStart() {
        // getDialog is null once the fragment has been dismissed.
        assertNull(answer(R.id.agree_button).getDialog());
        assertTrue(disclaimer(MainActivityTest.launch()).getDialog().isShowing());
    }

    @Test
    public void agreeAndDontShowAgainClosesItForGood() {
        assertNull(answer(R.id.agree_and_dont_show_again_button).getDialog());
        assertNull(disclaimer(MainActivityTest.launch()));
    }

    @Test
    public void disagreeEndsTheProcessWithStatusZero() {
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so that installing this manager and restoring the old one
        // are allowed; only exiting is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            answer(R.id.disagree_button);
            fail("the process did not end");
        } catch (SecurityException exit) {
            // The message carries the status that was passed to System.exit.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The old manager is restored in finally, so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
    }
}
