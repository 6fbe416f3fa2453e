/*
 * Shows a list of audio file paths as rows with name, extension, modification date and size, and
 * gives each row a menu to delete, rename or share the file. Tapping a row, its title or its
 * extension opens a dialog that plays the file in a VideoView with a seek bar and a looping
 * animation. For non-premium users that tap may first show one of three interstitial ads, and the
 * ad's close callback then opens the player for the stored position posi. One native ad is loaded
 * into the first bound row and made visible when a row marked true in hashMap is bound. The player
 * dialog's views and play state live in adapter fields, so each new dialog replaces what the
 * previous one set.
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.AudioPath.PathPref;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Prefs;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.R;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main.Music_Files_Activity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Row positions index file_list directly and serve as hashMap keys; delete and rename do not edit
 * file_list but call getfiles("external") on the host when it is a Music_Files_Activity.
 */
public class Adapter_Audio extends RecyclerView.Adapter<Adapter_Audio.MyViewHolder> {
    /**
     * One path per row; each entry is read as a File for name, size and date, and parsed as a URI
     * for playback.
     */
    ArrayList<String> file_list;
    /**
     * Holds the path of the row bound last; the click handlers read file_list again instead of
     * this field.
     */
    String File_Path;

    /**
     * The Activity is needed to show interstitials, dialogs and popup menus and to start the share
     * chooser.
     */
    Activity context;
    /**
     * getPremium() == 1 means no ads: nothing is loaded, and every tap opens the player directly.
     */
    Prefs prefs;
    //Interstitial ads
    InterstitialAd interstitialAd;
    /**
     * Stays null for premium users, since the constructor loads it only when not premium; the
     * click paths read it only in the non-premium branch.
     */
    private com.facebook.ads.InterstitialAd interstitialAd_FB;
    private MaxInterstitialAd max_interstitialAd;



    /**
     * The native ad view found inside the row passed to loadNativeAd; it is the same view for
     * every later binding.
     */
    private TemplateView template;
    /**
     * Set true once the native ad has arrived; until then no row makes template visible.
     */
    private boolean loaded = false;
    /**
     * Position tapped just before an interstitial is shown; every ad close callback opens the
     * player for this position.
     */
    private int posi = 0;
    /**
     * Starts at 0 and is set to 1 when any interstitial closes; taps take the ad path only when it
     * is 0 or at least 5.
     */
    private int count = 0;

    /**
     * Playback position and length in milliseconds as reported by the VideoView.
     */
    double current_pos;
    double total_duration;

    /**
     * These views belong to the most recent player dialog and are reassigned on every showDialog
     * call.
     */
    SeekBar mp3seekBar;
    ImageView play_pauseButton;
    FrameLayout videoViewWrapper;
    LottieAnimationView anim;
    ImageView btnClose;
    VideoView videoView;
    TextView titleName;
    TextView current;
    TextView total;
    /**
     * True while the current dialog's file is playing; it decides whether the play button pauses
     * or resumes.
     */
    boolean clicked  = true;


    private int nativeAdRequests = 0;

