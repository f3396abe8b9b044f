/*
 * Stand-in for the spoken-spelling evaluator (AiETInputImpl, not available). It does no speech
 * recognition. It records 16 kHz mono PCM from the microphone (or, in PCM-from-file mode, reads
 * the file at the PCM path or a loaded WAV, whose end is the end of the input), reports levels
 * every 100 ms and the speaking events (start; stop after the VAD tail of silence; no response;
 * over time), and never stops by itself.
 * On stopAudioRecord it writes the PCM to the PCM path and checks the COUNT of letters only: each
 * voiced burst (20 ms frames, at least 60 ms, gaps under 150 ms merged) counts as one spoken
 * letter, whatever it sounds like. Bursts pair with the letters in order: a paired letter is right
 * (0), a letter with no burst is missing (2), a burst past the last letter is an insertion (5,
 * index -1). No burst at all closes the evaluation with -1 (no speech). Results are delivered on
 * the calling thread; startEval delivers nothing.
 */
package com.iflytek.elpmobile.engines.spell.impl;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.elpmobile.engines.spell.interfaces.ISpellCallback;
import com.iflytek.elpmobile.engines.spell.interfaces.ISpellInput;
import com.iflytek.elpmobile.engines.spell.model.ErrorInfo;
import com.iflytek.elpmobile.engines.spell.model.EvalType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AiETInputImpl implements ISpellInput {
	private static final int SAMPLE_RATE = 16000;
	private static final int FRAME = 320;
	private static final int FRAME_MS = 20;
	private static final int VOICE_RMS = 600;
	private static final int MIN_BURST_FRAMES = 3;
	private static final int MAX_GAP_FRAMES = 7;
	private static final int PARAM_VAD_TAIL = 12;

	private ISpellCallback mListener;
	private final AiET mAiET = new AiET();
	private String mPath;
	private String mModelPath;
	private String mTxtPath;
	private AssetFileDescriptor mModelFD;
	private AssetFileDescriptor mTxtFD;
	private int mVadTailMs = 3000;
	private int mResponseSec = 15;
	private int mSpeechSec = 15;
	private String mPcmPath;
	private boolean mPcmFromFile;
	private byte[] mWavPcm;
	private String mETText = "";
	private ErrorInfo[] mErrors = new ErrorInfo[0];
	private Capture mCapture;

	public AiETInputImpl() {
	}

	public void setListener(ISpellCallback listener) {
		mListener = listener;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setDataSourceFD(AssetFileDescriptor model, AssetFileDescriptor txt) {
		mModelFD = model;
		mTxtFD = txt;
	}

	public void setDataSource(String modelPath, String txtPath) {
		mModelPath = modelPath;
		mTxtPath = txtPath;
	}

	public void setParam(int id, int value) {
		if (id == PARAM_VAD_TAIL) {
			mVadTailMs = value;
		}
	}

	/** vadMs: silence after speech that ends it; respSec: wait for speech; speechSec: longest speech. */
	public int createAiET(int vadMs, int respSec, int speechSec) {
		mVadTailMs = vadMs;
		mResponseSec = respSec;
		mSpeechSec = speechSec;
		return 0;
	}

	public void UninitService() {
		terminateEval();
		mListener = null;
	}

	public void setPcmPath(String path) {
		mPcmPath = path;
	}

	public void setPcmFromFile() {
		mPcmFromFile = true;
	}

	public boolean isPcmFromFile() {
		return mPcmFromFile;
	}

	/** Takes the samples of the WAV beside the PCM path (x.pcm -> x.wav) as the next input. */
	public boolean loadPcmFromWav() {
		if (mPcmPath == null) {
			return false;
		}
		byte[] wav = readFile(new File(mPcmPath.replaceAll("\\.pcm$", "") + ".wav"));
		for (int pos = 12; wav != null && pos + 8 <= wav.length; ) {
			int size = (wav[pos + 4] & 0xff) | (wav[pos + 5] & 0xff) << 8 | (wav[pos + 6] & 0xff) << 16
					| (wav[pos + 7] & 0xff) << 24;
			if (new String(wav, pos, 4).equals("data")) {
				int end = Math.min(wav.length, pos + 8 + size);
				mWavPcm = new byte[end - pos - 8];
				System.arraycopy(wav, pos + 8, mWavPcm, 0, mWavPcm.length);
				mPcmFromFile = true;
				return true;
			}
			pos += 8 + size + (size & 1);
		}
		return false;
	}

	@Override
	public synchronized boolean startEval(EvalType type, String text) {
		stopCapture();
		mAiET.mType = type;
		StringBuilder letters = new StringBuilder();
		for (int i = 0; text != null && i < text.length(); i++) {
			if (AiET.isSpellChar(text.charAt(i))) {
				letters.append(text.charAt(i));
			}
		}
		mETText = letters.toString();
		mErrors = new ErrorInfo[0];
		byte[] source = null;
		if (mPcmFromFile) {
			source = mWavPcm != null ? mWavPcm : (mPcmPath == null ? null : readFile(new File(mPcmPath)));
			mWavPcm = null;
			if (source == null) {
				source = new byte[0];
			}
		}
		mCapture = new Capture(source, mListener);
		mCapture.start();
		return true;
	}

	@Override
	public String getETText() {
		return mETText;
	}

	@Override
	public boolean stopEval(int waitMs) {
		finish();
		return true;
	}

	@Override
	public boolean terminateEval() {
		stopCapture();
		return true;
	}

	@Override
	public boolean stopAudioRecord() {
		return finish();
	}

	@Override
	public ErrorInfo[] getErrorInfos() {
		return mErrors;
	}

	private synchronized Capture stopCapture() {
		Capture capture = mCapture;
		mCapture = null;
		if (capture != null) {
			capture.mStop = true;
			try {
				capture.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return capture;
	}

	/** Ends a running capture: saves the PCM, then evaluates and reports on this thread. */
	private boolean finish() {
		Capture capture = stopCapture();
		ISpellCallback listener = mListener;
		if (capture == null) {
			return false;
		}
		byte[] pcm = capture.mPcm.toByteArray();
		writePcm(pcm);
		if (listener == null) {
			return true;
		}
		listener.onStopRecord();
		listener.onEndAudio();
		List<int[]> bursts = findBursts(pcm);
		if (bursts.isEmpty()) {
			listener.evalClose(mAiET, -1);
			return true;
		}
		int letters = mETText.length();
		ErrorInfo[] errors = new ErrorInfo[letters];
		int endMs = bursts.get(bursts.size() - 1)[1];
		for (int i = 0; i < Math.max(letters, bursts.size()); i++) {
			AiET.AiETBoundInfo bound = new AiET.AiETBoundInfo();
			boolean heard = i < bursts.size();
			bound.nWordIndex = i < letters ? i : -1;
			bound.nBegPos = heard ? bursts.get(i)[0] : endMs;
			bound.nEndPos = heard ? bursts.get(i)[1] : endMs;
			bound.nDPResult = i >= letters ? 5 : (heard ? 0 : 2);
			if (i < letters) {
				errors[i] = new ErrorInfo(i, bound.nDPResult);
			}
			listener.onBoundInfo(mAiET, bound);
		}
		mErrors = errors;
		listener.evalOK(mAiET);
		return true;
	}

	/** Voiced bursts of 16-bit little-endian PCM, as {begin ms, end ms}. */
	private static List<int[]> findBursts(byte[] pcm) {
		List<int[]> bursts = new ArrayList<int[]>();
		int frames = pcm.length / (FRAME * 2);
		int begin = -1, last = -1;
		for (int f = 0; f <= frames; f++) {
			boolean voiced = f < frames && rms(pcm, f * FRAME * 2, FRAME) > VOICE_RMS;
			if (voiced && begin >= 0 && f - last - 1 > MAX_GAP_FRAMES) {
				addBurst(bursts, begin, last);
				begin = -1;
			}
			if (voiced) {
				if (begin < 0) {
					begin = f;
				}
				last = f;
			}
		}
		if (begin >= 0) {
			addBurst(bursts, begin, last);
		}
		return bursts;
	}

	private static void addBurst(List<int[]> bursts, int first, int last) {
		if (last - first + 1 >= MIN_BURST_FRAMES) {
			bursts.add(new int[] { first * FRAME_MS, (last + 1) * FRAME_MS });
		}
	}

	private static int rms(byte[] pcm, int offset, int samples) {
		long sum = 0;
		for (int i = 0; i < samples; i++) {
			int s = (short) ((pcm[offset + 2 * i] & 0xff) | (pcm[offset + 2 * i + 1] << 8));
			sum += s * s;
		}
		return (int) Math.sqrt(sum / (double) samples);
	}

	private void writePcm(byte[] pcm) {
		if (mPcmPath == null) {
			return;
		}
		File file = new File(mPcmPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(pcm);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] readFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Records (or reads) frames, keeps the PCM, and reports levels and speaking events. */
	private class Capture extends Thread {
		volatile boolean mStop;
		final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();
		private final byte[] mSource;
		private final ISpellCallback mCallback;

		Capture(byte[] source, ISpellCallback callback) {
			mSource = source;
			mCallback = callback;
		}

		@Override
		public void run() {
			AudioRecord recorder = null;
			try {
				if (mSource == null) {
					int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT), FRAME * 2 * 10);
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
					if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
						return;
					}
					recorder.startRecording();
				}
				if (mCallback != null) {
					mCallback.onStartRecord(0);
				}
				capture(recorder);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (recorder != null) {
					recorder.release();
				}
			}
		}

		private void capture(AudioRecord recorder) {
			short[] samples = new short[FRAME];
			byte[] frame = new byte[FRAME * 2];
			long started = System.currentTimeMillis();
			int frames = 0, sourcePos = 0, firstVoice = -1, lastVoice = -1, loudest = 0;
			boolean ended = false;
			while (!mStop) {
				if (recorder != null) {
					if (recorder.read(samples, 0, FRAME) < FRAME) {
						pause(FRAME_MS);
						continue;
					}
					for (int i = 0; i < FRAME; i++) {
						frame[2 * i] = (byte) samples[i];
						frame[2 * i + 1] = (byte) (samples[i] >> 8);
					}
					mPcm.write(frame, 0, frame.length);
					// Keeps pace with the clock even if the recorder returns without waiting.
					long ahead = (frames + 1) * FRAME_MS - (System.currentTimeMillis() - started);
					if (ahead > 0) {
						pause(ahead);
					}
				} else if (sourcePos + frame.length <= mSource.length) {
					System.arraycopy(mSource, sourcePos, frame, 0, frame.length);
					sourcePos += frame.length;
					mPcm.write(frame, 0, frame.length);
				} else {
					// the file is the whole input: nothing is heard after its end
					pause(FRAME_MS);
					continue;
				}
				int rms = rms(frame, 0, FRAME);
				loudest = Math.max(loudest, rms);
				if (rms > VOICE_RMS) {
					if (firstVoice < 0) {
						firstVoice = frames;
						event(0);
					}
					lastVoice = frames;
				}
				frames++;
				if (frames % 5 == 0) {
					if (mCallback != null) {
						mCallback.onAudioLevel(loudest > VOICE_RMS ? Math.min(10, loudest / VOICE_RMS) : 0);
					}
					loudest = 0;
				}
				if (!ended) {
					int event = -1;
					if (firstVoice < 0 && frames * FRAME_MS >= mResponseSec * 1000) {
						event = 3;
					} else if (firstVoice >= 0 && (frames - lastVoice - 1) * FRAME_MS >= mVadTailMs) {
						event = 1;
					} else if (firstVoice >= 0 && (frames - firstVoice) * FRAME_MS >= mSpeechSec * 1000) {
						event = 2;
					}
					if (event >= 0) {
						ended = true;
						event(event);
					}
				}
			}
		}

		private void event(int id) {
			if (mCallback != null) {
				mCallback.onEvent(mAiET, 262, id, 0);
			}
		}

		private void pause(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				mStop = true;
			}
		}
	}
}
