/*
 * Lists audio file paths in a RecyclerView, taken either from a MediaStore query by the MIME type
 * of the current extension or from a recursive walk of the app's external files folder. The shared
 * field Ext picks the extension for both paths, and the lists arrayList and fileInfo back
 * whichever Adapter_Audio was built last. For non-premium users it loads a banner that falls back
 * from Facebook to AdMob to AppLovin MAX. It also preloads interstitials: the opus and recorded
 * buttons may show an AdMob interstitial first, and the dismissal callbacks run the deferred
 * action by reading adsValue. Back presses may show an interstitial and finish through the same
 * adsValue path.
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Adapter.Adapter_Audio;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Prefs;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.R;

import java.io.File;
import java.util.ArrayList;

public class Music_Files_Activity extends AppCompatActivity {
    private Adapter_Audio adapter;
    /**
     * arrayList is filled by the folder walk in get_Files and fileInfo by the MediaStore query in
     * getfiles; both are cleared before either listing runs.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> fileInfo = new ArrayList<>();
    RelativeLayout btn_mp3, btn_opus, btn_wav, btn_recoded;
    LottieAnimationView loading_anim, lot_nofile;
    /**
     * Top folder of the recorded-file walk; get_Files compares against this exact object to know
     * when the outermost call is finishing.
     */
    File recordingsDir;
    private Prefs prefs;
    /**
     * Extension read by both listing paths; the "mp3" default is what the first listing at the end
     * of onCreate uses, and each button sets it before listing.
     */
    private String Ext = "mp3";
    private RecyclerView recyclerView;
    /**
     * Pending action for when an interstitial closes: 1 lists recorded mp3 files, 2 lists opus
     * files, 201 finishes the activity.
     */
    int adsValue = 0;
    private com.facebook.ads.InterstitialAd interstitialAd_FB;
    private InterstitialAd intersAdmobe;
    private MaxInterstitialAd max_interstitialAd;
    /**
     * Clicks on the opus and recorded buttons share this counter; with MAXLIMIT 3, counts 1 and 2
     * list directly while 0 and 3 or more try to show an ad.
     */
    private int count = 0;
    private final int MAXLIMIT = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_music_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = new Prefs(Music_Files_Activity.this);
        // Premium value 1 skips every ad load, which is also why onBackPressed finishes at once
        // for premium users without touching interstitialAd_FB.
        if (prefs.getPremium() != 1) {
            AdView adView = new AdView(Music_Files_Activity.this, getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            // Only the Facebook banner's error callback does anything: it starts the AdMob banner
            // from the layout, which in turn falls back to the MAX banner.
            AdListener listener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    // The listener is attached right after loadAd is called and reveals the AdMob
                    // view only once an ad arrives.
                    mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdView.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            mAdView.setVisibility(View.GONE);
                            loadmaxBanner();
                        }
                    });

                }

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

            adContainer.addView(adView);
            AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig()
                    .withAdListener(listener)
                    .build();
            adView.loadAd(loadAdConfig);
            // All three interstitials are requested up front for non-premium users, so
            // interstitialAd_FB is non-null whenever onBackPressed reaches its non-premium branch.
            loadAdmobInterstital();
            loadFBInterstital();
            loadMaxInterstitial();
        }
        loading_anim = findViewById(R.id.loading_anim);
        lot_nofile = findViewById(R.id.lot_nofile);
        recyclerView = findViewById(R.id.myrc);
        btn_mp3 = findViewById(R.id.btn_mp3);
        btn_wav = findViewById(R.id.btn_wav);
        btn_opus = findViewById(R.id.btn_opus);
        btn_recoded = findViewById(R.id.btn_recoded);

        btn_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ext = "mp3";
                getfiles("external");
            }
        });
        btn_wav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ext = "wav";
                getfiles("external");

            }
        });
        btn_opus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefs.getPremium()==1){
                    Ext = "opus";
                    getfiles("external");
                }
                else {
                    // Trace: the first click (count 0) goes to the ad branch and count becomes 1;
                    // the next two clicks list directly; at count 3 and beyond each click tries an
                    // ad again until a dismissal resets count to 1.
                    if (count < MAXLIMIT && count != 0) {
                        Ext = "opus";
                        getfiles("external");
                    } else {
                        // When an ad is ready, the listing is deferred: adsValue records it and
                        // onAdDismissedFullScreenContent performs it after the ad closes.
                        if (intersAdmobe != null) {
                            intersAdmobe.show(Music_Files_Activity.this);
                            adsValue = 2;
                        } else {
                            // No AdMob ad is ready, so a new one is requested and the opus files
                            // are listed right away; count keeps growing, so the next click tries
                            // an ad again.
                            loadAdmobInterstital();
                            Ext = "opus";
                            getfiles("external");
                        }
                    }
                    // Incremented on every non-premium click, including the one that shows an ad.
                    count++;
                }
            }
        });
        btn_recoded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefs.getPremium()==1){
                    Ext = "mp3";
                    get_recordedFiles();
                }else {
                    // Same gating as the opus button using the same count, so clicks on either
                    // button advance the other's schedule.
                    if (count < MAXLIMIT && count != 0) {
                        Ext = "mp3";
                        get_recordedFiles();
                    } else {
                        if (intersAdmobe != null) {
                            intersAdmobe.show(Music_Files_Activity.this);
                            adsValue = 1;
                        } else {
                            loadAdmobInterstital();
                            Ext = "mp3";
                            get_recordedFiles();
                        }
                    }
                    count++;
                }
            }
        });
        // First listing on open, using the default extension.
        getfiles("external");
    }

    /**
     * Loads an AdMob interstitial into intersAdmobe; its full-screen callbacks are where the
     * deferred button action or finish is carried out.
     */
    private void loadAdmobInterstital() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, this.getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        intersAdmobe = interstitialAd;
                        intersAdmobe.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                if (adsValue == 1) {
                                    Ext = "mp3";
                                    get_recordedFiles();
                                }
                                if (adsValue == 2) {
                                    Ext = "opus";
                                    getfiles("external");
                                }
                                if (adsValue == 201) {
                                    finish();
                                }
                                // Requests the next ad and sets count to 1, so the following two
                                // gated clicks list directly before another ad is tried.
                                loadAdmobInterstital();
                                count=1;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show: the ad is dropped
                                // and the pending action runs as on dismissal.
                                intersAdmobe = null;
                                onAdDismissedFullScreenContent();
                            }

                            // Clearing the reference once the ad is shown means each loaded ad is
                            // shown at most once; clicks meanwhile take the no-ad path until the
                            // dismissal reload finishes.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                intersAdmobe = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves intersAdmobe null, so gated clicks list directly
                        // and request another ad.
                        intersAdmobe = null;
                    }
                });
    }

    /**
     * Builds and loads a MAX interstitial whose hide callback dispatches on adsValue like the
     * other interstitials and then requests a new Facebook interstitial rather than another MAX
     * ad.
     */
    private void loadMaxInterstitial() {
        max_interstitialAd = new MaxInterstitialAd(getString(R.string.maxinterstitial), this);

        max_interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad
                if (adsValue == 1) {
                    Ext = "mp3";
                    get_recordedFiles();
                    interstitialAd_FB.loadAd();
                }
                if (adsValue == 2) {
                    Ext = "opus";
                    getfiles("external");
                    interstitialAd_FB.loadAd();
                }
                if (adsValue == 201) {
                    finish();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        max_interstitialAd.loadAd();

    }

    /**
     * The Facebook interstitial is shown from onBackPressed when no AdMob ad is ready; its
     * dismissal handler dispatches on adsValue and then loads the next one.
     */
    private void loadFBInterstital() {
        interstitialAd_FB = new com.facebook.ads.InterstitialAd(this, this.getString(R.string.fbinterstitial));
        InterstitialAdListener interstitialListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (adsValue == 1) {
                    Ext = "mp3";
                    get_recordedFiles();
                }
                if (adsValue == 2) {
                    Ext = "opus";
                    getfiles("external");
                }
                if (adsValue == 201) {
                    finish();
                }
                interstitialAd_FB.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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
                        .withAdListener(interstitialListener)
                        .build());
    }

    /**
     * Lists recorded files with the current extension by walking the app's external files folder;
     * the result is shown by the top-level get_Files call.
     */
    private void get_recordedFiles() {
        lot_nofile.setVisibility(View.GONE);
        arrayList.clear();
        fileInfo.clear();
        // One of the two lists backs the shown adapter, which must learn that it is now empty.
        if (adapter != null) adapter.notifyDataSetChanged();
        // Stored in the field so get_Files can recognise the top-level call by identity; nested
        // calls receive different File objects from listFiles.
        recordingsDir = new File(getExternalFilesDir("/").getAbsolutePath());
        get_Files(recordingsDir);
    }

    private void get_Files(File dir) {

        // listFiles returns null for a folder it cannot read, in which case the folder is skipped;
        // for the top folder nothing on screen changes.
        File[] allFiles = dir.listFiles();
        if (allFiles != null) {
            for (int i = 0; i < allFiles.length; i++) {
                if (allFiles[i].isDirectory()) {
                    get_Files(allFiles[i]);
                } else {
                    String name = allFiles[i].getName();
                    // The test is a plain suffix match, so "song.mp3" is added, while ".song.mp3"
                    // is then dropped as a hidden file by the leading-dot check.
                    if (name.endsWith(Ext)) {
                        if (!allFiles[i].getName().startsWith(".")) {
                            arrayList.add(allFiles[i].getPath());
                        }
                    }
                }
            }
            // Only the top folder's call goes on to show the result, once the whole tree is scanned.
            if (dir != recordingsDir) return;
            loading_anim.setVisibility(View.GONE);
            // A new adapter is built over arrayList on each scan; an empty result shows the
            // no-file animation and a toast instead.
            if (arrayList.size() != 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                adapter = new Adapter_Audio(arrayList, this);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(this, "No recorded Files was found", Toast.LENGTH_SHORT).show();

                lot_nofile.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Queries MediaStore files for the current extension's MIME type on the volume named by the
     * argument and collects the file paths into fileInfo.
     */
    public void getfiles(String external) {
        arrayList.clear();
        fileInfo.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        loading_anim.setVisibility(View.VISIBLE);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();


        // MimeTypeMap converts the extension to a MIME type such as "audio/mpeg" for "mp3", which
        // the query then matches exactly.
        String mimeType = myMime.getMimeTypeFromExtension(Ext);

        Uri mediaUri = MediaStore.Files.getContentUri(external);
        String[] mediaColumns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE};
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String[] selectionArgs = {mimeType};
        Cursor cursor = getContentResolver().query(mediaUri, mediaColumns, selection, selectionArgs, null);

        // Only the DATA column, the file path, is read from each row; the TITLE column is
        // requested but not used here.
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            String runFilePath = cursor.getString(index);
            fileInfo.add(runFilePath);
        }
        cursor.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        setAdapter(fileInfo);

    }

    /**
     * The parameter is the same list object as the fileInfo field, so the adapter is backed by the
     * field that getfiles clears on its next run.
     */
    private void setAdapter(ArrayList<String> fileInfo) {

        // With results, the layout manager and adapter are rebuilt and both status animations
        // hidden; with none, the no-file animation and a toast are shown.
        if (fileInfo.size() != 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new Adapter_Audio(fileInfo, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            lot_nofile.setVisibility(View.GONE);
            loading_anim.setVisibility(View.GONE);
        } else {
            lot_nofile.setVisibility(View.VISIBLE);
            loading_anim.setVisibility(View.GONE);
            Toast.makeText(this, "No file found...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Non-premium users may see an interstitial first; setting adsValue to 201 makes whichever
     * dismissal callback fires call finish.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getPremium()==1){
            finish();
        }else {
            // AdMob is preferred; the Facebook ad is used only if loaded, and with neither ready
            // the activity finishes at once.
            if (intersAdmobe != null) {
                adsValue = 201;
                intersAdmobe.show(Music_Files_Activity.this);

            } else if (interstitialAd_FB.isAdLoaded()) {
                interstitialAd_FB.show();
                adsValue = 201;

            } else {
                finish();
            }
        }

    }

    /**
     * Last banner fallback, reached only when the AdMob banner fails; the MAX view is made visible
     * once its ad loads.
     */
    private void loadmaxBanner() {
        MaxAdView adView = findViewById(R.id.bannerads);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });
        adView.loadAd();
    }


}