    /**
     * The interstitials are requested up front so that one may be ready by the first tap.
     */
    public Adapter_Audio(ArrayList<String> list, Activity context) {
        this.file_list = list;
        this.context = context;
        PathPref.init(context);
        prefs=new Prefs(context);
        if (prefs.getPremium() != 1) {
            loadFBInterstital();
            loadAdmob_Interstital();
            loadMaxInterstitial();
        }

        // Marks keys 0 through file_list.size() inclusive as false, so 3 paths give keys 0 to 3;
        // later binds turn selected keys true.
        for (int i = 0; i <= file_list.size(); i++) {
            hashMap.put(i, false);

        }



    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A fresh Prefs is made per holder, so premium checks in later clicks read through the
        // current instance.
        prefs=new Prefs(context);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Setting data to the components
        File_Path = file_list.get(position);
        holder.path.setText(File_Path);
        // Text after the last '/', or the whole path when there is none, because lastIndexOf
        // returns -1 and -1 + 1 is 0.
        String name = File_Path.substring(File_Path.lastIndexOf("/") + 1);
        holder.textView_title.setText(name);
        // Text after the last '.', so "/sdcard/rec.mp3" shows "MP3"; a path with no dot shows the
        // whole path.
        String extension = File_Path.substring(File_Path.lastIndexOf(".") + 1);
        holder.text_ext.setText(extension.toUpperCase());

        File file = new File(file_list.get(position));
        Date lastModDate = new Date(file.lastModified());
        // The format uses the default locale; File.lastModified returns 0 for a missing file,
        // which gives the epoch date.
        String mDate = new SimpleDateFormat("dd-MMM-yyyy").format(lastModDate);
        holder.text_date.setText(mDate);

        // Whole kilobytes, truncated: 2,621,440 bytes give 2560 KB, which is over 1024 and shows
        // "2.5 MB"; exactly 1024 KB stays "1024 KB", and under 1024 bytes shows "0 KB".
        int size = (int) (file.length() / 1024);
        if (size > 1024) {
            double s = size / 1024.0;

            DecimalFormat format = new DecimalFormat("#0.##");
            holder.txt_size.setText(format.format(s) + " MB");

        } else {
            DecimalFormat format = new DecimalFormat("#0.##");
            holder.txt_size.setText(format.format(size) + " KB");
        }

        holder.Option_Menu_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The path is read when the button is clicked, using the position captured when
                // the row was bound.
                String path = file_list.get(position);
                Open_menu(holder, position, path);
            }
        });


        // Order of choice: premium opens the player at once; otherwise, on an ad turn, the first
        // ready ad of interstitialAd, interstitialAd_FB and max_interstitialAd is shown and its
        // close callback opens the player; if none is ready, new loads are requested and the
        // player opens directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (prefs.getPremium() == 1) {
                    showDialog( position);
                } else {
                    if (count == 0 || count >= 5) {
                        if (interstitialAd != null) {
                            // posi is stored before show because the player opens later, from the
                            // ad's dismiss callback.
                            posi = position;

                            interstitialAd.show(context);

                        } else {
                            // A null interstitialAd means the last one was shown or failed to
                            // load, so a new one is requested for a later tap.
                            loadAdmob_Interstital();
                            if (interstitialAd_FB.isAdLoaded()) {

                                interstitialAd_FB.show();
                                posi = position;



                            } else {
                                interstitialAd_FB.loadAd();
                                if (max_interstitialAd.isReady()) {
                                    posi = position;
                                    max_interstitialAd.showAd();
                                } else {
                                    max_interstitialAd.loadAd();
                                    // No ad was ready, so the player opens without one and count
                                    // is left unchanged.
                                    showDialog( position);

                                }
                            }
                        }
                    } else {
                        showDialog( position);
                    }
                }

            }
        });
        // Same ad-then-player flow as a tap on the whole row.
        holder.textView_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (prefs.getPremium() == 1) {
                    showDialog( position);
                } else {
                    if (count == 0 || count >= 5) {
                        if (interstitialAd != null) {
                            posi = position;

                            interstitialAd.show(context);

                        } else {
                            loadAdmob_Interstital();
                            if (interstitialAd_FB.isAdLoaded()) {

                                interstitialAd_FB.show();
                                posi = position;


                            } else {
                                interstitialAd_FB.loadAd();
                                if (max_interstitialAd.isReady()) {
                                    posi = position;
                                    max_interstitialAd.showAd();
                                } else {
                                    max_interstitialAd.loadAd();
                                    showDialog( position);

                                }
                            }
                        }
                    } else {
                        showDialog(position);
                    }
                }
            }
        });

        // Same ad-then-player flow as a tap on the whole row.
        holder.text_ext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (prefs.getPremium() == 1) {
                    showDialog( position);
                } else {
                    if (count == 0 || count >= 5) {
                        if (interstitialAd != null) {
                            posi = position;

                            interstitialAd.show(context);

                        } else {
                            loadAdmob_Interstital();
                            if (interstitialAd_FB.isAdLoaded()) {

                                interstitialAd_FB.show();
                                posi = position;


                            } else {
                                interstitialAd_FB.loadAd();
                                if (max_interstitialAd.isReady()) {
                                    posi = position;
                                    max_interstitialAd.showAd();
                                } else {
                                    max_interstitialAd.loadAd();
                                    showDialog( position);

                                }
                            }
                        }
                    } else {
                        showDialog(position);
                    }
                }
            }
        });
        // The native ad is requested once, for the first row bound while not premium, and template
        // points into that row's view; nativeAdRequests then stays 1 for the adapter's lifetime.
        if (nativeAdRequests == 0 && prefs.getPremium()!=1) {

            loadNativeAd(holder.itemView);
            nativeAdRequests = 1;
        }
        // Positions 3, 15, 30, 50 and 70 are marked when bound; each loop sets key pos only when
        // pos is below the list size, so a list of 10 rows marks only 3.
        if (position == 3) {
            pos = position;
            for (int i = 0; i < file_list.size(); i++) {
                if (i == pos) {
                    hashMap.put(i, true);
                }
            }
        }
        if (position == 15) {
            pos = position;
            for (int i = 0; i < file_list.size(); i++) {
                if (i == pos) {
                    hashMap.put(i, true);
                }
            }
        }
        if (position == 30) {
            pos = position;
            for (int i = 0; i < file_list.size(); i++) {
                if (i == pos) {
                    hashMap.put(i, true);
                }
            }
        }
        if (position == 50) {
            pos = position;
            for (int i = 0; i < file_list.size(); i++) {
                if (i == pos) {
                    hashMap.put(i, true);
                }
            }
        }
        if (position == 70) {
            pos = position;
            for (int i = 0; i < file_list.size(); i++) {
                if (i == pos) {
                    hashMap.put(i, true);
                }
            }
        }
        // Keys past the map, or never marked, return null or false and show nothing. When a marked
        // row is bound after the ad has loaded, template, the view inside the first bound row, is
        // the one made visible.
        if (prefs.getPremium()!=1) {
            if (hashMap.get(position) == Boolean.TRUE) {
                // show ad
                if (loaded)
                    template.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The position and path are fixed when the row is bound and are used by whichever action is
     * picked.
     */
    private void Open_menu(MyViewHolder holder, final int position, final String path) {
        PopupMenu popupMenu = new PopupMenu(context, holder.Option_Menu_Btn);
        popupMenu.inflate(R.menu.option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        Open_Dialog_For_Dlt(position);
                        break;

                    case R.id.rename:
                        Open_Dialog_For_Update(position);
                        break;

                    case R.id.share:
                        Share(path);
                        break;
                }
                // Returning false reports that the click was not consumed here; each action has
                // already run by this point.
                return false;
            }
        });
        popupMenu.show();
    }

    private void Share(String path) {
        // Other apps read the file through this app's FileProvider, by the permission granted below.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        //intent for Application using audio
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //pass subject
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share File");
        //Pass uri
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "share:"));
    }

    /**
     * Asks first, then deletes the file only if it still exists; a missing file gives no toast and
     * no refresh.
     */
    private void Open_Dialog_For_Dlt(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Delete");

        alert.setMessage(context.getString(R.string.areYouSureDelete));
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The position is the one captured when the menu was opened, so it names that
                // row's path in file_list.
                final File file = new File(file_list.get(position));

                if (file.exists()) {
                    file.delete();
                    Toast.makeText(context, context.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    if (context instanceof Music_Files_Activity) {
                        ((Music_Files_Activity) context).getfiles("external");
                    }
                }
            }
        });
        alert.setNegativeButton("No", null);
        alert.show();


    }

    /**
     * Offers the file name without its extension for editing and renames the file in its own
     * folder, keeping the old extension.
     */
    private void Open_Dialog_For_Update(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Update?");
        alert.setMessage("Update title!");
        // create a EditText for take input from user
        final EditText Title = new EditText(context);



        // capitalize the first letter of sentences
        Title.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        String path = file_list.get(position);
        String name_file = new File(path).getName();
        // The extension is stripped only when a dot is past the first character, so ".hidden"
        // stays whole while "song.final.mp3" becomes "song.final".
        if (name_file.indexOf(".") > 0) {
            name_file = name_file.substring(0, name_file.lastIndexOf('.'));
        }


        //get extension of file
        String EXTENSION = path.substring(path.lastIndexOf(".") + 1);

        // set edittext title in dialog
        Title.setText(name_file);


        alert.setView(Title);
        alert.setCancelable(true);
        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The entered text is trimmed; an entry of "new song" under "/music" gives
                // "/music/new song.mp3".
                String name_new = Title.getText().toString().trim();
                final File file = new File(file_list.get(position));
                //  create new file name
                String old_file = file_list.get(position);
                String oldFilePath = new File(old_file).getAbsoluteFile().getParent();
                String newFilePath = oldFilePath + "/" + name_new + "." + EXTENSION;
                // The toast is shown only when renameTo succeeds; the row changes only when the host
                // activity rescans.
                if (file.renameTo(new File(newFilePath)))
                    Toast.makeText(context, context.getString(R.string.nameUpdated), Toast.LENGTH_SHORT).show();
                // The host is asked to refresh whether or not the rename succeeded.
                if (context instanceof Music_Files_Activity) {
                    ((Music_Files_Activity) context).getfiles("external");
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        // The window background is set after show(), on the dialog created here.
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        //set alertDialog background color
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }


    @Override
    public int getItemCount() {
        return file_list.size();
    }



    /**
     * Maps a row position to whether binding it should reveal the native ad. Field initializers
     * run before the constructor body, so the map already exists when the constructor fills it.
     */
    HashMap<Integer, Boolean> hashMap = new HashMap<>();

    /**
     * The marked position last set in onBindViewHolder.
     */
    int pos = 0;

    /**
     * Caches the row's child views once, so each bind only sets text and listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        // Paths text view
        TextView textView_title;
        TextView path;
        TextView text_ext;
        TextView txt_size;
        TextView text_date;
        ImageView Option_Menu_Btn;


        /**
         * The ids come from R.layout.row_list, the layout inflated in onCreateViewHolder.
         */
        public MyViewHolder(View view) {
            super(view);
            textView_title = view.findViewById(R.id.title);
            path = view.findViewById(R.id.path);
            text_ext = view.findViewById(R.id.ext);
            txt_size = view.findViewById(R.id.size);
            text_date = view.findViewById(R.id.date);
            Option_Menu_Btn = view.findViewById(R.id.menu_btn);
        }
    }


    /**
     * Builds a new player dialog on each call, stores its views in the adapter fields and plays
     * the file at position; playback starts in onPrepared, not here.
     */
    private void showDialog( int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.player_layout);
        // A transparent window background lets the dialog layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The copied attributes keep the window's other settings while width, height, gravity and
        // the enter/exit animation are overridden.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);

        videoView = dialog.findViewById(R.id.myview);
        current = dialog.findViewById(R.id.current);
        total = dialog.findViewById(R.id.total);
        btnClose = dialog.findViewById(R.id.btnClose);

        anim = dialog.findViewById(R.id.anim);


        titleName = dialog.findViewById(R.id.titleName);
        play_pauseButton = dialog.findViewById(R.id.play_pauseButton);
        videoViewWrapper = dialog.findViewById(R.id.videoViewWrapper);
        mp3seekBar = dialog.findViewById(R.id.mp3seekBar);


        // The VideoView plays audio paths too; the path string is parsed as the URI.
        videoView.setVideoURI(Uri.parse(file_list.get(position)));

        String filePath = file_list.get(position);
        File file = new File(filePath);
        String name = file.getName();
        titleName.setText(name);


        // The duration is known only once the file is prepared, so the start of playback, the
        // animation and the progress setup happen here.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

                    }
                });


                // Playback starts on its own, so the play button is treated as showing pause and
                // clicked is reset to true for this dialog.
                videoView.start();
                clicked = true;
                anim.playAnimation();
                anim.loop(true);
                setVideoProgress();

            }
        });
        // On completion, clicked turns false so the next press calls start again and plays the
        // file from the beginning; the animation stops looping.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                anim.loop(false);
                clicked = false;
                play_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_play));
            }
        });


        play_pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clicked true means playing; it lives on the adapter, and each dialog sets it when
                // its file starts playing.
                if (clicked) {
                    clicked = false;
                    play_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_play));
                    videoView.pause();
                    anim.pauseAnimation();
                } else {
                    clicked = true;
                    play_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_pause));
                    anim.playAnimation();
                    anim.loop(true);
                    videoView.start();
                }
            }
        });
        // Dismissing detaches the VideoView, which ends the progress loop on its next check.
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();

    }

    public void setVideoProgress() {
        // This dialog's views, so that its updates neither outlive it nor reach a later dialog.
        final VideoView videoView = this.videoView;
        final TextView current = this.current;
        final SeekBar mp3seekBar = this.mp3seekBar;

        // Both values are in milliseconds; this runs from onPrepared, when getDuration has a
        // value.
        current_pos = videoView.getCurrentPosition();
        total_duration = videoView.getDuration();

        //display video duration
        total.setText(timeConversion((long) total_duration));
        // The total TextView is read from the field, while current and the seek bar use the copies
        // taken above.
        current.setText(timeConversion((long) current_pos));
        // The seek bar range is the duration in milliseconds, e.g. 185000 for a 3:05 file, so
        // progress and seekTo share one unit.
        mp3seekBar.setMax((int) total_duration);
        // The no-argument Handler is bound to the calling thread's looper, so each run of the
        // runnable touches views on that thread.
        final Handler handler = new Handler();
        // Re-posts itself every 100 ms while its dialog is open; it also stops when isPlaying or
        // getCurrentPosition throws IllegalStateException, since the catch does not re-post.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!videoView.isPlaying()){
                        current_pos = 0;
                    }
                    // The position is read on every run, paused or not, so the label and bar match
                    // where playback stands.
                    current_pos = videoView.getCurrentPosition();
                    current.setText(timeConversion((long) current_pos));
                    mp3seekBar.setProgress((int) current_pos);
                    // After the dialog closes the view is no longer attached, so the runnable
                    // stops re-posting.
                    if (videoView.isAttachedToWindow())
                        handler.postDelayed(this, 100);
                } catch (IllegalStateException ed) {
                    ed.printStackTrace();
                }
            }
        };

        // The first update runs 100 ms after setup, not at once.
        handler.postDelayed(runnable, 100);
        //handle seekbar change listener
        mp3seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger lifts, so dragging does not seek on every
                // step; the progress value is already in milliseconds.
                current_pos = seekBar.getProgress();
                videoView.seekTo((int) current_pos);
            }
        });
    }

    /**
     * Splits milliseconds into h, m and s: 3,725,000 ms gives 1 h, 2 min, 5 s, formatted
     * "01:02:05"; 185,000 ms has no hours and gives "03:05".
     */
    public String timeConversion(long duration) {
        int millis = (int) duration;
        int hours = (millis / 3600000);
        int mins = (millis / (60 * 1000)) % 60;
        int secs = millis % (60 * 1000) / 1000;

        String time;
        if (hours > 0)
            time = String.format("%02d:%02d:%02d", hours, mins, secs);
        else
            time = String.format("%02d:%02d", mins, secs);
        return time;
    }

    /**
     * Looks up the template inside the given row view, then requests one native ad; success styles
     * it with a white background and fills it.
     */
    private void loadNativeAd(View home_native) {
        //List Native Ad initialize
        template = home_native.findViewById(R.id.nativeTemplateView);

        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.nativead))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // Casts R.color.white to ColorDrawable, as the template style builder
                        // takes that type for the background.
                        ColorDrawable colorDrawable = (ColorDrawable) context.getResources().getDrawable(R.color.white);

                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                        // Rows bound from now on may reveal the template; rows already on screen
                        // are not rebound by this callback.
                        loaded = true;


                    }
                }).withAdListener(new AdListener() {
                    // On failure loaded stays false, so no row ever shows the template.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        //Ad on failed to load
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates and loads the ad; when it closes, or cannot be shown, the player opens for posi and
     * count becomes 1.
     */
    private void loadMaxInterstitial() {

        max_interstitialAd = new MaxInterstitialAd(context.getString(R.string.maxinterstitial), context);

        max_interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

                showDialog(posi);
                count = 1;

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure is handled like a close, so the tapped file still opens.
                onAdHidden(ad);
            }
        });
        max_interstitialAd.loadAd();

    }


    /**
     * Stores the ad in the interstitialAd field once it loads. The field is cleared when the ad
     * shows or fails to show, so the next tap falls through to the other ads and asks for a new
     * load.
     */
    private void loadAdmob_Interstital() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, context.getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                Adapter_Audio.this.interstitialAd = interstitialAd;
                Adapter_Audio.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The player opens for the position stored at tap time, and count leaves 0
                        // so taps skip ads while it stays 1.
                        showDialog(posi);
                        count = 1;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // The ad is dropped and the player opens as on dismissal.
                        Adapter_Audio.this.interstitialAd = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        // Cleared as soon as it shows, since an interstitial is shown once; the
                        // dismiss callback still opens the player.
                        Adapter_Audio.this.interstitialAd = null;
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                // Here interstitialAd is the adapter field, since the load-failure callback has no
                // parameter of that name.
                interstitialAd = null;
            }
        });
    }

    /**
     * Creates and loads the ad with a listener that opens the player for posi and sets count to 1
     * when the ad is dismissed.
     */
    private void loadFBInterstital() {

        interstitialAd_FB = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.fbinterstitial));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Only dismissal opens the player; errors and load events do nothing here.
                showDialog(posi);
                count = 1;
            }

            // An error here neither opens the player nor requests another load.
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {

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

        // Load a new interstitial ad
        interstitialAd_FB.loadAd(
                interstitialAd_FB.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());


    }

}
