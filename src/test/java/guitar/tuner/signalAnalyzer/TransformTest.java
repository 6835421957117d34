/*
 * Checks the transforms: the bit-reversed index table, the bin where each FFT puts a cosine, how
 * the integer FFT's sensitivity factor scales its amplitudes, that a frame of another length
 * leaves the last result in place, and that the power of a cosine does not depend on its sign.
 */
package guitar.tuner.signalAnalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransformTest {

	private static int[] cosine(int n, int bin, int amplitude) {
		int[] u = new int[n];
		for (int i = 0; i < n; i++) {
			u[i] = (int) Math.round(amplitude * Math.cos(2 * Math.PI * bin * i / n));
		}
		return u;
	}

	@Test
	public void genDitGivesTheBitReversedOrder() {
		// Each index is its own 3 bits reversed, so 1 = 001 becomes 100 = 4 and 3 = 011 becomes
		// 110 = 6.
		assertArrayEquals(new int[] {0, 4, 2, 6, 1, 5, 3, 7}, new FTConstants(8).genDit());
	}

	@Test
	public void intFftPutsACosineInItsBinScaledBySensitivity() {
		IntFFTdit ft = new IntFFTdit(256, 6);
		ft.fourier(cosine(256, 20, 200));
		int[] amplitudes = ft.getAmplitudes().clone();
		for (int i = 0; i < 128; i++) {
			// Bins 0 to 127 are the half below Nyquist. Every bin but 20 stays under 2% of bin 20.
			assertTrue(i == 20 || amplitudes[i] < amplitudes[20] / 50);
		}
		assertEquals(amplitudes[20], ft.getMaxAmplitude());
		// The divisor drops from 256/4 = 64 to 64 - 6*5 = 34.
		ft.setSenzitivityAdjustFactor(5);
		ft.fourier(cosine(256, 20, 200));
		// Bin 20 grows by the factor 64/34, within 5%.
		assertEquals(amplitudes[20] * 64 / 34.0, ft.getAmplitudes()[20], amplitudes[20] / 20.0);
	}

	@Test
	public void intFftKeepsTheLastResultForAFrameOfAnotherLength() {
		IntFFTdit ft = new IntFFTdit(256, 6);
		IntFFTdit fresh = new IntFFTdit(256, 6);
		ft.fourier(cosine(256, 20, 200));
		fresh.fourier(cosine(256, 20, 200));
		// A 128-sample frame leaves the amplitudes exactly as the 256-sample frame left them.
		ft.fourier(new int[128]);
		assertArrayEquals(fresh.getAmplitudes(), ft.getAmplitudes());
	}

	@Test
	public void fftPutsACosinesAmplitudeInItsBin() {
		FFTdit ft = new FFTdit(64);
		double[] u = new double[64];
		for (int i = 0; i < 64; i++) {
			u[i] = 3 * Math.cos(2 * Math.PI * 5 * i / 64);
		}
		ft.fourier(u);
		double[] amplitudes = ft.getAmplitudes();
		for (int i = 0; i < 64; i++) {
			// A real cosine shows its full amplitude of 3 in bin 5 and in its mirror bin 59 = 64 -
			// 5.
			assertEquals(i == 5 || i == 59 ? 3 : 0, amplitudes[i], 1e-9);
		}
	}

	@Test
	public void intFftPowerOfACosineIsTheSameForItsNegative() {
		IntFFTdit ft = new IntFFTdit(256, 6);
		ft.fourier(cosine(256, 20, 2000));
		int power = ft.getPowerSpectrum()[20];
		ft.fourier(cosine(256, 20, -2000));
		assertEquals(power, ft.getPowerSpectrum()[20], power / 100.0);
	}
}
