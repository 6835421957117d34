/*
 * Checks EvnoNex's fixed-point results with ten fractional bits, where one is 1024: a square root,
 * and cosine and sine at each fraction of a turn.
 */
package evnoNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvnoNexTest {

	@Test
	public void sqrtOfFourIsTwoAtTenDecimals() {
		// At this scale 4096 is 4 and 2048 is 2.
		assertEquals(2048, new EvnoNex(16, 10).sqrt(4096));
	}

	@Test
	public void cosAndSinKeepTheirSignsThroughTheFourQuadrants() {
		EvnoNex e = new EvnoNex(16, 10);
		// N=8 reads the table built for 16 at every second entry.
		for (int n : new int[] {8, 16}) {
			for (int k = 0; k < n; k++) {
				// The tolerance of 1 is one unit of 1/1024.
				assertEquals(1024 * Math.cos(2 * Math.PI * k / n), e.cos(k, n), 1);
				assertEquals(1024 * Math.sin(2 * Math.PI * k / n), e.sin(k, n), 1);
			}
		}
	}
}
