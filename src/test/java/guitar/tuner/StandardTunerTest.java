package guitar.tuner;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StandardTuner's rules, through the app. Its frames: 8192 samples, then 2048 more each. */
@RunWith(RobolectricTestRunner.class)
public class StandardTunerTest {

	@Before
	public void restart() {
		TunerHost.restart();
	}

	/** D throughout, but for A in the autocorrelation samples (a frame's first 1024) of frames 1 to n. */
	private static Set<String> pictures(int framesOfA) throws Exception {
		short[] sound = TunerHost.tone(146.8, 8000, 3);
		short[] a = TunerHost.tone(110, 8000, 3);
		for (int frame = 1; frame <= framesOfA; frame++) {
			int start = 8192 + (frame - 1) * 2048;
			System.arraycopy(a, start, sound, start, 1024);
		}
		TunerHost host = new TunerHost(sound, 8);
		host.start();
		Set<String> seen = host.watch(3, R.id.guitarImage);
		host.stop();
		return seen;
	}

	@Test
	public void aNewStringIsShownOnlyAfterThreeFramesRunning() throws Exception {
		assertEquals(Set.of("guitar_no_string", "guitar_d"), pictures(2));
		assertEquals(Set.of("guitar_no_string", "guitar_a", "guitar_d"), pictures(3));
	}

	@Test
	public void aFrameBelowTheAmplitudeGateCountsAsNoString() throws Exception {
		short[] sound = TunerHost.tone(110, 8000, 30);
		for (int i = 2 * TunerHost.RATE; i < sound.length; i++) {
			sound[i] /= 16;
		}
		TunerHost host = new TunerHost(sound, 8);
		host.start();
		assertEquals(Set.of("guitar_no_string", "guitar_a"), host.watch(4, R.id.guitarImage));
		assertEquals("guitar_no_string", host.guitar());
		host.stop();
	}
}
