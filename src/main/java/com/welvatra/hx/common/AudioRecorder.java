/*
 * Records microphone audio into one AMR file whose path is fixed per instance. start builds the
 * folder and a fresh MediaRecorder. stop releases the recorder and throws if the take was
 * unusable. getAmplitude can be polled between the two to drive a level display.
 */
package com.welvatra.hx.common;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;

/**
 * 录音：写到 Constants.SAVE_IMAGE_PATH + 文件名（AMR 格式）
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		this.path = Constants.SAVE_IMAGE_PATH + name;
	}

	/**
	 * 开始录音
	 */
	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		// mkdirs is tried only when the folder is missing, and a failure is reported before any
		// recorder is created.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法建立录音目录：" + dir);
		}
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, prepare, then
		// start; calling them out of order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	/**
	 * 停止录音
	 */
	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时 stop 失败，文件无效
			throw new IOException("录音失败", e);
		} finally {
			// Released even when stop fails, and then set to null, so later stop and getAmplitude
			// calls return early.
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 当前音量（上次调用以来的最大振幅），未录音时为 0
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}
}
