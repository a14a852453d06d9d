package com.valsato.cotf.canteen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The terminal's device part for the start command (README): Robolectric is the Android host. It
 * launches CanteenActivity, keeps the main looper running in step with the clock, and reads lines
 * from standard input: card digits are typed into the app as the card reader types them (keys, then
 * Enter); "tap ID [N]" touches the view with that id name (N times in quick succession). After each
 * line it prints the texts that the screen shows. End of input stops the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Terminal {

    private static final String EOF = "\u0000";
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private long real = System.nanoTime();

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Terminal.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);

        screens.push(AndroidHost.launchCanteen());
        settle(1000);
        print();
        reader.start();
        for (String line; !EOF.equals(line = next(lines)); ) {
            if (line.matches("[0-9a-fA-F]+")) {
                swipe(line);
            } else if (line.startsWith("tap ")) {
                String[] words = line.split("\\s+");
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            } else if (!line.isEmpty()) {
                System.out.println("? card digits, or: tap <view id name> [times]");
                continue;
            }
            settle(1500);
            print();
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    /** Waits for the next line while the app runs. */
    private String next(BlockingQueue<String> lines) throws InterruptedException {
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            runLooper();
            if (line != null) {
                return line;
            }
        }
    }

    /** Lets the main looper run up to now: delayed messages fire as their time comes. */
    private void runLooper() {
        long now = System.nanoTime();
        long elapsed = (now - real) / 1_000_000;
        real += elapsed * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(elapsed, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            open(started);
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
        }
    }

    private void settle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            Thread.sleep(20);
            runLooper();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("cannot open " + intent);
        }
    }

    private void swipe(String cardNo) {
        Activity activity = screens.peek().get();
        for (char c : (cardNo + "\n").toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER
                    : Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0')
                    : KeyEvent.KEYCODE_A + (Character.toLowerCase(c) - 'a');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private void tap(String idName, int times) {
        Activity activity = screens.peek().get();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null || !view.isShown()) {
            System.out.println("no " + idName + " on the screen");
            return;
        }
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The window in front: a showing dialog, else the top activity. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().get().getWindow().getDecorView();
    }

    private void print() {
        Activity activity = screens.peek().get();
        StringBuilder screen = new StringBuilder("---- " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    screen.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        texts(top(), screen);
        System.out.println(screen + "\n");
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.append("\n  ").append(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
