/*
 * Checks Mic's reading loop against a microphone that counts up from 0. getFrame feeds the same
 * samples to every job and keeps reading until all jobs are full. getFrameAsync does the same on
 * Mic's own thread. A read error makes getFrame throw.
 */
package guitar.tuner.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.AudioRecord;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicTest {
	/**
	 * The threads that called the microphone, so the test can check which thread read.
	 */
	private final Set<Thread> readers = new HashSet<>();
	/**
	 * The next sample value; it keeps counting across reads, so a sample's value is its position
	 * since the line opened.
	 */
	private int next;

	/** The microphone gives the samples 0, 1, 2 ..., at most 100 a read. */
	@Before
	public void countingMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				readers.add(Thread.currentThread());
				// 200 bytes is 100 samples.
				int n = Math.min(size, 200);
				for (int i = 0; i < n; i += 2, next++) {
					b[offset + i] = (byte) next;
					b[offset + i + 1] = (byte) (next >> 8);
				}
				return n;
			}
		});
	}

	@Test
	public void getFrameReadsUntilEveryJobIsFull() throws Exception {
		Mic mic = new Mic();
		mic.openLine(8000);
		// 150 samples need more than one read of 100, so getFrame must keep reading.
		int[] every = new int[150];
		int[] second = new int[150];
		IntMicJob job = new IntMicJob(1, 1);
		job.initFrameRecord(every, 0, new int[1]);
		mic.addJob(job);
		job = new IntMicJob(2, 1);
		job.initFrameRecord(second, 0, new int[1]);
		mic.addJob(job);
		mic.getFrame();
		mic.closeLine();
		// The step-2 job needs 299 samples, so it is still filling after the step-1 job is full.
		// Slot 149 then holds 298.
		assertEquals(149, every[149]);
		assertEquals(298, second[149]);
	}

	@Test
	public void getFrameAsyncFillsTheFrameOnItsThread() throws Exception {
		Mic mic = new Mic();
		mic.openLine(8000);
		int[] frame = new int[150];
		IntMicJob job = new IntMicJob(1, 1);
		job.initFrameRecord(frame, 0, new int[1]);
		mic.addJob(job);
		mic.getFrameAsync();
		mic.getThread().join();
		mic.closeLine();
		assertEquals(149, frame[149]);
		// Only Mic's thread read from the microphone, never the test thread.
		assertEquals(Set.of(mic.getThread()), readers);
	}

	/**
	 * If the error were not noticed, getFrame would read forever; the timeout turns that into a
	 * failure.
	 */
	@Test(timeout = 10000)
	public void getFrameFailsWhenTheRecorderReportsAnError() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		Mic mic = new Mic();
		mic.openLine(8000);
		IntMicJob job = new IntMicJob(1, 1);
		job.initFrameRecord(new int[150], 0, new int[1]);
		mic.addJob(job);
		assertThrows(Exception.class, mic::getFrame);
		mic.closeLine();
	}
}
