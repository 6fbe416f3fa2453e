/*
 * Exercises the audio file list screen and its row adapter under Robolectric. addAudio inserts a
 * MediaStore row and writes a file at the path the store reports, while write alone places files
 * in the app's own folder for the recorded tab. The RecyclerView is not attached to a real window,
 * so list idles the main looper and measures and lays the view out at 1080 by 1920 before each
 * read; only then do rows exist as children. Tests click type buttons, rows and popup menu items,
 * then check texts, dialogs, toasts, started intents and files on disk.
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.Adapter.Adapter_Audio;
import com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Music_Files_ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Adds a file to the media store, as a phone's media scanner would. */
    private File addAudio(String name, String mimeType, int bytes) throws Exception {
        // DATA is not set here; the file path is read back from the store after the insert.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/");
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The path that comes back has no file yet. write creates it at the requested length, so
        // the size and date shown come from a real file.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return write(new File(cursor.getString(0)), bytes);
        }
    }

    private static File write(File file, int bytes) throws Exception {
        // Parent folders are made first so nested paths such as sub/deep work. The content is all
        // zero bytes; only its length matters.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static Music_Files_Activity open() {
        return Robolectric.buildActivity(Music_Files_Activity.class).setup().get();
    }

    private static RecyclerView list(Music_Files_Activity activity) {
        // Idles first so that adapter changes posted to the main looper are applied before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.myrc);
        // Without a size the list creates no rows. An exact measure and layout make it bind as
        // many rows as fit in 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Music_Files_Activity activity, int position) {
        // position is an index among the laid-out children. It matches the adapter position only
        // while the list is scrolled to the top.
        return list(activity).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        // Idling lets a dialog shown from a posted call be created before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog menu(Music_Files_Activity activity, int item) {
        // The menu button opens a popup, the item is picked by its id, and the dialog that the
        // item opens is then the latest dialog.
        row(activity, 0).findViewById(R.id.menu_btn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return (AlertDialog) latestDialog();
    }

    @Test
    public void listsTheMediaStoreFilesOfEachTypeWithTheirDetails() throws Exception {
        Music_Files_Activity activity = open();
        // The screen loads a list on open, and with an empty store it reports that nothing was
        // found.
        assertEquals("No file found...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lot_nofile).getVisibility());

        // 3,500,000 bytes is 3,500,000 / 1,048,576 = 3.337 MB, shown as 3.34 MB.
        File mp3 = addAudio("song.mp3", "audio/mpeg", 3_500_000);
        // 1,048,576 bytes is exactly 1024 KB. It is shown as 1024 KB, not 1.00 MB.
        addAudio("voice.wav", "audio/x-wav", 1024 * 1024);
        addAudio("talk.opus", "audio/ogg", 100);
        activity.findViewById(R.id.btn_mp3).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lot_nofile).getVisibility());
        // Each type button lists only its own type, so exactly one of the three files matches.
        assertEquals(1, list(activity).getChildCount());
        View row = row(activity, 0);
        assertEquals(mp3.getName(), text(row, R.id.title));
        assertEquals(mp3.getPath(), text(row, R.id.path));
        assertEquals("MP3", text(row, R.id.ext));
        assertEquals("3.34 MB", text(row, R.id.size));
        // The date is the file's last-modified time, formatted as day, short month name and year
        // in the default locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(mp3.lastModified())), text(row, R.id.date));

        activity.findViewById(R.id.btn_wav).performClick();
        assertEquals(1, list(activity).getChildCount());
        assertEquals("WAV", text(row(activity, 0), R.id.ext));
        assertEquals("1024 KB", text(row(activity, 0), R.id.size));

        activity.findViewById(R.id.btn_opus).performClick();
        assertEquals(1, list(activity).getChildCount());
        assertEquals("OPUS", text(row(activity, 0), R.id.ext));

        // Right after a search that finds nothing, no row of the last list is left to scroll.
        RecyclerView shown = activity.findViewById(R.id.myrc);
        // The list is read with findViewById rather than list, so no extra idle or layout runs
        // before the scroll.
        activity.findViewById(R.id.btn_recoded).performClick();
        shown.scrollBy(0, 1);
        assertEquals(0, shown.getChildCount());
    }

    @Test
    public void recordedListsTheAppsMp3FilesInSubfoldersButNotHiddenOnes() throws Exception {
        Music_Files_Activity activity = open();
        activity.findViewById(R.id.btn_recoded).performClick();
        assertEquals("No recorded Files was found", ShadowToast.getTextOfLatestToast());

        // The app's own external folder, searched through its subfolders for the recorded tab.
        File folder = activity.getExternalFilesDir("/");
        write(new File(folder, "take1.mp3"), 10);
        write(new File(folder, "sub/deep/take2.mp3"), 10);
        // The dot-named file is skipped and the wav file is not an mp3, so two of the four files
        // are listed.
        write(new File(folder, ".hidden.mp3"), 10);
        write(new File(folder, "memo.wav"), 10);
        activity.findViewById(R.id.btn_recoded).performClick();
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        // Row order is not asserted, so both titles are checked in one joined string.
        String titles = text(list.getChildAt(0), R.id.title) + " " + text(list.getChildAt(1), R.id.title);
        assertTrue(titles, titles.contains("take1.mp3") && titles.contains("take2.mp3"));
    }

    @Test
    public void tappingARowItsTitleOrItsExtensionOpensThePlayer() throws Exception {
        File mp3 = addAudio("song.mp3", "audio/mpeg", 2048);
        Music_Files_Activity activity = open();
        // Each of the three click targets must open a new dialog, compared against the dialog that
        // was latest before the click.
        for (View target : new View[]{row(activity, 0), row(activity, 0).findViewById(R.id.title),
                row(activity, 0).findViewById(R.id.ext)}) {
            Dialog before = ShadowDialog.getLatestDialog();
            target.performClick();
            assertNotSame(before, latestDialog());
            assertTrue(latestDialog().isShowing());
        }
        Dialog player = latestDialog();
        assertEquals(mp3.getName(), text(player.getWindow().getDecorView(), R.id.titleName));
        VideoView video = player.findViewById(R.id.myview);
        // The player is given the file's plain path, not a content Uri.
        assertEquals(mp3.getPath(), shadowOf(video).getVideoURIString());

        // With a 65,000 ms duration and onPrepared fired, playback starts. 65 s is 1 minute 5
        // seconds, so the total reads 01:05 and the position reads 00:00.
        shadowOf(video).setDuration(65_000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        assertEquals("01:05", text(player.getWindow().getDecorView(), R.id.total));
        assertEquals("00:00", text(player.getWindow().getDecorView(), R.id.current));

        ImageView playPause = player.findViewById(R.id.play_pauseButton);
        playPause.performClick();
        assertFalse(video.isPlaying());
        // The icon is checked by the resource its drawable was created from: play while paused,
        // pause while playing.
        assertEquals(R.drawable.white_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.white_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.btnClose).performClick();
        assertFalse(player.isShowing());
        // Its progress updates stop with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void timeConversionShowsHoursOnlyWhenThereAreAny() throws Exception {
        addAudio("song.mp3", "audio/mpeg", 10);
        Adapter_Audio adapter = (Adapter_Audio) list(open()).getAdapter();
        // 65,000 ms has no hours, so only minutes and seconds show. 3,725,000 ms is 3,725 s =
        // 3,600 + 120 + 5 s, which gives 01:02:05.
        assertEquals("01:05", adapter.timeConversion(65_000));
        assertEquals("01:02:05", adapter.timeConversion(3_725_000));
    }

    @Test
    public void deleteAsksThenDeletesTheFileAndReloads() throws Exception {
        File mp3 = addAudio("song.mp3", "audio/mpeg", 10);
        Music_Files_Activity activity = open();
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        // The delete item only asks for confirmation; the file stays until the positive button is
        // clicked.
        AlertDialog dialog = menu(activity, R.id.delete);
        assertTrue(mp3.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp3.exists());
        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        // A new adapter object shows that the list was rebuilt after the action.
        assertNotSame(before, list(activity).getAdapter());
    }

    @Test
    public void renameKeepsTheFolderAndTheExtension() throws Exception {
        // The name has two dots. The edit field holds everything before the last dot, live.take,
        // and the rename keeps only .mp3 from the old name.
        File mp3 = addAudio("live.take.mp3", "audio/mpeg", 10);
        Music_Files_Activity activity = open();
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        AlertDialog dialog = menu(activity, R.id.rename);
        EditText name = find(dialog.getWindow().getDecorView());
        assertEquals(mp3.getName().substring(0, mp3.getName().lastIndexOf('.')), name.getText().toString());
        name.setText("final");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp3.exists());
        assertTrue(new File(mp3.getParentFile(), "final.mp3").exists());
        assertEquals("Name updated", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, list(activity).getAdapter());
    }

    /**
     * Returns the first EditText in a depth-first walk of the view tree, or null when there is
     * none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareOffersTheFileToOtherApps() throws Exception {
        File mp3 = addAudio("song.mp3", "audio/mpeg", 10);
        Music_Files_Activity activity = open();
        row(activity, 0).findViewById(R.id.menu_btn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        // Share starts a chooser that wraps an ACTION_SEND intent. The read-grant flag lets the
        // receiving app open the content Uri, and querying that Uri reports the file's name and
        // its 10-byte size.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            assertEquals(mp3.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(10, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void backCloses() {
        Music_Files_Activity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannersFallBackToMaxAndNoAdHoldsUpAListThePlayerOrBack() throws Exception {
        addAudio("talk.opus", "audio/ogg", 10);
        Music_Files_Activity activity = open();
        MicAcitivityTest.assertBannersFellBackToMax(activity);
        // The first tap, and each from the third on, tries an interstitial first.
        for (int tap = 0; tap < 4; tap++) {
            activity.findViewById(R.id.btn_opus).performClick();
            assertEquals("OPUS", text(row(activity, 0), R.id.ext));
        }
        // A row tap still opens the player, and back still finishes the activity, so no ad blocks
        // either one.
        row(activity, 0).performClick();
        assertTrue(latestDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUsersGetNoAds() throws Exception {
        MicAcitivityTest.setPremium();
        addAudio("song.mp3", "audio/mpeg", 10);
        Music_Files_Activity activity = open();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertNull(ReflectionHelpers.getField(activity, "interstitialAd_FB"));
        // The adapter holds an interstitial field of its own, which is also left null for a
        // premium user.
        assertNull(ReflectionHelpers.getField(list(activity).getAdapter(), "interstitialAd_FB"));
        row(activity, 0).performClick();
        assertTrue(latestDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
