/*
 * Runs a screen that captures microphone audio on an AudioLive worker and shows elapsed time,
 * Bluetooth state, the connected A2DP device name and a music-stream volume slider. A start/stop
 * tap goes through onrecord, which switches between startRecord and stopRecord, starts or cancels
 * the one-second clock and registers or unregisters the becoming-noisy receiver. The noise and
 * quality switches change MicMode and quality and restart a running capture. For non-premium
 * users, interstitials from three ad SDKs are tried in turn, and the shared advalue flag tells
 * each dismissal callback whether to toggle recording (11) or finish (22).
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Prefs;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MicAcitivity extends AppCompatActivity {
    /**
     * Daemon timer created by startTimer and cancelled and set to null by the stop branch of
     * onrecord, so it is non-null only while a recording clock runs.
     */
    Timer timer;
    TextView timeCountTV;
    /**
     * Elapsed-time counters. They change only inside the Runnable posted to timeCountTV, so they
     * are touched on the UI thread, and onrecord zeroes them on both start and stop.
     */
    int seconds;
    int minute ;
    int hour;
    /**
     * Current capture worker, replaced by every startRecord and joined by stopRecord. It is null
     * until the first start, which is why onResume tests isrecording before calling isAlive on it.
     */
    AudioLive audioLive;
    private RelativeLayout rl_start_stop ;

    private TextView txt_start_stop;
    InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd_FB;
    LottieAnimationView lotti_mic ;
    private MaxInterstitialAd max_interstitialAd;
    /**
     * Pending action for the interstitial dismissal callbacks: 11 means call onrecord, 22 means
     * finish, and 0 means nothing. It is set only when an ad is shown and is never cleared
     * afterwards.
     */
    private int  advalue = 0;
    private Prefs prefs ;

    /**
     * Registered by onrecord only when a recording starts with isNoise true. It sets STREAM_MUSIC
     * to index 15 with flags 0, so no volume panel or sound accompanies the change.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        private BecomingNoisyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reset the music stream volume when audio output becomes noisy
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                Log.i("register", "Mute");
                // Uses the activity's audioManager field, so it depends on onCreate having
                // assigned it before any recording could register this receiver.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        15,
                        0);
            }
        }
    }

    //noise
    boolean ech =false;
    IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * One instance is reused for every register and unregister, so onrecord can unregister exactly
     * the object it registered.
     */
    private final BecomingNoisyReceiver myNoisyAudioStreamReceiver
            = new BecomingNoisyReceiver();



    private SwitchCompat swi_remove_noise,swi_high_quality;
    private TextView txt_status, bt_text;
    AudioManager audioManager;
    /**
     * Audio source handed to AudioLive when it is constructed. onCreate switches it to
     * VOICE_COMMUNICATION before any capture can start.
     */
    int MicMode = MediaRecorder.AudioSource.MIC;
    /**
     * Read only at start time to decide whether the noisy receiver is registered. ech holds the
     * same state and guards the switch-off branch.
     */
    private boolean isNoise = true;
    boolean isrecording = false;
    boolean qua = false;
    /**
     * Encoding passed to AudioLive. The start branch of onrecord overwrites it, so the switch
     * value matters only for a restart during recording.
     */
    private int quality = AudioFormat.ENCODING_AAC_LC;
    private ImageView bt_on_image, bt_off;
    private SeekBar seekbar;

    public BluetoothAdapter bluetoothAdapter = null;
    private static final String[] BLE_PERMISSIONS = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Runtime permissions that requestBlePermissions asks for from Android 12 (API 31) on.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mic_acitivity);
        prefs = new Prefs(MicAcitivity.this);
        // Premium value 1 skips all ad loading and leaves the three interstitial fields null. The
        // tap and back handlers check premium first, so they use those fields only when the ads
        // were loaded.
        if(prefs.getPremium()!=1){
            // Banner fallback chain: the com.facebook.ads banner goes first. Its onError loads the
            // Google Mobile Ads banner at R.id.adView. If that fails, the view is hidden and the
            // AppLovin MAX banner is loaded.
            AdView adView2 = new AdView(this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer2 = findViewById(R.id.banner_container);
        AdListener listener2 = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                mAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        mAdView.setVisibility(View.GONE);
                        loadmaxBanner();
                    }
                });            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Request an ad
        adContainer2.addView(adView2);
        // The banner is added to the container before loading starts. The three interstitials are
        // then preloaded so that one may already be ready at the first start tap.
        adView2.loadAd(adView2.buildLoadAdConfig().withAdListener(listener2).build());
        loadFBInterstital();
        loadAdmob_Interstital();
        loadMaxInterstitial();
        }
        // Below Android 12 this requests nothing. From Android 12 on it asks for the scan and
        // connect permissions, which the Bluetooth toggles and the device listing check.
        requestBlePermissions(MicAcitivity.this, 300);
        bt_on_image = findViewById(R.id.bt_on_image);
        bt_off = findViewById(R.id.bt_off);
        txt_status = findViewById(R.id.txt_status);
        seekbar = findViewById(R.id.seekbar);
        bt_text = findViewById(R.id.bt_text);
        swi_remove_noise = findViewById(R.id.swi_remove_noise);
        swi_high_quality = findViewById(R.id.swi_high_quality);
        lotti_mic = findViewById(R.id.lotti_speaker);
        timeCountTV = findViewById(R.id.timeCountTV);
        rl_start_stop = findViewById(R.id.rl_start_stop);
        txt_start_stop = findViewById(R.id.txt_start_stop);

        //volume
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // autochgvol defaults to true when it was never stored, so a fresh install sets
        // STREAM_MUSIC to two steps below its maximum, for example 13 when the maximum is 15.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("mySettings", Context.MODE_PRIVATE);
        boolean autovolume = sp.getBoolean("autochgvol", true);
        int maxvol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The slider range 0..maxvol equals the stream's index range, so each slider step is one
        // volume level.
        seekbar.setMax(maxvol);
        if (autovolume) {
            try {
                // A refused volume change throws SecurityException. It is swallowed so the screen
                // still opens.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxvol - 2), 0);
            } catch (SecurityException e) {
            }

        }
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (audioManager != null) {
                    try {
                        // Applies the slider position directly as the music-stream index and shows
                        // the system volume panel with a click sound. A refusal is ignored.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    } catch (SecurityException e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Start/stop waterfall: the AdMob interstitial first, then Facebook, then MAX. Whichever
        // ad shows sets advalue 11 so that its dismissal calls onrecord, and each network that is
        // missed starts a reload for a later tap. Example: AdMob is null and FB is not loaded, but
        // MAX is ready. AdMob and FB reloads start, the MAX ad shows, and its onAdHidden toggles
        // recording. When none is ready, recording toggles at once.
        rl_start_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(prefs.getPremium()==1){
                        onrecord();
                    }
                    else{
                           if (interstitialAd !=null){
                            advalue = 11;
                            interstitialAd.show(MicAcitivity.this);
                        }
                        else{
                            loadAdmob_Interstital();
                            if (interstitialAd_FB.isAdLoaded()){
                                interstitialAd_FB.show();
                                advalue = 11;
                            }
                            else{
                                interstitialAd_FB.loadAd();
                                  if (max_interstitialAd.isReady()){
                                    advalue = 11;
                                    max_interstitialAd.showAd();
                                }
                                else{
                                    max_interstitialAd.loadAd();
                                    onrecord();
                                }

                            }

                        }
                    }

                }
            });
        // noise suppression is on by default
        MicMode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        ech = true;
        isNoise = true;
        // On selects VOICE_COMMUNICATION, the source tuned for voice calls. Off returns to MIC
        // only when ech shows the switch was on, so a repeated off event changes nothing.
        swi_remove_noise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    MicMode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    ech = true;
                    isNoise = true;

                } else {//off mode
                    if(ech) {
                        MicMode = MediaRecorder.AudioSource.MIC;
                        ech = false;
                        isNoise = false;
                    }
                }
                // AudioLive reads MicMode only when it is constructed, so a running capture is
                // stopped and rebuilt. stopRecord joins the old worker before startRecord creates
                // the new one.
                if (isrecording) {
                    stopRecord();
                    startRecord();
                }
            }
        });

        // Maps the switch to the encoding: PCM 16-bit when on, AAC LC when off. The value reaches
        // AudioLive only through the restart below.
        swi_high_quality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    quality = AudioFormat.ENCODING_PCM_16BIT;
                    qua = true;
                } else {
                    quality = AudioFormat.ENCODING_AAC_LC;
                    qua = false;
                }

                if (isrecording) {
                    stopRecord();
                    startRecord();
                }
            }
        });

        // The images start from the adapter's state at this moment, and later changes arrive
        // through bluetoothStateReceiver. With no adapter, both images keep their layout
        // visibility.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter !=null){


            if (bluetoothAdapter.isEnabled()) {
                bt_on_image.setVisibility(View.VISIBLE);
                bt_off.setVisibility(View.INVISIBLE);
                bt_text.setText("ON");
            } else {
                bt_on_image.setVisibility(View.INVISIBLE);
                bt_off.setVisibility(View.VISIBLE);
                bt_text.setText("OFF");
            }

        }


        // Turns Bluetooth off and, if recording, stops it through onrecord so the clock and noisy
        // receiver are cleaned up too. The images are not switched here; they change when
        // STATE_OFF reaches bluetoothStateReceiver.
        bt_on_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On SDK S and above, Bluetooth is toggled only once BLUETOOTH_CONNECT is
                        // granted.
                        if (checkBluetoothPermission()) {
                            bluetoothAdapter.disable();
                            if (isrecording) {

                                Toast.makeText(MicAcitivity.this, "Voice to Speaker Stopped", Toast.LENGTH_SHORT).show();

                                onrecord();
                            }
                          }
                } else {
                        bluetoothAdapter.disable();
                        if (isrecording) {
                            Toast.makeText(MicAcitivity.this, "Voice to Speaker Stopped", Toast.LENGTH_SHORT).show();

                            onrecord();
                        }
                      }
                }

        });
        // Turns Bluetooth on without touching recording. The displayed state again changes only
        // when the broadcast arrives.
        bt_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    if (checkBluetoothPermission()) {
                        bluetoothAdapter.enable();
                          }
                } else {
                    bluetoothAdapter.enable();
                }
            }
        });


        // Registered for the activity's whole life and unregistered in onDestroy. It keeps the
        // images in step with Bluetooth changes from any source, including the system settings.
        IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);

        // Asks for RECORD_AUDIO if it is missing. onCreate carries on without waiting for the
        // answer.
        checkRecordPermission();
        // This local shadows the audioManager field. The level 15 written here comes after the
        // autovolume step, so it sets the starting music volume.
        AudioManager audioManager;
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int microphone_volume = 15;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, microphone_volume, 0);
        // Fills txt_status here, and onResume calls it again, so the text is refreshed when the
        // user comes back from elsewhere.
        checkBluetoothConnected();
    }

    /**
     * Last banner fallback, reached only after the AdMob banner fails to load. The view becomes
     * visible on a successful load, and a failed load changes nothing.
     */
    private void loadmaxBanner() {
        MaxAdView adView = findViewById(R.id.bannerads);
// Set the listener to follow the load lifecycle events for the ad view
        adView.setListener(new MaxAdViewAdListener()
        {
            @Override
            public void onAdExpanded(final MaxAd ad) {}

            @Override
            public void onAdCollapsed(final MaxAd ad) { }

            @Override
            public void onAdLoaded(final MaxAd ad)
            {
                adView.setVisibility(View.VISIBLE);
// Banner ad is ready to be shown
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
            }

            @Override
            public void onAdClicked(final MaxAd ad) { }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) { }

            @Override
            public void onAdDisplayed(final MaxAd ad) {}

            @Override
            public void onAdHidden(final MaxAd ad) { }
        });

