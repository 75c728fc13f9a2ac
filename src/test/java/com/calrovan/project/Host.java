package com.calrovan.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrovan.project.json.JsonDataParser;
import com.calrovan.project.util.Variables;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the device's part for the start example and the tests: the content server, the host apps
 * that count as installed, and the activities the app starts, followed as a device would.
 */
public class Host {

    /** Activities on the back stack, top last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (browser, store, share, the game) that the device hands on. */
    public final List<Intent> handedOn = new ArrayList<>();
    private Bitmap frame;

    public Host(String... installedPackages) {
        ContentServer.start();
        // The person allows storage access when the app asks for it.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String pkg : installedPackages) {
            install(pkg);
        }
    }

    /** Makes a host app (the game, a launcher) count as installed, with a launcher activity. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Clears the app's static state and reads the sections as ActivityLoading does. */
    public static void loadSections() throws org.json.JSONException {
        Variables.navItemList.clear();
        Variables.navItemMap.clear();
        Variables.offerItemList.clear();
        Variables.isPremium = false;
        JsonDataParser parser = new JsonDataParser(app());
        parser.getJsonMainData(parser.getJsonObjectFromStorage("data-master.json"));
    }

    /** A file under the device's external storage, where the game's folders are. */
    public static java.io.File storage(String path) {
        return new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity and follows what it starts. */
    public Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                top().pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return current();
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top, or null once the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /**
     * Runs the main looper and waits for background tasks until nothing changes for a while: new
     * activities are started, finished ones are closed, other apps' intents are recorded.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        int quietFrames = 0;
        // Quiet means 400 ms of real time and 40 frames (640 ms on the clock, enough for the drawer
        // and fragment animations) with no change and no AsyncTask at work, however slow the machine.
        while (System.currentTimeMillis() - quietSince < 400 || quietFrames < 40) {
            // Lets the clock run a frame at a time, so animations (the drawer) move on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawFrame();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                changed = true;
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app().getPackageName())) {
                    start(next);
                } else {
                    handedOn.add(next);
                }
            }
            while (!stack.isEmpty() && top().get().isFinishing()) {
                changed = true;
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    top().resume();
                }
            }
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (changed || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
                quietFrames = 0;
            } else {
                quietFrames++;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Draws the screen as a device does each frame; scrolling views (the drawer) move on in draw. */
    private void drawFrame() {
        View view = current() == null ? null : current().getWindow().getDecorView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
                frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            view.draw(new Canvas(frame));
        }
    }

    /** The topmost showing dialog (a progress dialog closed over another leaves that one on top). */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What the person sees: the showing dialog over the top activity. */
    public View screen() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** The texts of the views on screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts, null, null);
        return texts;
    }

    public View find(String text) {
        List<View> found = new ArrayList<>();
        collect(screen(), new ArrayList<String>(), text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1); // the topmost one
    }

    private static void collect(View view, List<String> texts, String wanted, List<View> found) {
        if (view == null || !view.isShown()) {
            return;
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        boolean onScreen = view.getGlobalVisibleRect(rect);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (onScreen && text != null && text.length() > 0) {
            texts.add(text.toString());
        }
        if (onScreen && wanted != null && ((text != null && wanted.equalsIgnoreCase(text.toString().trim()))
                || wanted.equalsIgnoreCase(String.valueOf(view.getContentDescription())))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean drawerOpen = view instanceof DrawerLayout && ((DrawerLayout) view).isDrawerOpen(Gravity.START);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // An open drawer covers the content beside it.
                if (!drawerOpen || ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    collect(child, texts, wanted, found);
                }
            }
        }
    }

    /**
     * Taps the view that shows the text (or its clickable parent), else the options menu item of
     * that title; "Back" presses Back. Returns false when nothing on screen shows the text.
     */
    public boolean tap(String text) {
        if ("Back".equals(text)) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                current().onBackPressed();
            }
            settle();
            return true;
        }
        View view = find(text);
        // As a person does, scrolls the list on top down, then up, until the text shows.
        for (int direction = 1; view == null && direction >= -1; direction -= 2) {
            for (int page = 0; view == null && page < 10 && scroll(screen(), direction); page++) {
                settle();
                view = find(text);
            }
        }
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // A row of a list (a list dialog): the list takes the tap for the row.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return true;
            }
            view = (View) view.getParent();
        }
        if (view != null) {
            view.performClick();
            settle();
            return true;
        }
        MenuItem item = menuItem(text);
        if (item != null) {
            ((Toolbar) current().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item.getItemId(), 0);
            settle();
            return true;
        }
        return false;
    }

    /** Scrolls the topmost scrollable view on screen by half its height (1 down, -1 up); false when none can. */
    private static boolean scroll(View view, int direction) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (scroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        if (view.canScrollVertically(direction)) {
            view.scrollBy(0, direction * view.getHeight() / 2);
            return true;
        }
        return false;
    }

    private MenuItem menuItem(String title) {
        if (current() == null || dialog() != null) {
            return null;
        }
        Toolbar toolbar = (Toolbar) current().findViewById(R.id.toolbar);
        Menu menu = toolbar == null ? null : toolbar.getMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }
}
