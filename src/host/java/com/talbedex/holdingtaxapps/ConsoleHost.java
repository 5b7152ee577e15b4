/*
 * Runs the app's launcher activity inside Robolectric as an interactive console session and prints
 * each screen as indented text. main hands the one test, run, to JUnitCore so the Robolectric
 * runner builds the Android environment. run reads one command a line from stdin and passes it to
 * act, then settle advances the main looper while real time passes, and show prints the result.
 * The shared state is the stack of activity controllers: open pushes onto it, settle pops finished
 * ones, and top, find and dialogs all read its last entry. The session ends on quit, at the end of
 * input, or once the stack is empty.
 */
package com.talbedex.holdingtaxapps;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.philio.pinentry.PinEntryView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: Robolectric is this app's host here, so this launches the manifest's
 * launcher activity in Robolectric, keeps the activity stack as Android would, and shows each
 * screen as text. Commands, one a line, act on the screen; type "help" for the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleHost {

    /**
     * Printed once at start, again for help, and as the tail of the unknown-command error.
     */
    private static final String HELP = "commands: type <id> <text> | click <id or text> [n] | up | back | "
            + "menu <item id> | drawer <item id> | wait <seconds> | web | screen | quit";

    /**
     * Controllers in launch order; the last one is the activity on screen. Only open adds to it
     * and only settle removes from it.
     */
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /**
     * Set first thing in run; open, id and entry all read it.
     */
    private Application app;

    /**
     * Runs through JUnitCore rather than directly so that RobolectricTestRunner prepares the
     * Android environment. Failure traces go to stderr, and the exit code is 0 only when run
     * succeeded.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ConsoleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the manifest's launcher activity, which open
        // builds and pushes as the first entry.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show();
        // the launcher's own wait (the splash screen's 5 s) passes before the first command
        settle(120);
        show();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // The stack is tested before readLine, so no further line is read once the app has closed
        // itself.
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            // The limit of 3 keeps spaces in the last part: "type et_name Anita Bora" gives
            // "type", "et_name" and "Anita Bora". A blank line trims to "" and splits to a single
            // empty word, which is skipped.
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            // Only RuntimeExceptions are shown with "! " and the loop continues. Checked
            // exceptions from act end run and fail the test.
            try {
                act(words);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            // Each command is followed by 30 steps, which is 1.5 s of looper time.
            settle(30);
            show();
        }
        System.out.println(stack.isEmpty() ? "The app has closed." : "Bye.");
    }

    /**
     * words holds up to three parts; arg and rest become "" when missing, so every command can
     * read them.
     */
    private void act(String[] words) throws Exception {
        String command = words[0];
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        if (command.equals("type")) {
            // The first shown view matching the name is used. A cast to EditText that fails throws
            // ClassCastException, which run reports.
            View view = find(arg, 1);
            if (view instanceof PinEntryView) {
                // collect never descends into a PinEntryView, so the entry view itself is the
                // match and its first child receives the text.
                view = ((ViewGroup) view).getChildAt(0);
            }
            ((EditText) view).setText(rest);
        } else if (command.equals("click")) {
            // the words name a view; a last word that is a number can pick the n-th of a name
            String key = rest.isEmpty() ? arg : arg + " " + rest;
            View view;
            // The whole key is tried first, so a label that ends in a number, such as "Ward 1",
            // still matches as written. Only if that fails is "Pay 2" split into find("Pay", 2).
            try {
                view = find(key, 1);
            } catch (IllegalArgumentException e) {
                if (!key.matches(".* \\d+")) {
                    throw e;
                }
                view = find(key.substring(0, key.lastIndexOf(' ')), Integer.parseInt(key.substring(key.lastIndexOf(' ') + 1)));
            }
            // a label inside a card or row: the tap lands on the card, or on the list's row
            while (!view.isClickable() && view.getParent() instanceof View) {
                // A row of a list is tapped through the list's item-click path with its position
                // and id, and performClick is then skipped. If no ancestor is clickable, the root
                // receives performClick.
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (command.equals("up")) {
            // Every ImageButton child of the toolbar is clicked; the toolbar's navigation button
            // is one of these.
            Toolbar toolbar = top().findViewById(id("toolbar"));
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
        } else if (command.equals("back")) {
            // The newest dialog over the top activity gets back before the activity does.
            Dialog dialog = topDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (command.equals("menu")) {
            Toolbar toolbar = top().findViewById(id("toolbar"));
            // performIdentifierAction returns false when no item with that id handled the action;
            // that case becomes the error.
            if (!toolbar.getMenu().performIdentifierAction(id(arg), 0)) {
                throw new IllegalArgumentException("no menu item " + arg);
            }
        } else if (command.equals("drawer")) {
            NavigationView navigation = top().findViewById(id("nav_view"));
            // The result is ignored here, so an item that does nothing reports no error. An
            // unknown name still fails in id.
            navigation.getMenu().performIdentifierAction(id(arg), 0);
        } else if (command.equals("wait")) {
            // Fractional seconds are allowed: "wait 2.5" advances 2500 ms. This moves only the
            // looper, and started or finished activities are picked up by the settle that follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
        } else if (command.equals("web")) {
            web();
        } else if (command.equals("help")) {
            System.out.println(HELP);
        } else if (!command.equals("screen")) {
            throw new IllegalArgumentException("unknown command; " + HELP);
        }
    }

    /**
     * Plays the WebView: loads its last URL from the backend, following redirects, and tells the
     * page's client which page finished loading. The backend stand-in speaks plain http.
     */
    private void web() throws Exception {
        WebView webView = (WebView) find(WebView.class);
        // The scheme is lowered to http before connecting. getInputStream follows the redirects,
        // and getURL then gives the address where they ended. The body is discarded.
        String url = shadowOf(webView).getLastLoadedUrl().replaceFirst("^https:", "http:");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getInputStream().close();
        String finalUrl = connection.getURL().toString();
        System.out.println("[web] loaded " + finalUrl);
        // The client is told the final URL, not the one the WebView asked for.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, finalUrl);
    }

    private void open(Intent intent) throws Exception {
        // Implicit intents and intents for other packages are printed, not started; the stack is
        // left unchanged.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("[outside the app] " + intent + " " + intent.getExtras());
            return;
        }
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped but kept on the stack, so settle can
            // restart it later.
            stack.getLast().pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity(activity, intent).setup());
    }

    /**
     * Lets the app's clock run with the real one for a while, as the network answers, starts the
     * activities the app asked for and drops the ones that finished.
     */
    private void settle(int steps) throws Exception {
        // Each step advances 50 ms of looper time, starts the activities asked for, drops the
        // finished ones, then sleeps 50 ms of real time so that background network work can
        // answer.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
            }
            // Read before removal, because afterwards getLast is already the activity underneath.
            boolean topFinished = !stack.isEmpty() && stack.getLast().get().isFinishing();
            // The loop iterates over a copy, so removing from the stack does not disturb it.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    stack.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
            if (topFinished && !stack.isEmpty()) {
                // This mirrors the pause and stop in open: the revealed activity is restarted and
                // resumed.
                stack.getLast().restart().resume();
            }
            Thread.sleep(50);
        }
    }

    private void show() {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName());
        // The content view leaves out the window decor. Dialogs follow with a deeper indent so
        // they read as layered over the screen.
        print(activity.findViewById(android.R.id.content), "  ");
        for (Dialog dialog : dialogs()) {
            System.out.println("  -- dialog --");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    /**
     * Hidden subtrees are skipped whole. A named view with click listeners prints as a button
     * carrying its children's texts, and returns early so those texts are not printed twice. Every
     * other kind of view continues into its children.
     */
    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = entry(view.getId());
        // Only named progress bars are shown, for example "(progressbar: loading)".
        if (view instanceof ProgressBar && !name.isEmpty()) {
            System.out.println(indent + "(" + name + ": loading)");
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // The hint is shown only while the field is empty. An error set on the field is
            // appended after the text.
            System.out.println(indent + (name.isEmpty() ? "" : "[" + name + "] ") + "field \"" + edit.getText() + "\""
                    + (edit.getText().length() == 0 ? " (" + edit.getHint() + ")" : "")
                    + (edit.getError() != null ? " ERROR: " + edit.getError() : ""));
        } else if (view instanceof CompoundButton || (view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            // For example, a checked CheckBox labelled "Remember me" prints as [x] "Remember me";
            // a clickable plain TextView prints as button.
            String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
                    : view.isClickable() ? "button " : "";
            System.out.println(indent + (name.isEmpty() ? "" : "[" + name + "] ") + kind + "\"" + ((TextView) view).getText() + "\"");
        } else if (!name.isEmpty() && view.hasOnClickListeners()) {
            System.out.println(indent + "[" + name + "] button" + texts(view));
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Joins the non-empty texts of shown TextViews in tree order, each one quoted and led by a
     * space. For example, a card holding "Pay Tax" and "Due" gives ' "Pay Tax" "Due"'.
     */
    private String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * The n-th shown view whose id name or text is the given word, in the top dialog first.
     */
    private View find(String key, int n) {
        List<View> matches = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        // When any dialog is showing, only the newest one's tree is searched, so views behind it
        // cannot be matched.
        View root = dialogs.isEmpty() ? top().getWindow().getDecorView() : dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        collect(root, key, matches);
        // n counts from 1. The message names n only when it is above 1.
        if (matches.size() < n) {
            throw new IllegalArgumentException("nothing shown named " + key + (n > 1 ? " (" + n + ")" : ""));
        }
        return matches.get(n - 1);
    }

    private void collect(View view, String key, List<View> matches) {
        if (!view.isShown()) {
            return;
        }
        // An id name must match exactly, but text is trimmed and compared without case, so "pay
        // tax" matches a label reading "Pay Tax ".
        if (entry(view.getId()).equals(key)
                || (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(key))) {
            matches.add(view);
        }
        // Not descending keeps the pin view's inner fields from matching on their own; type
        // reaches them through the parent.
        if (view instanceof ViewGroup && !(view instanceof PinEntryView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), key, matches);
            }
        }
    }

    /**
     * Searches only the top activity and returns the first match in depth-first order. Unlike
     * collect, it does not require the view to be shown.
     */
    private View find(Class<? extends View> type) {
        List<View> views = new ArrayList<>();
        collectType(top().getWindow().getDecorView(), type, views);
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " on this screen");
        }
        return views.get(0);
    }

    private void collectType(View view, Class<? extends View> type, List<View> views) {
        if (type.isInstance(view)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectType(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }

    /**
     * The dialogs showing over the top activity, the newest last.
     */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        // The shadow list keeps dialogs that were later dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // Wrappers such as a themed context are unwrapped until an Activity is reached. The
            // identity comparison then leaves out dialogs that belong to covered activities.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /**
     * Returns null when no dialog is showing over the top activity.
     */
    private Dialog topDialog() {
        List<Dialog> showing = dialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    private Activity top() {
        // LinkedList.getLast throws NoSuchElementException on an empty stack. show checks for this
        // first, and run stops reading once the stack is empty.
        return stack.getLast().get();
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name; that becomes an IllegalArgumentException so
        // run can print it.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /**
     * The name of one of the app's own ids, "" for any other.
     */
    private String entry(int id) {
        // Only ids in the app's own package have 0x7f as their top byte. Framework ids such as
        // android.R.id.content, and generated ids, get "".
        if ((id >>> 24) != 0x7f) {
            return "";
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
