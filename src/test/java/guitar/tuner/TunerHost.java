package guitar.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the app hosted by Robolectric, with ShadowAudioRecord's microphone playing 16-bit
 * samples at 8000 Hz, then silence. The sound starts when the test first watches the screen, and
 * each read blocks for the time its samples last, divided by speed.
 */
public class TunerHost implements ShadowAudioRecord.AudioRecordSource {
	public static final int RATE = 8000;
	private final short[] sound;
	private final double speed;
	private volatile long played;
	private long start;
	private final CountDownLatch listening = new CountDownLatch(1);
	private ActivityController<? extends Activity> controller;

	public TunerHost(short[] sound, double speed) {
		this.sound = sound;
		this.speed = speed;
		ShadowAudioRecord.setSource(this);
	}

	/** A string's tone: the fundamental and three harmonics, each weaker than the last. */
	public static short[] tone(double freq, double amplitude, double seconds) {
		short[] s = new short[(int) (seconds * RATE)];
		for (int i = 0; i < s.length; i++) {
			double v = 0;
			for (int h = 1; h <= 4; h++) {
				v += Math.sin(2 * Math.PI * freq * h * i / RATE) / h;
			}
			s[i] = (short) (amplitude * v / 2.1);
		}
		return s;
	}

	@Override
	public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
		if (start == 0) {
			try {
				listening.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			start = System.nanoTime();
		}
		for (int i = 0; i + 1 < size; i += 2, played++) {
			short v = played < sound.length ? sound[(int) played] : 0;
			data[offset + i] = (byte) v;
			data[offset + i + 1] = (byte) (v >> 8);
		}
		long wait = start + (long) (played * 1e9 / RATE / speed) - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}

	/** Sets the settings' statics back to their initial values, as a new process of the app has them. */
	public static void restart() {
		MicSensitivity.micSensitivityLevel = -1;
		VisualizationSelector.visualization = -1;
	}

	/** Plays sound into the app, started anew, and returns the guitar picture shown at 3 s of sound. */
	public static String recognised(short[] sound) throws Exception {
		TunerHost host = new TunerHost(sound, 8);
		host.start();
		host.watch(3);
		String guitar = host.guitar();
		host.stop();
		return guitar;
	}

	/** The seconds of sound that the microphone has delivered. */
	public double seconds() {
		return (double) played / RATE;
	}

	/** Starts the activity that the manifest's launcher intent names: created, started, resumed. */
	public Activity start() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(main, intent).setup();
		return controller.get();
	}

	/** Runs the main looper until the microphone has played this second; returns the indicators lit. */
	public Set<String> watch(double second) throws InterruptedException {
		return watch(second, R.id.higher, R.id.good, R.id.lower);
	}

	/**
	 * Runs the main looper's messages one by one until the microphone has played this second of
	 * sound and none is left, or 30 s have passed; returns the pictures, other than unlit ones,
	 * that the views with these ids showed after any message. Frames that end two frames (0.512
	 * s) before the second have been drawn by then.
	 */
	public Set<String> watch(double second, int... views) throws InterruptedException {
		listening.countDown();
		Set<String> lit = new TreeSet<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				if (seconds() >= second) {
					break;
				}
				Thread.sleep(2);
				continue;
			}
			looper.runOneTask();
			for (int id : views) {
				String shown = shown(id);
				if (!shown.endsWith("_inactive")) {
					lit.add(shown);
				}
			}
		}
		return lit;
	}

	/** The resource name of the picture that the view with this id shows. */
	public String shown(int id) {
		ImageView view = controller.get().findViewById(id);
		int resource = ReflectionHelpers.getField(view, "mResource");
		return view.getResources().getResourceEntryName(resource);
	}

	public String guitar() {
		return shown(R.id.guitarImage);
	}

	/** Pauses the activity, so its tuner thread ends and closes the line. */
	public void stop() {
		listening.countDown();
		controller.pause();
	}
}
