// The start: runs the app the way a phone does, with Robolectric as the host, and a script of user steps.
package com.renlelin.app3.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@code Start <script> [--data <file>] [--shots <folder>]}. Launches the manifest's launcher activity,
 * runs the main looper, starts each activity the app starts and goes back to the previous one when one
 * finishes, answers a started-for-result screen that no activity here takes (a sign-in provider's) with
 * RESULT_OK and its own Intent, as that screen would, and plays the script's steps, one a line:
 * <pre>
 * tap NAME              touch the view whose id name or text is NAME (its clickable parent gets the touch)
 * type NAME TEXT        put TEXT into the text field NAME (or the first one inside it)
 * back                  press back
 * scroll [NAME]         scroll a list (NAME, or the first one shown) to its end
 * swipe NAME PAGE       move the pager NAME to page PAGE (0-based)
 * wait MS               let the app run MS milliseconds
 * push KEY=VALUE ...    deliver a push message to the app's messaging service
 * call idle|ringing|offhook   set the phone's call state
 * key play|pause|playpause|next|previous|stop   press a media key
 * account google|facebook|twitter [NAME]   the account the provider's sign-in screen hands back (none: cancel)
 * shot NAME             save the screen to the shots folder as NAME.png
 * print                 print the screen
 * </pre>
 * After each step it prints the views on screen (class, #id name, "text"). Lines starting with # are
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
        // The sandbox loads this class anew, so the arguments come through system properties.
        private final File shots = new File(System.getProperty("start.shots", "target/screens"));

        @Test
        public void run() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            launch(launcher);
            Class<?> first = top().getClass();
            for (int i = 0; i < 1000 && top() != null && top().getClass() == first; i++) {
                settle(10);
            }
            settle(2000);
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
                case "type": type(find(w[1]), w.length > 2 ? w[2] : ""); break;
                case "back":
                    Dialog dialog = dialog();
                    if (dialog != null) dialog.onBackPressed(); else top().onBackPressed();
                    break;
                case "scroll": scroll(w.length > 1 ? find(w[1]) : firstList(root())); break;
                case "swipe": ((ViewPager) find(w[1])).setCurrentItem(Integer.parseInt(w[2]), false); break;
                case "wait": settle(Long.parseLong(w[1])); break;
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

        private void launch(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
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
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                }
            }
        }

        /** Runs the main looper and the activity changes for about the given time. */
        private void settle(long millis) throws Exception {
            // The looper's clock only moves when told, so it is moved along with the real one.
            long end = System.currentTimeMillis() + millis;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                follow();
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

        private void tap(View view) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.dispatchTouchEvent(down);
                dialog.dispatchTouchEvent(up);
            } else {
                top().dispatchTouchEvent(down);
                top().dispatchTouchEvent(up);
            }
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
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            }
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
            View root = root();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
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
            if (!view.isShown() || !view.getGlobalVisibleRect(rect)) return;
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
            System.out.println("== " + step + "  [" + (top() == null ? "no activity" : top().getClass().getSimpleName()) + "]");
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("  toast \"" + toast + "\"");
                lastToast = toast;
            }
            if (top() == null) return;
            List<View> shown = new ArrayList<>();
            collect(root(), shown);
            for (View view : shown) {
                String id = idName(view);
                String text = text(view);
                if (id == null && text == null) continue;
                int depth = 0;
                for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) depth++;
                System.out.println("  " + "  ".repeat(Math.min(depth, 20) / 2) + view.getClass().getSimpleName()
                        + (id != null ? " #" + id : "") + (text != null ? " \"" + text + "\"" : ""));
            }
        }
    }
}
