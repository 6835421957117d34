/*
 * Drives the whole app through TunerHost's played microphone, eight times faster than real time,
 * and checks which tuning indicators light and which guitar picture shows for a given pitch and
 * loudness. The second test sets both settings screens, pauses them so they save, clears the
 * statics and checks that the saved choices reach the main screen and come back on the settings
 * screens.
 */
package guitar.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.Collections;
import java.util.Set;

import guitar.tuner.gui.SpecterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GuitarTunerActivityTest {

	@Before
	public void restart() {
		// Each test starts with the settings unread, whatever an earlier test left in them.
		TunerHost.restart();
	}

	private static String tune(double freq, double amplitude, Set<String> lit) throws Exception {
		TunerHost host = new TunerHost(TunerHost.tone(freq, amplitude, 30), 8);
		host.start();
		// The first 3 s let the reading settle, and what they lit is dropped; only indicators lit
		// between 3 s and 5 s of sound are compared.
		host.watch(3);
		Set<String> seen = host.watch(5);
		String guitar = host.guitar();
		host.stop();
		assertEquals(lit, seen);
		return guitar;
	}

	@Test
	public void showsTheStringAndTheWayToTuneIt() throws Exception {
		// 110 Hz is A: 2.5 Hz flat asks to tune higher and 2.5 Hz sharp asks to tune lower.
		// Amplitude 0 is silence, which lights nothing and shows no string.
		assertEquals("guitar_a", tune(107.5, 8000, Set.of("higher")));
		assertEquals("guitar_a", tune(110, 8000, Set.of("good")));
		assertEquals("guitar_a", tune(112.5, 8000, Set.of("lower")));
		assertEquals("guitar_no_string", tune(110, 0, Collections.emptySet()));
	}

	@Test
	public void savedSettingsReachTheFirstMainScreenAfterARestart() throws Exception {
		ActivityController<MicSensitivity> mic = Robolectric.buildActivity(MicSensitivity.class).setup();
		((SeekBar) mic.get().findViewById(R.id.seekBar)).setProgress(16);
		// Pausing is what writes the setting to preferences, so restart() can clear the static and
		// the main screen must read the setting back.
		mic.pause();
		ActivityController<VisualizationSelector> chooser = Robolectric.buildActivity(VisualizationSelector.class).setup();
		chooser.get().findViewById(R.id.radioButtonSpecter).performClick();
		chooser.pause();
		TunerHost.restart();
		// OptionsMenuTest shows that a tone this quiet is no string at the starting sensitivity,
		// so seeing A here shows the saved level was applied.
		TunerHost host = new TunerHost(TunerHost.tone(110, 600, 30), 8);
		Activity main = host.start();
		assertTrue(ReflectionHelpers.getField(main.findViewById(R.id.visualization), "visualizationStrategy") instanceof SpecterView);
		host.watch(3);
		assertEquals("guitar_a", host.guitar());
		host.stop();
		// Fresh screens open with the saved values.
		mic = Robolectric.buildActivity(MicSensitivity.class).setup();
		assertEquals(16, ((SeekBar) mic.get().findViewById(R.id.seekBar)).getProgress());
		chooser = Robolectric.buildActivity(VisualizationSelector.class).setup();
		assertEquals(R.id.radioButtonSpecter, ((RadioGroup) chooser.get().findViewById(R.id.RadioGroup1)).getCheckedRadioButtonId());
	}
}
