/*
 * Plays a WAV file into the app at real-time speed and prints the guitar picture and the lit
 * indicators at every half second of sound. It can also save a PNG of the whole window at the end.
 * The reader checks two tag words in the header, then steps through the chunks, taking the format
 * fields from one chunk and the start of the samples from another, and refuses any file that is
 * not 16-bit mono PCM at 8000 Hz.
 */
package guitar.tuner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays a WAV file into the app's microphone and prints what the main screen shows.
 * mvn -q test -Dtest=TunerRun -Dwav=FILE [-Dshot=PNG]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TunerRun {

	@Test
	public void run() throws Exception {
		String wav = System.getProperty("wav");
		if (wav == null) {
			throw new IllegalArgumentException("name the sound to play: -Dwav=FILE");
		}
		short[] sound = read(wav);
		TunerHost host = new TunerHost(sound, 1);
		Activity activity = host.start();
		// The steps run to one second past the end of the sound: 2 s of sound (16000 samples)
		// gives halves 1 to 6, and the last step is at 3.0 s.
		for (int half = 1; half <= 2 * sound.length / TunerHost.RATE + 2; half++) {
			String lit = String.join(" ", host.watch(half / 2.0));
			System.out.printf("%5.1f s  %-16s  lit: %s%n", half / 2.0, host.guitar(), lit.isEmpty() ? "none" : lit);
		}
		String shot = System.getProperty("shot");
		if (shot != null) {
			View screen = activity.getWindow().getDecorView();
			// Native graphics mode lets the decor view draw real pixels into this bitmap.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream(shot)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		host.stop();
	}

	/** The samples of a 16-bit mono PCM WAV file at 8000 Hz; any other format is refused. */
	static short[] read(String file) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
		// data stays -1 until the sample chunk is found, and the check below refuses that value.
		int format = 0, channels = 0, rate = 0, bits = 0, data = -1, length = 0;
		if (b.limit() >= 12 && b.getInt(0) == 0x46464952 && b.getInt(8) == 0x45564157) {
			// Each chunk is an 8-byte header (id, then body length) followed by its body, padded
			// to an even size. A 5-byte chunk at 12 moves p to 12 + 8 + 5 + 1 = 26.
			for (int p = 12; p + 8 <= b.limit(); p += 8 + length + (length & 1)) {
				length = b.getInt(p + 4);
				if (b.getInt(p) == 0x20746d66) {
					// Offsets into the format body: 0 is the format code, 2 the channel count, 4
					// the sample rate and 14 the bits per sample.
					format = b.getShort(p + 8);
					channels = b.getShort(p + 10);
					rate = b.getInt(p + 12);
					bits = b.getShort(p + 22);
				} else if (b.getInt(p) == 0x61746164) {
					data = p + 8;
					// length still holds this chunk's size, and the copy below uses it.
					break;
				}
			}
		}
		if (format != 1 || channels != 1 || rate != TunerHost.RATE || bits != 16 || data < 0) {
			throw new IllegalArgumentException(file + " is not a 16-bit mono PCM WAV at 8000 Hz (format " + format
					+ ", " + channels + " channels, " + rate + " Hz, " + bits + " bits)");
		}
		// A truncated file yields only the samples that are present, and an odd trailing byte is
		// dropped.
		short[] sound = new short[Math.min(length, b.limit() - data) / 2];
		b.position(data);
		// The short view keeps the buffer's little-endian order.
		b.asShortBuffer().get(sound);
		return sound;
	}
}
