/*
 * Robolectric tests of the application start-up. They check that App.onCreate fills the shared
 * ServiceLocator and turns tips on by default, and that a later start keeps a tips value the user
 * already stored. They also check that a network type is recorded after start-up, and that a
 * ringing phone pauses playback that resumes when the call ends. Main-looper tasks are run
 * explicitly with idle, and await polls a condition for up to about five seconds.
 */
package com.renlelin.app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.function.BooleanSupplier;

/**
 * App.onCreate, run by Robolectric as at a process start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric creates the application and runs its onCreate before each test, so these fields
     * see a started app.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final String tipsKey = app.getString(R.string.preference_tips_enabled);

    @Test
    public void theFirstStartSetsUpTheSharedServicesAndSwitchesTipsOn() {
        ServiceLocator locator = ServiceLocator.instance;
        assertNotNull(locator.getExoStreamer());
        assertNotNull(locator.getPlayer());
        assertNotNull(locator.getDaoAmnesiaSession().getGreenEntityContentDao());
        assertNotNull(locator.getDaoMnemonicSession().getSettingsDao());
        assertNotNull(locator.getCommunicator());
        assertNotNull(locator.getBroadcastManager());
        assertNotNull(locator.getDownloadStore());
        assertNotNull(locator.getErrorReporter());
        assertNotNull(locator.getAuthManager());
        assertNotNull(locator.getUserProfile());
        assertNotNull(locator.getPageViewTracker());
        assertNotNull(locator.getAdvertisingInfo());
        // The default argument is false, so this passes only if start-up actually stored true.
        assertTrue(preferences.getBoolean(tipsKey, false));
    }

    @Test
    public void aLaterStartLeavesTheTipsAsTheUserSetThem() {
        // Stores false first; the default of true in the check below means the test fails if
        // onCreate removes or overwrites the value.
        preferences.edit().putBoolean(tipsKey, false).apply();

        app.onCreate();

        assertFalse(preferences.getBoolean(tipsKey, true));
    }

    @Test
    public void theNetworkTypeIsKeptOnceTheAppHasStarted() throws Exception {
        // Clears the stored type, so a non-null value can only come from this onCreate call.
        App.Companion.setNetworkType(null);

        app.onCreate();

        // The value may be set after a delay, so the test polls instead of checking once.
        await(() -> App.Companion.getNetworkType() != null);
    }

    @Test
    public void aRingingCallPausesPlaybackAndTheEndOfTheCallResumesIt() {
        PlayerManager player = ServiceLocator.instance.getPlayer();
        player.setState(PlayerManager.PlayerState.PLAYING);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Runs the queued main-looper tasks, so the call-state listener has acted before the
        // player's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerManager.PlayerState.PAUSED, player.getState());

        // Goes through off-hook before idle, as a call that was answered and then hung up;
        // playback is expected to resume only at idle.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerManager.PlayerState.PLAYING, player.getState());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of running main-looper tasks and sleeping 10 ms, about five seconds,
        // stopping early once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
