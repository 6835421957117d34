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
}
