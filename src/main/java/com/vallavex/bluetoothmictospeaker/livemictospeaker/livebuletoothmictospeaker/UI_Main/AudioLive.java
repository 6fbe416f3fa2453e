package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker.UI_Main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Loops microphone input to the music stream until isrecord is cleared.
 */
public class AudioLive extends Thread {
    Context context;
    // sampling frequency (Hz)
    public  static final int SAMPLING_RATE = 44100;
    /**
     * Static, so one flag is shared by all instances; clearing it stops the loop after the current
     * read and write. Volatile, so the loop sees a change made by another thread.
     */
    public static volatile boolean isrecord;
    AudioRecord recorder;
    AudioTrack audio;
    private int BUFFER_SIZE;

    public AudioLive(int inAudioSource, int encoding, Context context)
    {
        this.context=context;
        // Set here, before the thread starts, so that a stop that comes before run() begins is not
        // undone by it.
        isrecord=true;
        // A negative result means the rate, mono and encoding combination is not supported here.
        BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, encoding);
        if (BUFFER_SIZE < 0)
        {
            /* Unsupported format: fall back to 16-bit PCM */
            BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
                recorder = new AudioRecord(inAudioSource, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,BUFFER_SIZE);

                // The track mirrors the recorder's rate, mono layout and encoding so recorded
                // bytes play back without conversion.
                audio = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE, AudioTrack.MODE_STREAM);
        } else {
            recorder = new AudioRecord(inAudioSource, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, encoding,BUFFER_SIZE);
            audio = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO, encoding, BUFFER_SIZE, AudioTrack.MODE_STREAM);
        }
        Log.i("Audio recorder", "channel:" + AudioFormat.CHANNEL_IN_MONO + "format:" + encoding + "track buffer size: " + BUFFER_SIZE);
    }

    @Override
    public void run()
    {
        Log.v("Audio recorder", "Starting recording");
        // One buffer of the recorder's minimum size is reused for every read and write, so the
        // loop allocates nothing.
        byte[] buffer = new byte[BUFFER_SIZE];
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                recorder.startRecording();
            } catch (Exception e) {
                // This thread has no looper, so the toast is shown from the main thread; the loop
                // is skipped, since the recorder did not start.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Sorry some error", Toast.LENGTH_SHORT).show());

                e.printStackTrace();
                isrecord = false;
                return;
            }
        } else recorder.startRecording();
        audio.play();
        // pass microphone input straight through to the speaker
        while (isrecord) {
            // Only the bytes read are played; an error code plays nothing.
            int read = recorder.read(buffer, 0, BUFFER_SIZE);
            if (read > 0)
                audio.write(buffer,0,read);
            audio.flush();
        }
        recorder.stop();
        recorder.release();
        audio.stop();
        audio.release();
        Log.v("Audio recorder","Recording done");
        isrecord=false;
    }
}
