/*
 * Drives the whole app under Robolectric, either from main, which runs this class through
 * JUnitCore and exits with 1 on any failure, or as an ordinary test. run launches the package's
 * launcher activity, then plays each step from the app system property and reports after each one:
 * the visible views of every window, a new toast, and new log lines under app tags. A deque of
 * activity controllers models the back stack with the top activity at its head, and settle keeps
 * it in line with what the top activity started, finished or asked to navigate up to. The Host
 * shadow hands navigateUpTo intents to settle through a static field. Views are looked up by id
 * name or by exact text in the topmost window, and dialogs count as windows.
 */
package com.obrezo.aayaandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric hosts the app. It launches the manifest's launcher activity, then plays
 * the steps of -Dapp (comma-separated) as a user would, printing the screen after each one:
 * type:ID=TEXT, click:ID or click:TEXT, menu:ID, up, back, restart, wait:SECONDS, shot:NAME.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.Host.class)
public class AppStart {
    /**
     * report echoes only log lines under these tags, and framework log lines are skipped.
     */
    private static final List<String> APP_TAGS = Arrays.asList("AayaAndroid", "EventLogger", "Ads",
            "BannerAdConfigurator", "InterstitialAdConfigurator");
    /**
     * Holds the controllers of the open activities, with the most recent at the head because push,
     * peek and pop all work there; an empty deque means nothing is on screen.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * These record how many log entries and toasts the last report covered, so each report prints
     * only what is new.
     */
    private int logsSeen;
    private int toastsSeen;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getException()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("== start");
        launch();
        report();
        // With no app property the empty default splits into a single blank step, which isBlank
        // skips, so only the launch screen is printed.
        for (String step : System.getProperty("app", "").split(",")) {
            if (!step.isBlank()) {
                // Printed first, so that a step that ends the process is seen.
                System.out.println("== " + step.trim());
                play(step.trim());
                report();
            }
        }
        closeAll();
    }

    private void closeAll() {
        while (!stack.isEmpty()) {
            // Activities are torn down from the top, each one taken through pause, stop and
            // destroy in turn.
            stack.pop().pause().stop().destroy();
        }
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The intent must name an explicit component, because the activity class is loaded from
        // its class name.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity being covered is paused and stopped but kept, so back or finish can bring
        // it back.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void play(String step) throws Exception {
        // For "type:length_input=12" the verb is type and the arg is length_input=12. For "up"
        // there is no colon, so the verb is the whole step and the arg is empty. Only the first
        // colon splits.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        switch (verb) {
            case "type": {
                // The text is split at the first '=' only, so it may itself contain '=', and with
                // no '=' the field is cleared.
                String[] parts = arg.split("=", 2);
                ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "click":
                click(find(arg));
                break;
            case "menu": {
                // The options menu is built fresh through onCreateOptionsMenu, and the item is
                // then passed to onMenuItemSelected as a tap on it would be.
                Menu menu = new RoboMenu(top());
                top().onCreateOptionsMenu(menu);
                MenuItem item = menu.findItem(id(arg));
                if (item == null) {
                    throw new IllegalArgumentException("no menu item " + arg);
                }
                System.out.println("menu item: " + item.getTitle());
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                break;
            }
            case "up":
                // Up is delivered as a selection of the android.R.id.home item, and an app that
                // calls navigateUpTo then reaches Host.
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
                break;
            case "back":
                top().onBackPressed();
                break;
            case "restart":
                closeAll();
                launch();
                break;
            case "wait":
                // The argument is whole seconds, and the sleep only holds this thread; due
                // main-looper work runs afterwards in settle.
                Thread.sleep(Long.parseLong(arg) * 1000);
                break;
            case "shot":
                shot(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step ends in settle, so the stack reflects any activity the step started or
        // finished before report runs.
        settle();
    }

    /** The host's part of the up arrow: the app asks it to navigate up to the parent. */
    @Implements(Activity.class)
    public static class Host extends ShadowActivity {
        /**
         * The field is static so that settle can read it without the shadow instance, and settle
         * sets it back to null once it has acted on it.
         */
        static Intent upIntent;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            // Returning true reports the navigation as done, while the stack changes themselves
            // happen in settle.
            return true;
        }
    }

    /** Runs what the main thread has due, then follows the activity on top. */
    private void settle() throws Exception {
        // Runs posted work first, such as fragment transactions or a finish() posted by a click
        // handler, before the stack is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        if (Host.upIntent != null) {
            // As Android does for a parent of the standard launch mode: the activities down to the
            // parent are finished and the parent is started anew.
            Intent up = Host.upIntent;
            Host.upIntent = null;
            String parent = up.getComponent().getClassName();
            while (!stack.isEmpty()) {
                // Pops down to and including the parent. With a stack of Main and then Settings,
                // up from Settings destroys both, and open then starts a new Main.
                boolean last = stack.peek().get().getClass().getName().equals(parent);
                stack.pop().pause().stop().destroy();
                if (last) {
                    break;
                }
            }
            open(up);
        }
        // The started intent is read from the current top before a finishing top is popped,
        // because the intent belongs to that activity.
        Intent started = shadowOf(top()).getNextStartedActivity();
        if (top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                // The uncovered activity was stopped by open, so it is restarted and resumed.
                stack.peek().restart().resume();
            }
        }
        if (started != null) {
            open(started);
        }
        // A second idle lets the newly opened or resumed activity's posted work finish before the
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        if (stack.isEmpty()) {
            // This happens when back finishes the last activity, for example; the exception fails
            // run, and main then exits with 1.
            throw new IllegalStateException("no activity is left on the screen");
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id of that name exists, and find then falls back to a
        // text search.
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    /** The view with that id name or text in the window on top, which takes the user's touches. */
    private View find(String idOrText) {
        List<View> windows = windows();
        // The last root is the most recently listed showing dialog, or the activity's decor view
        // when no dialog is showing.
        View root = windows.get(windows.size() - 1);
        int id = id(idOrText);
        View view = id != 0 ? root.findViewById(id) : null;
        // The id is tried first, so a name that is both an id and a label is found by its id.
        view = view != null ? view : withText(root, idOrText);
        if (view == null) {
            throw new IllegalArgumentException("nothing in the window on top is " + idOrText);
        }
        return view;
    }

    private View withText(View view, String text) {
        // Hidden views and their whole subtrees are skipped. The search is depth-first in child
        // order and returns the first exact match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest clickable view or list item that holds it. */
    private void click(View view) {
        for (View child = view; child != null; child = (View) child.getParent()) {
            // A list item is clicked through its AdapterView, so the list's item listener receives
            // the position and id.
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
            // The walk stops at the root of the view tree, whose parent is not a View.
            if (!(child.getParent() instanceof View)) {
                break;
            }
        }
        throw new IllegalArgumentException("nothing clickable holds " + view);
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are taken, and each decor view is added once.
            if (dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void report() {
        System.out.println("on top: " + top().getClass().getSimpleName());
        for (View root : windows()) {
            System.out.println("-- window");
            print(root);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            // Only the latest toast's text is printed, even if several were shown since the last
            // report.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsSeen, logs.size())) {
            if (APP_TAGS.contains(item.tag)) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        // This counts every entry, not only those under app tags, because logsSeen indexes the
        // full list.
        logsSeen = logs.size();
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A table row prints on one line. Each cell is prefixed with (red) when its text colour is
        // exactly Color.RED, and every child must be a TextView.
        if (view instanceof TableRow) {
            TableRow row = (TableRow) view;
            StringBuilder line = new StringBuilder("  row:");
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView cell = (TextView) row.getChildAt(i);
                line.append(cell.getCurrentTextColor() == android.graphics.Color.RED ? " (red)" : " ")
                        .append(cell.getText());
            }
            System.out.println(line);
        } else if (view instanceof EditText) {
            // Fields print their hint even when empty, so blank inputs still appear in the report.
            System.out.println("  field " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
        } else if (view instanceof AdView) {
            System.out.println("  [Ad " + view.getResources().getResourceEntryName(view.getId()) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Saves a PNG of the screen: the activity's window, the dialogs drawn centred over it. */
    private void shot(String name) throws Exception {
        View screen = top().getWindow().getDecorView();
        // The bitmap takes the activity window's size, so the window must already be laid out,
        // because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            canvas.save();
            // Each root is centred. For a 1080 by 1920 screen and a 960 by 600 dialog, the offset
            // is (60, 660), and the activity's own root gets (0, 0).
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and mkdirs creates target/shots when it
        // is missing.
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
