/*
 * A non-cancelable dialog that records the microphone into an .m4a file in the cache directory.
 * The record button toggles on recorder: it stops a running recording, or starts one once
 * RECORD_AUDIO is granted, asking for it first when needed. OK stops any recording and, if a file
 * is kept, stores its path and length before onOk; cancel stops, deletes the file and calls
 * onCancel. Neither button dismisses the dialog here.
 */
package com.dorvafen.www.dorvafen.myutils.soundrecorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.dorvafen.www.dorvafen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a voice intro with MediaRecorder: one button starts and stops, a clock shows the time.
 * Before {@link OnAudioCancelListener#onOk()} it leaves the file in preferences "sp_name_audio":
 * "audio_path" (String) and "elpased" (long, ms).
 */
public class RecordAudioDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final int REQUEST_RECORD_AUDIO = 1;

    public interface OnAudioCancelListener {
        void onCancel();

        void onOk();
    }

    private OnAudioCancelListener listener;
    /**
     * recorder and output are set together in startRecording and cleared together in release; a
     * non-null recorder means a recording is running.
     */
    private MediaRecorder recorder;
    private FileOutputStream output;
    private File file;
    private long startTime;
    private long elapsed;
    private Chronometer time;
    private Button record;

    public static RecordAudioDialogFragment newInstance() {
        return new RecordAudioDialogFragment();
    }

    public void setOnCancelListener(OnAudioCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps can't close the dialog, so the recording is settled only
        // through OK or cancel.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_record_audio_dialog, container, false);
        time = view.findViewById(R.id.set_record_time);
        record = view.findViewById(R.id.set_record_button);
        record.setOnClickListener(this);
        view.findViewById(R.id.set_record_ok).setOnClickListener(this);
        view.findViewById(R.id.set_record_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_record_button:
                if (recorder != null) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    // The fragment's own requestPermissions sends the answer to
                    // onRequestPermissionsResult below.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
                break;
            case R.id.set_record_ok:
                // Stopping first fixes elapsed and the file; a stop right after the start clears
                // file, which leads to the toast.
                stopRecording();
                if (file == null) {
                    Toast.makeText(getContext(), "请先录音", Toast.LENGTH_SHORT).show();
                    break;
                }
                getContext().getSharedPreferences("sp_name_audio", Context.MODE_PRIVATE).edit()
                        .putString("audio_path", file.getAbsolutePath()).putLong("elpased", elapsed).apply();
                if (listener != null) listener.onOk();
                break;
            case R.id.set_record_cancel:
                stopRecording();
                if (file != null) file.delete();
                file = null;
                if (listener != null) listener.onCancel();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults means the request was interrupted, and it counts as a refusal.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(getContext(), "需要录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    /** A new recording replaces the last one. */
    private void startRecording() {
        // Only the newest recording stays in the cache directory.
        if (file != null) file.delete();
        file = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
        try {
            output = new FileOutputStream(file);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // MediaRecorder writes through the stream's descriptor, so output must stay open until
            // release closes it.
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Frees whatever part of the recorder and stream was set up, so the button offers a
            // fresh start next time.
            release();
            file = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing starts only after start succeeded; the Chronometer uses the same elapsedRealtime
        // clock, so it counts from zero at this moment.
        startTime = SystemClock.elapsedRealtime();
        time.setBase(startTime);
        time.start();
        record.setText("停止录音");
    }

    private void stopRecording() {
        if (recorder == null) return;
        // Measured before stop, e.g. a start at 10000 and a stop at 13500 give 3500 ms.
        elapsed = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after the start: nothing was recorded
            file.delete();
            file = null;
        }
        release();
        time.stop();
        record.setText("重新录音");
    }

    private void release() {
        // Each step checks for null, so this also runs with nothing open, as from onDestroy.
        if (recorder != null) recorder.release();
        recorder = null;
        try {
            if (output != null) output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the recorder if the dialog goes away mid-recording; the file is left in place.
        release();
    }
}
