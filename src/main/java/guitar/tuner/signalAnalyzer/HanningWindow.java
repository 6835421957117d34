/*
 * Builds a Hann window, storing each coefficient's rounded reciprocal, or Integer.MAX_VALUE where
 * the coefficient is zero.
 */
package guitar.tuner.signalAnalyzer;

public class HanningWindow
{
	public int[] window;
	
	public HanningWindow(int size)
	{
		window = new int[size];
		for (int i=0; i<size; i++)
		{
			double temp = 0.5*(1-Math.cos(2*Math.PI*i/(size-1)));
			
			// stores the reciprocal of the window coefficient
			if (temp==0) window[i] = Integer.MAX_VALUE;
			else window[i] = (int)(Math.round(1 / temp));
		}
	}
}
