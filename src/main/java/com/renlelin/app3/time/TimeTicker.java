/*
 * A process-wide ticker that refreshes registered TimeTextViews once a second. The first obtain
 * call creates the singleton and starts a Timer whose task fires after one second and then every
 * second. Each run posts a shared runnable to a Handler, so updateText runs on the handler's
 * looper thread and not on the timer thread. Views stay in a static list until they are removed.
 */
package com.renlelin.app3.time;

import android.os.Handler;

import com.renlelin.app3.widgets.TimeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class TimeTicker {
    public static final TimeTicker.TimeTickerCompanion companion = new TimeTicker.TimeTickerCompanion();

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();

    /**
     * Views are held strongly, and keep being updated, until removeView is called.
     */
    private static final ArrayList<TimeTextView> views = new ArrayList();

    private static TimeTicker instance;

    private static TimerTask tickTask;

    public static final class TimeTickerCompanion {

        public final TimeTicker obtain() {
            if (instance == null) {
                instance = new TimeTicker();
                Timer timer = new Timer();
                // initTask must run before schedule, because schedule needs a non-null tickTask.
                companion.initTask();
                timer.schedule(tickTask, 1000, 1000);
            }
            return instance;
        }

        private final void initTask() {
            tickTask = new TimeTicker.TimeTickerCompanion.TickTask();
        }

        private final void updateViews() {
            // addView and removeView should run on the handler's thread so the list does not
            // change during this loop.
            for (TimeTextView view : views) {
                view.updateText();
            }
        }

        private static final class TickTask extends TimerTask {

            @Override
            public void run() {
                handler.post(TimeTicker.TimeTickerCompanion.TickTask.TickRunnable.INSTANCE);
            }

            private static final class TickRunnable implements Runnable {
                public static final TimeTicker.TimeTickerCompanion.TickTask.TickRunnable INSTANCE = new TimeTicker.TimeTickerCompanion.TickTask.TickRunnable();

                public final void run() {
                    companion.updateViews();
                }

            }
        }


        private TimeTickerCompanion() {
        }


    }

    public final void addView(TimeTextView textView) {
        // The contains check keeps each view in the list at most once, so repeated adds still give
        // one update per tick.
        if (!views.contains(textView)) {
            views.add(textView);
        }
    }

    public final void removeView(TimeTextView textView) {
        if (views.contains(textView)) {
            views.remove(textView);
        }
    }

    private TimeTicker() {
    }



}
