/*
 * Drives the microphone-to-speaker screen under Robolectric. A fake microphone source fills every
 * read with a fixed byte pattern, and a listener on the shadow AudioTrack keeps the last track and
 * buffer written, so tests can check that captured audio reaches playback unchanged. Tests click
 * the start/stop button, the switches, the seekbar and the Bluetooth icons, then poll with
 * waitFor, which idles the main looper, because capture runs on its own thread. The static
 * AudioLive.isrecord flag and the track listener outlive a single test, so tearDown resets both.
 * Two static helpers here are also used by the music files test.
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MicAcitivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * These fields are volatile because the source provider and the track listener can run on the
     * capture thread, while the test thread reads the fields in waitFor.
     */
    private volatile AudioRecord microphone;
    private volatile AudioTrack speaker;
    /**
     * Holds the last buffer written to any AudioTrack. waitForSound sets it to null, so a non-null
     * value proves that a new write happened after that point.
     */
    private volatile byte[] heard;
    /**
     * The listener fires on every write, so speaker and heard always describe the most recent
     * write.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speakerListener = (track, data, format) -> {
        speaker = track;
        heard = data;
    };

    @Before
    public void setUp() {
        // The permission is granted before each test. The high quality test later revokes it to
        // reach the error path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears 0, 1, 2, ... in every buffer.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++) {
                        buffer[offset + i] = (byte) i;
                    }
                    return size;
                }
            };
        });
        ShadowAudioTrack.addAudioDataListener(speakerListener);
    }

    @After
    public void tearDown() {
        // isrecord is static, so a capture left on here would still read as on in the next test's
        // activity.
        AudioLive.isrecord = false;
        // The track listener list is static. Removing the listener stops later tests' tracks from
        // writing into this finished instance.
        ShadowAudioTrack.removeAudioDataListener(speakerListener);
    }

    /**
     * setup() takes the activity all the way to resumed and visible, the state a user sees after
     * launch.
     */
    private MicAcitivity open() {
        return Robolectric.buildActivity(MicAcitivity.class).setup().get();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds in all. Each pass idles the main
     * looper so posted UI work such as clock ticks can run. The final assertTrue fails the test if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(MicAcitivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text that the view shows from now on. */
    private static List<String> shown(MicAcitivity activity, int id) {
        // The watcher records only changes made after it is added, so the text on screen at the
        // time of the call is not in the list. Each setText calls onTextChanged once, giving one
        // entry per value shown.
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return shown;
    }

    private void waitForSound() throws InterruptedException {
        // Clearing the buffer first means a write that happened before this call cannot end the
        // wait.
        heard = null;
        waitFor(() -> heard != null);
    }

    /** Premium is set by test code alone. */
    static void setPremium() {
        // commit writes synchronously, so an activity opened right after this reads premium as 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putInt("premium", 1).commit();
    }

    @Test
    public void startPlaysTheMicrophoneOnTheSpeakerWithARunningClockUntilStop() throws Exception {
        // The controller is kept so the test can pause and resume this same activity.
        ActivityController<MicAcitivity> controller = Robolectric.buildActivity(MicAcitivity.class).setup();
        MicAcitivity activity = controller.get();
        // Watching starts before the click, so the first tick, 00:00:00, is captured.
        List<String> clock = shown(activity, R.id.timeCountTV);
        activity.findViewById(R.id.rl_start_stop).performClick();
        assertEquals("Stop", text(activity, R.id.txt_start_stop));
        waitForSound();
        byte[] expected = new byte[heard.length];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        // Byte-for-byte equality with the microphone pattern shows the loop hands captured bytes
        // to the track unaltered.
        assertArrayEquals(expected, heard);
        // Playback is on the music stream, the stream that the volume bar sets.
        assertEquals(AudioManager.STREAM_MUSIC, speaker.getAudioAttributes().getVolumeControlStream());
        // An ad or another app in front keeps the same capture running.
        AudioLive live = activity.audioLive;
        // Pausing and then resuming the same activity must neither stop nor recreate AudioLive.
        // assertSame checks that the object is the very same one.
        controller.pause().resume();
        assertSame(live, activity.audioLive);
        waitFor(() -> clock.contains("00:00:02"));
        // Checks that the first three ticks arrived in order, with none skipped or repeated.
        assertEquals(Arrays.asList("00:00:00", "00:00:01", "00:00:02"), clock.subList(0, 3));

        activity.findViewById(R.id.rl_start_stop).performClick();
        assertEquals("Start", text(activity, R.id.txt_start_stop));
        assertEquals("00:00:00", text(activity, R.id.timeCountTV));
        // This is checked right after the click, so stopping must end the thread before the click
        // returns.
        assertFalse(activity.audioLive.isAlive());
        // STATE_UNINITIALIZED means the track was released, not just paused.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, speaker.getState());
    }

    @Test
    public void clockRollsSecondsIntoMinutesAndMinutesIntoHours() throws Exception {
        MicAcitivity activity = open();
        activity.findViewById(R.id.rl_start_stop).performClick();
        // The clock is set after starting. From 00:59:59 one more tick carries twice: seconds 60
        // becomes 0 and raises minute to 60, and minute 60 becomes 0 and raises the hour. The
        // clock then shows 01:00:00.
        activity.seconds = 59;
        activity.minute = 59;
        waitFor(() -> text(activity, R.id.timeCountTV).equals("01:00:00"));
        activity.findViewById(R.id.rl_start_stop).performClick();
    }

    @Test
    public void noiseSwitchChoosesTheSourceAndNoisyOutputResetsTheVolume() throws Exception {
        MicAcitivity activity = open();
        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        // Noise removal is on when the screen opens, so capture starts with the
        // VOICE_COMMUNICATION source.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, microphone.getAudioSource());

        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(3);
        // The volume was lowered to 3 first. A return to 15, the music volume a newly opened
        // screen shows, then proves that the becoming-noisy receiver, registered while noise
        // removal was on, reset it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.swi_remove_noise).performClick();
        // Turning noise removal off restarts capture with the plain MIC source. The wait covers a
        // restart that completes on the capture thread.
        waitFor(() -> microphone.getAudioSource() == MediaRecorder.AudioSource.MIC);
        activity.findViewById(R.id.rl_start_stop).performClick();
    }

    @Test
    public void highQualitySwitchRestartsLiveAudioOnly() throws Exception {
        MicAcitivity activity = open();
        // Before start the switch only records the choice. No AudioLive exists yet.
        activity.findViewById(R.id.swi_high_quality).performClick();
        assertNull(activity.audioLive);

        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        AudioLive first = activity.audioLive;
        activity.findViewById(R.id.swi_high_quality).performClick();
        // While capture runs, the switch replaces AudioLive with a new object and ends the old
        // thread.
        assertNotSame(first, activity.audioLive);
        assertFalse(first.isAlive());
        waitForSound();

        // Without the microphone permission the restart fails: the user is told, and no loop runs.
        activity.findViewById(R.id.swi_high_quality).performClick();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.swi_high_quality).performClick();
        // The toast is polled for rather than read at once, so a toast posted to the main looper
        // has time to appear.
        waitFor(() -> "Sorry some error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.audioLive.isAlive());
        activity.findViewById(R.id.rl_start_stop).performClick();
    }

    @Test
    public void volumeBarCoversTheMusicStreamAndSetsIt() {
        MicAcitivity activity = open();
        // This 15 is the value the noisy-output test expects the volume to return to.
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar seekbar = activity.findViewById(R.id.seekbar);
        // The seekbar's maximum equals the stream's maximum, so each step is one volume index;
        // progress 4 sets index 4.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekbar.getMax());
        seekbar.setProgress(4);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bluetoothIconsTurnTheAdapterOnAndOffAndFollowItsState() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MicAcitivity activity = open();
        View on = activity.findViewById(R.id.bt_on_image);
        View off = activity.findViewById(R.id.bt_off);
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(View.INVISIBLE, on.getVisibility());
        assertEquals("OFF", text(activity, R.id.bt_text));

        // Android 11 has no BLUETOOTH_CONNECT to ask for.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the finally block restores it even when an assertion
        // fails. Under R the icons toggle the adapter without requesting any permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            off.performClick();
            assertTrue(adapter.isEnabled());
            on.performClick();
            assertFalse(adapter.isEnabled());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The last request is captured before the click, so a different request object afterwards
        // proves that this click asked again.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        off.performClick();
        // On the test's real SDK level and without BLUETOOTH_CONNECT, the click requests the
        // permission and leaves the adapter off.
        assertFalse(adapter.isEnabled());
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        off.performClick();
        assertTrue(adapter.isEnabled());
        // The icons and the text follow the adapter's state broadcast rather than the click, so
        // the change is broadcast by hand.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.INVISIBLE, off.getVisibility());
        assertEquals("ON", text(activity, R.id.bt_text));

        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        on.performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(activity.audioLive.isAlive());
        assertEquals("Voice to Speaker Stopped", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(activity, R.id.txt_start_stop));
        // Waits longer than one tick, so a clock that was still running would have moved off
        // 00:00:00.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00", text(activity, R.id.timeCountTV));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals("OFF", text(activity, R.id.bt_text));

        // Without noise suppression no noisy receiver was registered.
        off.performClick();
        activity.findViewById(R.id.swi_remove_noise).performClick();
        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        on.performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(activity.audioLive.isAlive());
        assertEquals("Start", text(activity, R.id.txt_start_stop));
        assertEquals("00:00:00", text(activity, R.id.timeCountTV));
    }

    @Test
    public void statusLineTellsTheAdapterStateAndTheConnectedSpeaker() {
        // The supported flag is static, so it is set back to true before the next checks.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("Bluetooth N/A", text(open(), R.id.txt_status));
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<MicAcitivity> controller = Robolectric.buildActivity(MicAcitivity.class).setup();
        assertEquals("Bluetooth is off", text(controller.get(), R.id.txt_status));

        // Robolectric's closeProfileProxy, which the app calls after reading the devices, also
        // reports a disconnection; so the texts that the line shows are watched.
        List<String> shown = shown(controller.get(), R.id.txt_status);
        // Builds a shadow A2DP proxy with one connected device. Calls on the device that need a
        // permission throw SecurityException while that permission is missing.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Party Box");
        shadowOf(device).setShouldThrowSecurityExceptions(true);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // With the adapter enabled, resuming makes the activity rebuild the status line from the
        // adapter and the proxy.
        shadowOf(adapter).setEnabled(true);
        controller.pause().resume();
        // Without BLUETOOTH_CONNECT the speaker's name can't be read.
        assertEquals("Bluetooth is on", shown.get(0));
        // The message is the whole list of texts, so a failure shows everything the line
        // displayed.
        assertFalse(shown.toString(), shown.contains("connected: Party Box"));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The proxy is set again, now with BLUETOOTH_CONNECT granted, so the next resume can read
        // the device's name.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        controller.pause().resume();
        assertTrue(shown.toString(), shown.contains("connected: Party Box"));

    }

    @Test
    public void backStopsLiveAudioAndCloses() throws Exception {
        MicAcitivity activity = open();
        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        // Back is pressed while capture runs; it must end the thread and finish the activity.
        activity.onBackPressed();
        assertFalse(activity.audioLive.isAlive());
        assertTrue(activity.isFinishing());
    }

    /** The Audience Network banner is in place, AdMob's is hidden and MAX's was tried. */
    static void assertBannersFellBackToMax(Activity activity) {
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        MaxAdView max = activity.findViewById(R.id.bannerads);
        assertEquals(View.GONE, max.getVisibility());
        // The MAX view stays GONE, so its private listener field being set is what shows that a
        // load was attempted.
        assertTrue(ReflectionHelpers.getField(max, "listener") != null);
    }

    @Test
    public void bannersFallBackToMaxAndNoAdHoldsUpStartForUsersWhoArentPremium() throws Exception {
        MicAcitivity activity = open();
        assertBannersFellBackToMax(activity);
        // The click is made right after open, and start/stop still toggles at once, showing no ad
        // sits between the user and capture.
        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        activity.findViewById(R.id.rl_start_stop).performClick();
        assertEquals("Start", text(activity, R.id.txt_start_stop));
    }

    @Test
    public void premiumUsersGetNoAds() throws Exception {
        setPremium();
        MicAcitivity activity = open();
        // For a premium user no banner is added, and the interstitial field is never filled; it is
        // read by reflection because it is private.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertNull(ReflectionHelpers.getField(activity, "interstitialAd_FB"));
        activity.findViewById(R.id.rl_start_stop).performClick();
        waitForSound();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
