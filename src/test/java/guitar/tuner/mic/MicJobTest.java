/*
 * Checks how the mic jobs turn raw 16-bit little-endian bytes into samples. IntMicJob keeps every
 * nth sample for its FFT buffer, with the step carried across reads, and its postProcess shifts
 * the autocorrelation samples to be non-negative. MicJob fills an FFT buffer and an
 * autocorrelation buffer from the same bytes.
 */
package guitar.tuner.mic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MicJobTest {

	/** The 16-bit little-endian bytes of these samples. */
	static byte[] bytes(int... samples) {
		byte[] b = new byte[2 * samples.length];
		for (int i = 0; i < samples.length; i++) {
			// The cast keeps the low 8 bits, so -2 becomes 0xFE, then 0xFF.
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	@Test
	public void intMicJobAssemblesLittleEndianSamples() {
		IntMicJob job = new IntMicJob(1, 1);
		int[] fft = new int[3];
		job.initFrameRecord(fft, 0, new int[3]);
		assertTrue(job.update(bytes(0x1234, -2, -32768), 6));
		assertArrayEquals(new int[] {0x1234, -2, -32768}, fft);
	}

	@Test
	public void intMicJobCarriesThePhaseAndCompletesOnlyWhenTheFftBufferIsFull() {
		// This job keeps every third sample for a seven-slot FFT buffer.
		IntMicJob job = new IntMicJob(3, 1);
		int[] fft = new int[7];
		job.initFrameRecord(fft, 0, new int[30]);
		assertFalse(job.update(bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), 20));
		// After 0, 3, 6 and 9, three slots are left at a step of 3, so 9 more samples are asked
		// for. The next read must continue at 12.
		assertEquals(9, job.getRequestedNrOfSamples());
		assertTrue(job.update(bytes(10, 11, 12, 13, 14, 15, 16, 17, 18, 19), 20));
		assertArrayEquals(new int[] {0, 3, 6, 9, 12, 15, 18}, fft);
	}

	@Test
	public void intMicJobPostProcessShiftsTheAutocorrelationSamplesToNonNegative() {
		IntMicJob job = new IntMicJob(1, 1);
		int[] ac = new int[3];
		job.initFrameRecord(new int[3], 0, ac);
		job.update(bytes(-100, 50, 0), 6);
		job.postProcess();
		// The minimum, -100, is subtracted from each sample: 50 becomes 150 and 0 becomes 100.
		assertArrayEquals(new int[] {0, 150, 100}, ac);
	}

	@Test
	public void micJobAssemblesAndResamplesLittleEndianSamples() {
		// The FFT buffer takes every second sample and the autocorrelation buffer takes every
		// sample.
		MicJob job = new MicJob(2, 1);
		double[] fft = new double[2];
		double[] ac = new double[4];
		job.initFrameRecord(fft, 0, ac, 0);
		assertTrue(job.update(bytes(0x1234, 7, -2, 9), 8));
		assertArrayEquals(new double[] {0x1234, -2}, fft, 0);
		assertArrayEquals(new double[] {0x1234, 7, -2, 9}, ac, 0);
	}
}
