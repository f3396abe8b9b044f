/*
 * Builds the audio the spelling tests play to the evaluator: 16-bit mono PCM at 16 kHz, with a 440
 * Hz tone burst at the end of each 300 ms unit, one unit per letter. writePcm stores the raw
 * samples, and writeWav puts the standard 44-byte WAV header in front of the same samples.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 16 kHz mono 16-bit PCM that the tests "speak": per letter 200 ms of silence, then a 100 ms tone
 * burst; no burst at all is 1 s of silence.
 */
class SpellingTestAudio {

	static byte[] pcm(int bursts) {
		// At 16 kHz, 1600 samples are 100 ms and 4800 samples are 300 ms.
		int burst = 1600, unit = 4800;
		// Two bytes per sample; with no bursts there are 32000 bytes, which is 16000 samples or 1
		// s of silence.
		byte[] out = new byte[bursts == 0 ? 32000 : bursts * unit * 2];
		for (int b = 0; b < bursts; b++) {
			for (int i = 0; i < burst; i++) {
				short s = (short) (4000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
				// Each burst fills the last 1600 samples of its unit, e.g. for b = 1 samples 8000
				// to 9599, after 200 ms of silence.
				int at = 2 * (b * unit + unit - burst + i);
				// Each sample is written low byte first.
				out[at] = (byte) s;
				out[at + 1] = (byte) (s >> 8);
			}
		}
		return out;
	}

	static void writePcm(File file, int bursts) throws IOException {
		write(file, new byte[0], pcm(bursts));
	}

	/** the same samples as a WAV file */
	static void writeWav(File file, int bursts) throws IOException {
		byte[] data = pcm(bursts);
		byte[] head = new byte[44];
		put(head, 0, "RIFF");
		// The RIFF size counts everything after this field: the remaining 36 header bytes plus the
		// data.
		le(head, 4, 36 + data.length);
		put(head, 8, "WAVEfmt ");
		le(head, 16, 16);
		// Format 1 is plain PCM, and the byte at 22 sets one channel.
		head[20] = 1;
		head[22] = 1;
		le(head, 24, 16000);
		// Byte rate is 16000 samples times 2 bytes, block align is 2, and there are 16 bits per
		// sample.
		le(head, 28, 32000);
		head[32] = 2;
		head[34] = 16;
		put(head, 36, "data");
		le(head, 40, data.length);
		write(file, head, data);
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	private static void write(File file, byte[] head, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(head);
		out.write(data);
		out.close();
	}
}
