// The start: runs the app the way a phone does, with Robolectric as the host, and a script of user steps.
package com.renlelin.app3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * {@code Start <script> [--data <file>] [--shots <folder>]}. Launches the manifest's launcher activity,
 * runs the main looper and draws the window's frames, starts each activity the app starts and goes back to
 * the previous one when one finishes, answers a started-for-result screen that no activity here takes (a
 * sign-in provider's) with RESULT_OK and its own Intent, as that screen would, does a web engine's part for
 * each WebView (page started, progress 100, page finished, history), reports the process in the foreground
 * while an activity of it is resumed, and plays the script's steps, one a line:
 * <pre>
 * tap NAME              touch the centre of the view whose id name or text is NAME
 * tab NAME N            tap tab N (0-based) of the tab bar NAME
 * type NAME TEXT        put TEXT into the text field NAME (or the first one inside it)
 * back                  press back
 * scroll [NAME]         scroll a list (NAME, or the first one shown) to its end
 * pull [NAME]           pull a list (NAME, or the first one shown) down from its top
 * swipe NAME PAGE       move the pager NAME to page PAGE (0-based)
 * wait MS               let the app run MS milliseconds
 * home                  leave the app as the Home button does
 * launch                tap the app's icon: back to where home left it, else the launcher activity anew
 * open URL              another app opens URL (a VIEW intent)
 * link [NAME] URL       tap a link to URL in the web page NAME (or the topmost shown)
 * notifications         print the notifications shown, with their actions
 * notification N [ACTION]   tap notification N (0-based), or its action ACTION
 * dismiss N             swipe notification N away
 * push KEY=VALUE ...    deliver a push message to the app's messaging service
 * call idle|ringing|offhook   set the phone's call state
 * key play|pause|playpause|next|previous|stop   press a media key
 * account google|facebook|twitter [NAME]   the account the provider's sign-in screen hands back (none: cancel)
 * shot NAME             save the screen to the shots folder as NAME.png
 * print                 print the screen
 * </pre>
 * After each step it prints the views on screen (class, #id name, "text", on/off), a WebView's URL or
 * the text of its HTML, a new toast, and new lines of the analytics and crash logs. Lines starting with # are
 * skipped. Screenshots go to target/screens unless --shots names a folder.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--data")) {
                System.setProperty("site.data", args[++i]);
            } else if (args[i].equals("--shots")) {
                System.setProperty("start.shots", args[++i]);
            } else {
                System.setProperty("start.script", args[i]);
            }
        }
        setIfAbsent("robolectric.usePreinstrumentedJars", "false");
        setIfAbsent("robolectric.graphicsMode", "NATIVE");
        setIfAbsent("jdk.net.hosts.file", "target/site/hosts");
        setIfAbsent("javax.net.ssl.trustStore", "target/site/trust.p12");
        setIfAbsent("javax.net.ssl.trustStorePassword", "changeit");
        setIfAbsent("javax.net.ssl.trustStoreType", "PKCS12");
        site.SiteServer.startOnce();
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /** The host, run inside Robolectric's sandbox, on a phone-sized screen. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h891dp")
    public static final class Session {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Application app = RuntimeEnvironment.getApplication();
        private CharSequence lastToast;
        private int logsSeen;
        private Boolean inForeground;
        // The app was left by the Home button: its top activity is stopped, not finished.
        private boolean away;
        private Bitmap frame;
        // Each WebView's last loads as the engine saw them, and what its page shows.
        private final Map<WebView, Object[]> loads = new WeakHashMap<>();
        private final Map<WebView, String> pages = new WeakHashMap<>();
        // The sandbox loads this class anew, so the arguments come through system properties.
        private final File shots = new File(System.getProperty("start.shots", "target/screens"));

        @Test
        public void run() throws Exception {
            // View animations advance as the frames are drawn and end through the view, as on a phone.
            ShadowView.setUseRealViewAnimations(true);
            start();
            print("start");
            String script = System.getProperty("start.script");
            List<String> steps = script == null ? new ArrayList<>() : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
            for (String line : steps) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    step(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + line + ": " + e);
                }
                if (!line.startsWith("wait")) {
                    settle(1000);
                }
                print(line);
            }
        }

        private void step(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap": tap(find(rest(line, 1))); break;
                case "tab": tap(((TabLayout) find(w[1])).getTabAt(Integer.parseInt(w[2])).view); break;
                case "type": type(find(w[1]), w.length > 2 ? w[2] : ""); break;
                case "back":
                    Dialog dialog = dialog();
                    if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
                    break;
                case "scroll": scroll(w.length > 1 ? find(w[1]) : firstList(root())); break;
                case "pull": pull(w.length > 1 ? find(w[1]) : firstList(root())); break;
                case "swipe": ((ViewPager) find(w[1])).setCurrentItem(Integer.parseInt(w[2]), false); break;
                case "wait": settle(Long.parseLong(w[1])); break;
                case "home":
                    if (!away && top() != null) stack.get(stack.size() - 1).pause().stop();
                    away = true;
                    break;
                case "launch":
                    if (top() == null) start();
                    else if (away) stack.get(stack.size() - 1).restart().start().resume();
                    away = false;
                    break;
                case "open": launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).addCategory(Intent.CATEGORY_BROWSABLE)); break;
                case "link": link(w.length > 2 ? (WebView) find(w[1]) : topmostPage(), w[w.length - 1]); break;
                case "notifications": printNotifications(); break;
                case "notification": tapNotification(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null); break;
                case "dismiss": dismiss(Integer.parseInt(w[1])); break;
                case "push": push(rest(line, 1)); break;
                case "call": call(w[1]); break;
                case "key": key(w[1]); break;
                case "account": account(w[1], w.length > 2 ? w[2] : null); break;
                case "shot": shot(w[1]); break;
                case "print": break;
                default: throw new IllegalArgumentException("unknown step");
            }
        }

        private static String rest(String line, int words) {
            String[] w = line.split("\\s+", words + 1);
            return w.length > words ? w[words] : "";
        }

        // -------------------------------------------------------------------------------------
        // The host's part: looper, started and finished activities

        private Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** Starts the launcher activity and waits until it hands on to the next one. */
        private void start() throws Exception {
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            Class<?> first = top().getClass();
            for (int i = 0; i < 1000 && top() != null && top().getClass() == first; i++) {
                settle(10);
            }
            settle(2000);
        }

        private void launch(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) throw new IllegalArgumentException("no activity here takes " + intent);
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) end(stack.size() - 1);
            }
            if (!stack.isEmpty() && !away) {
                stack.get(stack.size() - 1).pause().stop();
            }
            away = false;
            for (int i = 0; i < stack.size() && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0; i++) {
                if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
                    ActivityController<? extends Activity> front = stack.remove(i);
                    stack.add(front);
                    front.restart().start().newIntent(intent).resume();
                    return;
                }
            }
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        }

        private void end(int i) {
            ActivityController<? extends Activity> controller = stack.remove(i);
            if (i == stack.size() && !away) {
                controller.pause().stop();
            }
            controller.destroy();
        }

        private void follow() throws Exception {
            // Each start is kept both in the started and in the started-for-result list.
            ShadowActivity.IntentForResult started;
            while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity();
                if (app.getPackageManager().resolveActivity(started.intent, 0) != null) {
                    launch(started.intent);
                } else if (started.requestCode >= 0) {
                    shadowOf(top()).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
                } else {
                    System.out.println("  no activity here takes " + started.intent);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    end(i);
                    if (wasTop && !stack.isEmpty() && !away) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                }
            }
            // A phone reports the process in the foreground while an activity of it is resumed.
            boolean shown = !away && top() != null;
            if (!Boolean.valueOf(shown).equals(inForeground)) {
                inForeground = shown;
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
                process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            }
        }

        /** Draws the shown windows, as a phone draws each frame: scrolls and animations advance in draw. */
        private void frame() {
            if (away || top() == null) return;
            draw(top().getWindow().getDecorView());
            Dialog dialog = dialog();
            if (dialog != null) draw(dialog.getWindow().getDecorView());
        }

        private Bitmap draw(View root) {
            int width = Math.max(1, root.getWidth());
            int height = Math.max(1, root.getHeight());
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            frame.eraseColor(0);
            // The frame's time, which a view animation reads; ViewRootImpl sets it only when it has a surface.
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
            return frame;
        }

        /**
         * The web engine's part: a page given to a WebView (loadUrl, loadData, loadDataWithBaseURL) or reached
         * through its history loads, its clients hear it, and a loaded URL goes into the history.
         */
        private void engine() throws Exception {
            if (top() == null) return;
            List<WebView> webViews = new ArrayList<>();
            webViews(top().getWindow().getDecorView(), webViews);
            for (WebView web : webViews) {
                ShadowWebView page = shadowOf(web);
                Object[] now = {page.getLastLoadedUrl(), page.getLastLoadData(), page.getLastLoadDataWithBaseURL(), web.getUrl()};
                Object[] before = loads.getOrDefault(web, new Object[4]);
                loads.put(web, now);
                String url = page.getLastLoadedUrl();
                if (now[0] != before[0] && !url.isEmpty() && !url.startsWith("javascript:")) {
                    page.pushEntryToHistory(url);
                    now[3] = web.getUrl();
                    loaded(web, url, shows(url));
                } else if (now[2] != before[2]) {
                    ShadowWebView.LoadDataWithBaseURL data = page.getLastLoadDataWithBaseURL();
                    loaded(web, data.baseUrl != null ? data.baseUrl : "about:blank", pageText(data.data));
                } else if (now[1] != before[1]) {
                    loaded(web, "about:blank", pageText(page.getLastLoadData().data));
                } else if (now[3] != null && !now[3].equals(before[3])) {
                    loaded(web, web.getUrl(), shows(web.getUrl()));
                }
            }
        }

        private void webViews(View view, List<WebView> out) {
            if (view instanceof WebView) out.add((WebView) view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }

        private void loaded(WebView web, String url, String shows) {
            pages.put(web, shows);
            ShadowWebView page = shadowOf(web);
            if (page.getWebViewClient() != null) page.getWebViewClient().onPageStarted(web, url, null);
            if (page.getWebChromeClient() != null) page.getWebChromeClient().onProgressChanged(web, 100);
            if (page.getWebViewClient() != null) page.getWebViewClient().onPageFinished(web, url);
        }

        /** A page's URL, and the text of a bundled page. */
        private String shows(String url) throws Exception {
            if (!url.startsWith("file:///android_asset/")) return "url " + url;
            try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                return "url " + url + " " + pageText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        /** The text of a page's HTML, tags dropped (an iframe shows its source). */
        private static String pageText(String html) {
            String text = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", " ")
                    .replaceAll("(?is)<iframe\\b[^>]*?\\bsrc=[\"']([^\"']*)[^>]*>", " [iframe $1] ")
                    .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            return "\"" + (text.length() > 300 ? text.substring(0, 297) + "..." : text) + "\"";
        }

        /** Runs the main looper and the activity changes for about the given time. */
        private void settle(long millis) throws Exception {
            // The looper's clock only moves when told, so it is moved along with the real one.
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                follow();
                engine();
                frame();
                Thread.sleep(10);
            } while (System.currentTimeMillis() < end);
        }

        // -------------------------------------------------------------------------------------
        // The user's input

        private Dialog dialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        private View root() {
            Dialog dialog = dialog();
            if (dialog != null) {
                return dialog.getWindow().getDecorView();
            }
            if (top() == null) {
                throw new IllegalStateException("no activity left");
            }
            return top().getWindow().getDecorView();
        }

        private View find(String name) {
            List<View> shown = new ArrayList<>();
            collect(root(), shown);
            Collections.reverse(shown); // the last drawn, topmost view first
            for (View view : shown) {
                if (name.equals(idName(view)) || name.equals(text(view))) return view;
            }
            for (View view : shown) {
                String text = text(view);
                if (text != null && text.toLowerCase().contains(name.toLowerCase())) return view;
            }
            throw new IllegalArgumentException("no view shown named " + name);
        }

        /** A finger on the centre of the part of the view that is seen; the window dispatches it. */
        private void tap(View view) {
            Rect seen = new Rect();
            view.getGlobalVisibleRect(seen);
            long now = SystemClock.uptimeMillis();
            touch(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY());
            touch(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY());
        }

        private void touch(long downTime, long time, int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
            Dialog dialog = dialog();
            if (dialog != null) dialog.dispatchTouchEvent(event); else top().dispatchTouchEvent(event);
        }

        /** A finger from the list's top down 600 px, over about half a second. */
        private void pull(View list) throws Exception {
            Rect seen = new Rect();
            list.getGlobalVisibleRect(seen);
            float x = seen.exactCenterX();
            float y = seen.top + 10;
            long down = SystemClock.uptimeMillis();
            touch(down, down, MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i <= 20; i++) {
                settle(20);
                touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + 30 * i);
            }
            touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 600);
        }

        private void type(View view, String text) {
            if (!(view instanceof EditText) && view instanceof ViewGroup) {
                List<View> inside = new ArrayList<>();
                collect(view, inside);
                for (View v : inside) {
                    if (v instanceof EditText) {
                        view = v;
                        break;
                    }
                }
            }
            view.requestFocus();
            ((TextView) view).setText(text);
        }

        private void scroll(View view) throws Exception {
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
                    list.scrollBy(0, Math.max(1, list.getHeight()));
                    settle(50);
                }
            } else if (view instanceof ScrollView) {
                ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
            } else if (view instanceof NestedScrollView) {
                ((NestedScrollView) view).fullScroll(View.FOCUS_DOWN);
            } else {
                throw new IllegalArgumentException("not a list");
            }
        }

        private View firstList(View view) {
            List<View> shown = new ArrayList<>();
            collect(view, shown);
            for (View v : shown) {
                if (v instanceof RecyclerView || v instanceof ScrollView || v instanceof NestedScrollView) return v;
            }
            throw new IllegalArgumentException("no list shown");
        }

        /** The page's WebViewClient is asked as a WebView asks it; where it declines, the page loads the link. */
        private void link(WebView web, String url) {
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            };
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(web, request)) web.loadUrl(url);
        }

        private WebView topmostPage() {
            List<View> shown = new ArrayList<>();
            collect(root(), shown);
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof WebView) return (WebView) shown.get(i);
            }
            throw new IllegalArgumentException("no web page shown");
        }

        private StatusBarNotification[] notifications() {
            return shadowOf(notificationManager()).getActiveNotifications();
        }

        private NotificationManager notificationManager() {
            return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        private static Notification.Action[] actions(Notification notification) {
            return notification.actions == null ? new Notification.Action[0] : notification.actions;
        }

        private void printNotifications() {
            StatusBarNotification[] shown = notifications();
            for (int i = 0; i < shown.length; i++) {
                Notification notification = shown[i].getNotification();
                System.out.println("  notification " + i + ": \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                for (Notification.Action action : actions(notification)) {
                    System.out.println("    action \"" + action.title + "\"");
                }
            }
        }

        private void tapNotification(int index, String actionTitle) throws Exception {
            StatusBarNotification shown = notifications()[index];
            Notification notification = shown.getNotification();
            PendingIntent intent = notification.contentIntent;
            if (actionTitle != null) {
                intent = null;
                for (Notification.Action action : actions(notification)) {
                    if (action.title.toString().equalsIgnoreCase(actionTitle)) intent = action.actionIntent;
                }
                if (intent == null) throw new IllegalArgumentException("no action " + actionTitle);
            } else if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                cancel(shown);
            }
            if (intent != null) send(intent);
        }

        private void dismiss(int index) throws Exception {
            StatusBarNotification shown = notifications()[index];
            cancel(shown);
            if (shown.getNotification().deleteIntent != null) send(shown.getNotification().deleteIntent);
        }

        private void cancel(StatusBarNotification shown) {
            notificationManager().cancel(shown.getTag(), shown.getId());
        }

        private void send(PendingIntent pending) throws Exception {
            ShadowPendingIntent sent = shadowOf(pending);
            if (sent.isActivity()) {
                for (Intent intent : sent.getSavedIntents()) launch(new Intent(intent));
            } else if (sent.isBroadcast()) {
                broadcast(sent.getSavedIntent());
            } else {
                pending.send();
            }
        }

        private void broadcast(Intent intent) throws Exception {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            }
        }

        private void push(String pairs) throws Exception {
            Bundle data = new Bundle();
            for (String pair : pairs.split("\\s+")) {
                int eq = pair.indexOf('=');
                if (eq > 0) data.putString(pair.substring(0, eq), pair.substring(eq + 1));
            }
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentServices(intent, 0).get(0);
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            for (Method method : type.getMethods()) {
                if (method.getName().equals("onMessageReceived") && method.getParameterCount() == 1) {
                    method.invoke(service, method.getParameterTypes()[0].getConstructor(Bundle.class).newInstance(data));
                }
            }
        }

        private void call(String state) {
            int value = state.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                    : state.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(value);
        }

        private void key(String name) throws Exception {
            int code;
            switch (name) {
                case "play": code = KeyEvent.KEYCODE_MEDIA_PLAY; break;
                case "pause": code = KeyEvent.KEYCODE_MEDIA_PAUSE; break;
                case "next": code = KeyEvent.KEYCODE_MEDIA_NEXT; break;
                case "previous": code = KeyEvent.KEYCODE_MEDIA_PREVIOUS; break;
                case "stop": code = KeyEvent.KEYCODE_MEDIA_STOP; break;
                default: code = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE; break;
            }
            broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        }

        private static void account(String provider, String name) {
            switch (provider) {
                case "google": GoogleSignIn.chooseAccount(name); break;
                case "facebook": LoginManager.chooseAccount(name); break;
                case "twitter": TwitterAuthClient.chooseAccount(name, name); break;
                default: throw new IllegalArgumentException("unknown provider");
            }
        }

        private void shot(String name) throws Exception {
            Bitmap bitmap = draw(root());
            shots.mkdirs();
            File file = new File(shots, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + file.getPath());
        }

        // -------------------------------------------------------------------------------------
        // What the screen shows

        private void collect(View view, List<View> out) {
            Rect rect = new Rect();
            // Robolectric's WebView may report no visible area: it counts while shown.
            if (!view.isShown() || !(view.getGlobalVisibleRect(rect) || view instanceof WebView)) return;
            out.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
            }
        }

        private String idName(View view) {
            if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String text(View view) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (text == null || text.length() == 0) return null;
            String s = text.toString().replace('\n', ' ');
            return s.length() > 80 ? s.substring(0, 77) + "..." : s;
        }

        private void print(String step) {
            System.out.println("== " + step + "  [" + (top() == null ? "no activity" : top().getClass().getSimpleName() + (away ? ", in the background" : "")) + "]");
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("  toast \"" + toast + "\"");
                lastToast = toast;
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : logs.subList(Math.min(logsSeen, logs.size()), logs.size())) {
                if (Arrays.asList("FirebaseAnalytics", "GAv4", "Answers", "Crashlytics").contains(item.tag)) {
                    System.out.println("  log " + item.tag + ": " + item.msg);
                }
            }
            logsSeen = logs.size();
            if (top() == null || away) return;
            List<View> shown = new ArrayList<>();
            collect(root(), shown);
            for (View view : shown) {
                String id = idName(view);
                String text = view instanceof WebView ? pages.get(view) : text(view) != null ? "\"" + text(view) + "\"" : null;
                if (view instanceof Checkable) text = (text != null ? text + " " : "") + (((Checkable) view).isChecked() ? "on" : "off");
                if (id == null && text == null) continue;
                int depth = 0;
                for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) depth++;
                System.out.println("  " + "  ".repeat(Math.min(depth, 20) / 2) + view.getClass().getSimpleName()
                        + (id != null ? " #" + id : "") + (text != null ? " " + text : ""));
            }
        }
    }
}
