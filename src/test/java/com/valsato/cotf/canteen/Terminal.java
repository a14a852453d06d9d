package com.valsato.cotf.canteen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The terminal's device part for the start command (README): Robolectric is the Android host. It
 * launches CanteenActivity, keeps the main looper running in step with the clock, and reads lines
 * from standard input: card digits are typed into the app as the card reader types them (keys, then
 * Enter); "tap ID [N]" touches the view with that id name, or else the one that shows that word (N
 * times in quick succession); "press ID" presses it long; "type ID TEXT" puts the text into that
 * field, or sets the date of a date picker. Each speech engine that the app creates reports that it
 * is ready, as Android's does once it is bound. After each line it prints the texts that the screen
 * shows and what the terminal said since the last line. End of input stops the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Terminal {

    private static final String EOF = "\u0000";
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<TextToSpeech, Integer> said = new LinkedHashMap<>();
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
            String[] words = line.split("\\s+", 3);
            if (line.matches("[0-9a-fA-F]+")) {
                swipe(line);
            } else if (words[0].equals("tap") && words.length > 1) {
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            } else if (words[0].equals("press") && words.length > 1) {
                press(words[1]);
            } else if (words[0].equals("type") && words.length > 2) {
                type(words[1], words[2]);
            } else if (!line.isEmpty()) {
                System.out.println("? card digits, or: tap <view id name or word> [times], press <view>, type <view> <text>");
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
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && !said.containsKey(engine)) {
            said.put(AndroidHost.readyLastSpeaker(), 0);
        }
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

    private void tap(String name, int times) {
        View view = find(name);
        for (int i = 0; view != null && i < times; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger held on the view for longer than a long press takes. */
    private void press(String name) throws InterruptedException {
        View view = find(name);
        if (view != null) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Held until the app's clock is past the long-press timeout: work that the touch starts
            // can keep the looper busy for a while.
            while (SystemClock.uptimeMillis() < t + ViewConfiguration.getLongPressTimeout() + 100) {
                settle(20);
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    /** The text put into a field; on a date picker, the date (yyyy-MM-dd) picked. */
    private void type(String name, String text) {
        View view = find(name);
        if (view instanceof DatePicker) {
            try {
                LocalDate date = LocalDate.parse(text);
                ((DatePicker) view).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            } catch (DateTimeParseException e) {
                System.out.println("? a date as yyyy-MM-dd");
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * The shown view in front with that id name, else the one that shows that word. A view behind
     * a dialog can't be reached: the finger lands outside the dialog, which closes if it closes so.
     */
    private View find(String name) {
        View view = find(top(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()
                && find(screens.peek().get().getWindow().getDecorView(), name) != null) {
            long t = SystemClock.uptimeMillis();
            dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            System.out.println(name + " is behind the dialog: touched outside the dialog");
        } else if (view == null) {
            System.out.println("no " + name + " on the screen");
        }
        return view;
    }

    private View find(View window, String name) {
        Activity activity = screens.peek().get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : window.findViewById(id);
        return view != null && view.isShown() ? view : showing(window, name);
    }

    private static View showing(View view, String word) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(word)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        for (Map.Entry<TextToSpeech, Integer> engine : said.entrySet()) {
            List<String> spoken = shadowOf(engine.getKey()).getSpokenTextList();
            for (String text : spoken.subList(engine.getValue(), spoken.size())) {
                screen.append("\nsays: ").append(text);
            }
            engine.setValue(spoken.size());
        }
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
