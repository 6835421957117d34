/*
 * Builds the bit-reversed index order for a power-of-two length and can print it as a Java array
 * literal; printResult shows zeros unless genDit ran first.
 */
package guitar.tuner.signalAnalyzer;

public class FTConstants
{
	private int [] ditArray;
	private int nElements;
	
	public FTConstants(int ne)
	{
		nElements = ne;
		ditArray = new int[ne];
	}
	
	public void printResult()
	{
		System.out.print("int [] dit = {");
		for (int i=0; i< nElements-1; i++)
		{
			System.out.print(ditArray[i]+", ");
			if (i%8==7) System.out.print("\n              ");
		}
		System.out.println(ditArray[nElements-1]+"};");
	}
	
	// bit-reversed index order for the decimation-in-time FFT
	public int [] genDit()
	{
		// Each pass copies the filled prefix shifted by s. For 8: [0,4], then [0,4,2,6], then
		// [0,4,2,6,1,5,3,7].
		ditArray[0] = 0; ditArray[1] = nElements/2;
		if (nElements>2)
		{
			int s = nElements/4;
			int gSize = 2;
			
			do
			{
				for (int i=0; i<gSize; i++)
				{
					ditArray[gSize+i] = ditArray[i] + s;
				}
				
				gSize *= 2;
				s /= 2;
			} while (s>0);
		}
		return ditArray;
	}
}
