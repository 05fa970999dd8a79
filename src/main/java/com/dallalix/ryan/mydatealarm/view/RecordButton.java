/*
 * Records from the microphone while the button is held. A touch down builds a MediaRecorder and
 * starts it writing AMR-NB to the save path. A release or cancel stops it and passes the path to
 * the listener. The recorder field is the only state shared between the two events, and it is null
 * whenever nothing is recording.
 */
package com.dallalix.ryan.mydatealarm.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.IOException;

/**
 * A button that records from the microphone while it is held, as AMR-NB to the save path, and
 * hands the path to its listener when it is released.
 */
public class RecordButton extends Button {
	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps this view receiving the rest of the gesture, including the up and
		// cancel events that end the recording.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishRecording();
			break;
		}
		return true;
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(savePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// If prepare or start fails, the recorder is dropped. The later release then finds
			// null and does not call the listener.
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecording() {
		if (recorder == null) {
			return;
		}
		recorder.stop();
		recorder.release();
		recorder = null;
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(savePath);
		}
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
