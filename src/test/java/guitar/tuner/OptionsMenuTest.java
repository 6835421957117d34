/*
 * Checks the options menu and the screens it opens. Each menu item must start its own screen. The
 * sensitivity seek bar maps progress 0 to 20 onto levels -10 to 10 and saves the level on pause,
 * where the next tuner run uses it. The visualization choice is saved in the same way and decides
 * the main screen's view. The About page must show the app's name and a description.
 */
package guitar.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import guitar.tuner.gui.SpecterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Before
	public void restart() {
		TunerHost.restart();
	}

	@Test
	public void eachItemOpensItsScreen() throws Exception {
		// An empty sound gives only silence; this test needs the main screen, not tuning.
		TunerHost host = new TunerHost(new short[0], 8);
		Activity main = host.start();
		// The PopupMenu only supplies an empty Menu for the activity to fill; any view on the
		// screen serves as its anchor.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.good)).getMenu();
		main.onCreateOptionsMenu(menu);
		int[] items = {R.id.mic_sensitivity, R.id.visualizationMenu, R.id.about};
		Class<?>[] screens = {MicSensitivity.class, VisualizationSelector.class, About.class};
		for (int i = 0; i < items.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen that its own item started.
			menu.performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		host.stop();
	}

	@Test
	public void seekBarSetsTheSensitivityThatTheNextTunerRunsWith() throws Exception {
		short[] quiet = TunerHost.tone(110, 600, 30);
		// Before any setting, this quiet A is not recognised.
		assertEquals("guitar_no_string", TunerHost.recognised(quiet));
		ActivityController<MicSensitivity> screen = Robolectric.buildActivity(MicSensitivity.class).setup();
		SeekBar bar = screen.get().findViewById(R.id.seekBar);
		// The bar opens at 10, midway between the two ends set below.
		assertEquals(10, bar.getProgress());
		bar.setProgress(0);
		assertEquals(-10, MicSensitivity.micSensitivityLevel);
		bar.setProgress(20);
		assertEquals(10, MicSensitivity.micSensitivityLevel);
		// Pausing stores the level under "micSensitivity" in the activity's own preferences. The
		// next run then finds the same quiet tone as A at level 10.
		screen.pause();
		assertEquals(10, screen.get().getPreferences(0).getInt("micSensitivity", 0));
		assertEquals("guitar_a", TunerHost.recognised(quiet));
	}

	@Test
	public void specterChoiceIsSavedAndBuildsTheMainScreensView() throws Exception {
		ActivityController<VisualizationSelector> screen = Robolectric.buildActivity(VisualizationSelector.class).setup();
		RadioGroup group = screen.get().findViewById(R.id.RadioGroup1);
		// The value display is the choice selected when nothing has been saved.
		assertEquals(R.id.radioButtonValue, group.getCheckedRadioButtonId());
		screen.get().findViewById(R.id.radioButtonSpecter).performClick();
		assertEquals(R.id.radioButtonSpecter, VisualizationSelector.visualization);
		screen.pause();
		assertEquals(R.id.radioButtonSpecter, screen.get().getPreferences(0).getInt("vizualization", 0));
		// The next main screen reads the saved choice and builds its view with SpecterView.
		TunerHost host = new TunerHost(new short[0], 8);
		Activity main = host.start();
		assertTrue(ReflectionHelpers.getField(main.findViewById(R.id.visualization), "visualizationStrategy") instanceof SpecterView);
		host.stop();
	}

	@Test
	public void aboutShowsTheAppAndWhatItDoes() {
		About about = Robolectric.setupActivity(About.class);
		// The first child of the content frame is the layout root, and its first two children are
		// the title and the description.
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.app_name), ((TextView) page.getChildAt(0)).getText().toString());
		assertTrue(((TextView) page.getChildAt(1)).getText().toString().contains("guitar string"));
	}
}