// Load the ad
        adView.loadAd();
    }

    /**
     * Creates the MAX interstitial and starts its first load. onAdHidden runs the pending advalue
     * action, and a display failure is passed on to onAdHidden, so the action still happens when
     * the ad cannot show.
     */
    private void loadMaxInterstitial() {

        max_interstitialAd = new MaxInterstitialAd( getString(R.string.maxinterstitial), this );

// Set the listener to follow the load lifecycle events for the ad
        max_interstitialAd.setListener( new MaxAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd ad)
            {

// Interstitial ad is ready to be shown
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) { }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (advalue == 11 ){
                    onrecord();
                    // The next MAX ad is preloaded only after a start/stop ad. After a back-press
                    // ad the activity finishes.
                    max_interstitialAd.loadAd();
                }





                if (advalue == 22 ){
                    finish();
                }

            }

            @Override
            public void onAdClicked(final MaxAd ad) { }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {

            }
                @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                onAdHidden(ad);
            }
        });

// Load the first ad
        max_interstitialAd.loadAd();
    }

    /**
     * Schedules a daemon Timer that fires every 1000 ms after a first delay of 1000 ms. This is
     * fixed-delay scheduling, so a late tick pushes later ones back instead of catching up. The
     * timer thread only posts, so the counting runs on the UI thread.
     */
    private void startTimer(){

        timer = new Timer("hello", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                timeCountTV.post(new Runnable() {
                    @Override
                    public void run() {
                        seconds++;
                        // Carry example: at 00:59:59 one tick makes seconds 60, which resets to 0
                        // and raises minute to 60. That resets to 0 and raises hour to 1, giving
                        // 01:00:00.
                        if (seconds == 60) {
                            seconds = 0;
                            minute++;
                        }
                        if (minute == 60) {
                            minute = 0;
                            hour++;
                        }
                        // Each field gets a leading zero only below 10, so hour 0, minute 5 and
                        // seconds 42 give 00:05:42, and an hour above 99 prints with three digits.
                        String time = (hour > 9 ? hour + "" : "0" + hour) + ":"+ (minute > 9 ? minute + "" : "0" + minute)+":" + (seconds > 9 ? seconds + "" : "0" + seconds);
                        timeCountTV.setText(time);

                    }
                });

            }
        }, 1000, 1000);
    }

    /**
     * Loads an AdMob interstitial asynchronously. interstitialAd stays null until onAdLoaded, and
     * that null is what the tap and back handlers test. Clearing it on show means each loaded ad
     * is shown at most once.
     */
    private void loadAdmob_Interstital() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MicAcitivity.this.interstitialAd = interstitialAd;
                        MicAcitivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // On 11 this toggles recording and reloads the Facebook ad, not
                                // AdMob. A new AdMob load comes from a later tap that finds
                                // interstitialAd null.
                                if (advalue == 11 ){
                                    onrecord();
                                    interstitialAd_FB.loadAd();

                                }
                                if(advalue == 22){
                                    finish();

                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                // The ad is dropped and the pending action runs as on dismissal.
                                MicAcitivity.this.interstitialAd = null;
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                MicAcitivity.this.interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Builds a new Facebook interstitial and starts loading it with its listener in the load
     * config. Only dismissal is acted on: 11 toggles recording and reloads, 22 finishes the
     * activity.
     */
    private void loadFBInterstital(){
        interstitialAd_FB = new com.facebook.ads.InterstitialAd(this, getString(R.string.fbinterstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback


                if (advalue == 11 ){
                    onrecord();
                    interstitialAd_FB.loadAd();
                }





                if (advalue == 22 ){
                    finish();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd_FB.loadAd(
                interstitialAd_FB.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }


    @Override
    protected void onDestroy() {

        // Stops the AudioLive thread, the clock and the noisy receiver so they do not outlive the
        // activity.
        if (isrecording) {
            onrecord();
        }
        // Pairs with the registration in onCreate. It runs after recording has stopped, so no
        // Bluetooth broadcast reaches this activity's views once it is destroyed.
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();


    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

        checkBluetoothConnected();
        // Restarts capture with the current MicMode and quality when the flag says a recording was
        // active and its thread has ended.
        if (isrecording && !audioLive.isAlive()) {
            startRecord();
        }



    }

    /**
     * Single start/stop toggle used by the tap, the ad dismissals, Bluetooth off, back and
     * destroy, and isrecording picks the branch. Stop joins the worker, unregisters the noisy
     * receiver, cancels the clock and resets the display. Start registers the receiver when
     * isNoise is set, launches AudioLive and builds a new timer.
     */
    public void onrecord() {


        if (isrecording) {

            stopRecord();
            lotti_mic.cancelAnimation();
            try {
                // The receiver was registered only if isNoise was true at start, but the switch
                // may have changed isNoise since then, so it is unregistered either way.
                // Unregistering a receiver that is not registered throws
                // IllegalArgumentException, which the catch absorbs.
                unregisterReceiver(myNoisyAudioStreamReceiver);

            }catch (Exception e){
                e.printStackTrace();
            }

            txt_start_stop.setText("Start");
            // Premium users also get PCM 16-bit set on stop. The start branch sets it for everyone
            // in any case.
            if(prefs.getPremium()==1){
                quality = AudioFormat.ENCODING_PCM_16BIT;
            }
            seconds = 0;
            minute = 0;
            hour= 0;
            // A cancelled Timer cannot schedule again, so the next start builds a fresh one in
            // startTimer().
            timer.cancel();
            timer=null;
            timeCountTV.setText("00:00:00");
            lotti_mic.cancelAnimation();
        } else {


            // Every start records 16-bit PCM, whatever swi_high_quality shows. The switch
            // value is used only when a listener restarts a running recording.
            quality = AudioFormat.ENCODING_PCM_16BIT;
            txt_start_stop.setText("Stop");
            lotti_mic.playAnimation();

            if (isNoise) {
                registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
            }


            // Capture starts before the clock, and the counters are zeroed before startTimer, so
            // the first tick shows 00:00:01.
            startRecord();
            timeCountTV.setText("00:00:00");
            seconds = 0;
            minute = 0;
            hour= 0;
            startTimer();

        }
    }

    /**
     * Signals the worker through the static AudioLive.isrecord flag, then blocks the caller in
     * join until the worker ends. On the UI thread this means waiting for the capture loop to see
     * the flag. An interrupt is only logged, and the method returns without waiting further.
     */
    private void stopRecord() {
        isrecording = false;
        AudioLive.isrecord = false;
        try {
            audioLive.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh AudioLive is constructed on each start and takes MicMode, quality and this activity
     * as they are at this moment.
     */
    private void startRecord() {
        isrecording = true;
        audioLive = new AudioLive(MicMode, quality, MicAcitivity.this);
        audioLive.start();
    }

    /**
     * Sets txt_status in stages: no adapter, adapter off, or "Bluetooth is on", which the A2DP
     * proxy callback may replace with a device name. It returns true once the proxy is requested,
     * not when a device is connected.
     */
    public boolean checkBluetoothConnected() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
        {
            txt_status.setText("Bluetooth N/A");
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            txt_status.setText("Bluetooth is off");
            return false;
        }

        txt_status.setText("Bluetooth is on");
        // getProfileProxy answers asynchronously through my_serviceListener, which closes the
        // proxy after reading it.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, my_serviceListener, BluetoothProfile.A2DP);


        return true;
    }

    /**
     * Only the final STATE_OFF and STATE_ON change the images. The transitional states and the
     * ERROR default leave them alone, so the display keeps the last stable state while the adapter
     * is switching.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:

                        bt_on_image.setVisibility(View.INVISIBLE);
                        bt_off.setVisibility(View.VISIBLE);
                        bt_text.setText("OFF");


                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bt_on_image.setVisibility(View.VISIBLE);
                        bt_off.setVisibility(View.INVISIBLE);
                        bt_text.setText("ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };
    /**
     * When several devices are connected, each one overwrites txt_status, so the last in the
     * returned list is shown. With none connected, or without BLUETOOTH_CONNECT on Android 12 and
     * later, the text stays "Bluetooth is on".
     */
    private BluetoothProfile.ServiceListener my_serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            txt_status.setText("Bluetooth NOT connect");
        }

        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            List<BluetoothDevice> mDevices = new ArrayList<>();
            // From Android 12 the devices and their names are read only with BLUETOOTH_CONNECT.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MicAcitivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                mDevices = bluetoothProfile.getConnectedDevices();
            for (BluetoothDevice device : mDevices) {
                txt_status.setText("connected: " + device.getName());
            }
            // The proxy is closed after one read, so the device name is a snapshot taken when
            // checkBluetoothConnected ran.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(i, bluetoothProfile);
        }
    };

    /**
     * Both request branches send the same RECORD_AUDIO request with code 1. The rationale case
     * differs only by a log line.
     */
    private void checkRecordPermission(){

        //check recording permission
        if (ContextCompat.checkSelfPermission(MicAcitivity.this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED){
            return;
        }else if(ActivityCompat.shouldShowRequestPermissionRationale(MicAcitivity.this,
                Manifest.permission.RECORD_AUDIO)){

            Log.i("permission","with explain");
            ActivityCompat.requestPermissions(MicAcitivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }else{
            ActivityCompat.requestPermissions(MicAcitivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    /**
     * Static, so it works for any Activity passed in. The requestCode is handed to the system
     * unchanged.
     */
    public static void requestBlePermissions(Activity activity, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity, ANDROID_12_BLE_PERMISSIONS, requestCode);
        }
    }


    @Override
    public void onBackPressed() {
        // Recording, its clock and the noisy receiver stop before any ad shows. advalue 22 makes
        // the dismissal callback finish the activity, and with no ad ready it finishes at once.
        if(isrecording){



            onrecord();


        }

        if (prefs.getPremium() == 1) {
            finish();
        }
        else{
            // Same network order as the start tap, but with no reloads. advalue is set right after
            // show, and the dismissal callbacks read it only when the ad closes.
            if(interstitialAd!=null){
                interstitialAd.show(MicAcitivity.this);
                advalue = 22;

            }else if (interstitialAd_FB.isAdLoaded()){
                interstitialAd_FB.show();
                advalue = 22;

            }else if(max_interstitialAd.isReady()){
                max_interstitialAd.showAd();
                advalue = 22;
            }
            else finish();
        }

    }

    /**
     * Returns whether BLUETOOTH_CONNECT was granted at the moment of the call. When it was not, it
     * launches a request and still returns false, so the caller's toggle happens only on a later
     * tap after the grant.
     */
    private boolean checkBluetoothPermission() {
        /*Code For Bluetooth Permission In Android 12*/
        int result = ActivityCompat.checkSelfPermission(MicAcitivity.this, Manifest.permission.BLUETOOTH_CONNECT);
        if(result != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(MicAcitivity.this, BLUETOOTH_PERMISSIONS, 1);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Permission set requested by checkBluetoothPermission when BLUETOOTH_CONNECT is missing.
     */
    private static String[] BLUETOOTH_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED,

    };
}
