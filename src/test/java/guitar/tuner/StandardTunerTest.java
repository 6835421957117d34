/*
 * Checks string recognition end to end by building sounds sample by sample and watching the guitar
 * picture. A new string shows only after three frames in a row agree. A frame that is too quiet
 * counts as no string. A stretch with nothing in the searched bands does not end tuning. A failed
 * microphone read ends the tuner thread and releases the recorder.
 */
package guitar.tuner;

import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** StandardTuner's rules, through the app. Its frames: 8192 samples, then 2048 more each. */
@RunWith(RobolectricTestRunner.class)
public class StandardTunerTest {

	@Before
	public void restart() {
		TunerHost.restart();
	}

	/** D throughout, but for A in the autocorrelation samples (a frame's first 1024) of frames 1 to n. */
	private static Set<String> pictures(int framesOfA) throws Exception {
		// Three seconds of D at 146.8 Hz, into which A is pasted.
		short[] sound = TunerHost.tone(146.8, 8000, 3);
		short[] a = TunerHost.tone(110, 8000, 3);
		for (int frame = 1; frame <= framesOfA; frame++) {
			// Frame 1 starts after the first 8192 samples and each later frame starts 2048 samples
			// on, so frame 3 starts at 8192 + 2*2048 = 12288.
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
		// Two frames of A never change the picture away from D; three frames do.
		assertEquals(Set.of("guitar_no_string", "guitar_d"), pictures(2));
		assertEquals(Set.of("guitar_no_string", "guitar_a", "guitar_d"), pictures(3));
	}

	@Test
	public void aFrameBelowTheAmplitudeGateCountsAsNoString() throws Exception {
		short[] sound = TunerHost.tone(110, 8000, 30);
		// From 2 s onwards the tone drops to a sixteenth of its level.
		for (int i = 2 * TunerHost.RATE; i < sound.length; i++) {
			sound[i] /= 16;
		}
		TunerHost host = new TunerHost(sound, 8);
		host.start();
		// A shows first, and by 4 s of sound the quiet part has switched the picture to no string.
		assertEquals(Set.of("guitar_no_string", "guitar_a"), host.watch(4, R.id.guitarImage));
		assertEquals("guitar_no_string", host.guitar());
		host.stop();
	}

	/** An E of only its 7th to 9th harmonics, whose searched bands fall to zero as it stops, then A. */
	@Test
	public void tuningGoesOnThroughAFrameWithNothingInTheStringsBand() throws Exception {
		// The base is 7 s of A; the loop overwrites its first 4.5 s.
		short[] sound = TunerHost.tone(110, 8000, 7);
		for (int i = 0; i < 4.5 * TunerHost.RATE; i++) {
			double v = 0;
			for (int h = 7; h <= 9; h++) {
				// A period of 97 samples is about 82.5 Hz at 8000 Hz, so harmonics 7 to 9 lie near
				// 577 to 742 Hz.
				v += 450 * Math.sin(2 * Math.PI * h * (i % 97) / 97);
			}
			// Harmonics play for the first 3 s and silence until 4.5 s; A plays from 4.5 s on.
			sound[i] = (short) (i < 3 * TunerHost.RATE ? Math.round(v) : 0);
		}
		TunerHost host = new TunerHost(sound, 8);
		host.start();
		assertEquals(Set.of("guitar_no_string", "guitar_e", "guitar_a"), host.watch(7, R.id.guitarImage));
		host.stop();
	}

	@Test
	public void aFailedReadEndsTuningWithTheLineReleased() throws Exception {
		List<AudioRecord> records = new CopyOnWriteArrayList<>();
		// Every recorder gets a source whose reads all fail, and each recorder is kept so the test
		// can check its state.
		ShadowAudioRecord.setSourceProvider(record -> {
			records.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
					return AudioRecord.ERROR_INVALID_OPERATION;
				}
			};
		});
		ActivityController<GuitarTunerActivity> controller = Robolectric.buildActivity(GuitarTunerActivity.class).setup();
		// The tuner's thread opens the line, fails its first read and ends.
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for a recorder to appear and leave the initialized state; releasing it
		// sets the state to uninitialized.
		while (System.currentTimeMillis() < end && (records.isEmpty() || records.get(0).getState() == AudioRecord.STATE_INITIALIZED)) {
			Thread.sleep(10);
		}
		assertEquals(AudioRecord.STATE_UNINITIALIZED, records.get(0).getState());
		controller.pause();
	}
}
