package guitar.tuner;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuitarTunerActivityTest {

	private static String tune(double freq, double amplitude, Set<String> lit) throws Exception {
		TunerHost host = new TunerHost(TunerHost.tone(freq, amplitude, 30), 4);
		host.start();
		host.watch(1500);
		Set<String> seen = host.watch(800);
		String guitar = host.guitar();
		host.stop();
		assertEquals(lit, seen);
		return guitar;
	}

	@Test
	public void showsTheStringAndTheWayToTuneIt() throws Exception {
		assertEquals("guitar_a", tune(107.5, 8000, Set.of("higher")));
		assertEquals("guitar_a", tune(110, 8000, Set.of("good")));
		assertEquals("guitar_a", tune(112.5, 8000, Set.of("lower")));
		assertEquals("guitar_no_string", tune(110, 0, Collections.emptySet()));
	}
}
