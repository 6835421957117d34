package guitar.tuner.signalAnalyzer;

import static org.junit.Assert.assertEquals;

import guitar.tuner.TunerHost;

import org.junit.Test;

public class AutocorelationTest {
	private static final double[] OPEN_STRINGS = {82.4, 110, 146.8, 196, 246.9, 329.6};

	@Test
	public void intAutocorelationFindsEachOpenString() {
		IntAutocorelation ac = new IntAutocorelation(8000, 1024, 6);
		for (int s = 0; s < 6; s++) {
			short[] tone = TunerHost.tone(OPEN_STRINGS[s], 8000, 1024.0 / 8000);
			int[] frame = new int[1024];
			for (int i = 0; i < 1024; i++) {
				// Non-negative, as IntMicJob.postProcess leaves the samples.
				frame[i] = tone[i] + 8000;
			}
			ac.autoCorelationFft(frame);
			assertEquals(s, ac.analyseData());
		}
	}

	@Test
	public void intAutocorelationFindsNoStringInSilence() {
		IntAutocorelation ac = new IntAutocorelation(8000, 1024, 6);
		ac.autoCorelationFft(new int[1024]);
		assertEquals(6, ac.analyseData());
	}

	/**
	 * The ±20% band of E takes D's second period (109 samples), and that of A B's (65); D and B
	 * still win, as their first peak lies within half the lower string's lag.
	 */
	@Test
	public void autocorelationFindsEachOpenString() {
		Autocorelation ac = new Autocorelation(8000, 2048);
		for (int s = 0; s < 6; s++) {
			short[] tone = TunerHost.tone(OPEN_STRINGS[s], 8000, 2048.0 / 8000);
			double[] frame = new double[2048];
			for (int i = 0; i < 2048; i++) {
				frame[i] = tone[i];
			}
			assertEquals(s, ac.analyseData(ac.autoCorelationFft(frame)));
		}
	}

	/** Lag 256 is 16 periods of a cosine of period 16, so it correlates as fully as lag 0. */
	@Test
	public void bothAutocorelationsOfACosineRepeatWithItsPeriod() {
		int[] frame = new int[1024];
		double[] samples = new double[1024];
		for (int i = 0; i < 1024; i++) {
			samples[i] = 1000 * Math.cos(2 * Math.PI * i / 16);
			frame[i] = (int) Math.round(samples[i]);
		}
		int[] ac = new IntAutocorelation(8000, 1024, 6).autoCorelationFft(frame);
		assertEquals(ac[0], ac[256], ac[0] / 50.0);
		double[] acd = new Autocorelation(8000, 1024).autoCorelationFft(samples);
		assertEquals(acd[0], acd[256], acd[0] / 50);
	}
}
