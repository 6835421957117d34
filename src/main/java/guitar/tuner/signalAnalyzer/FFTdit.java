/*
 * Computes an in-place radix-2 decimation-in-time FFT and its inverse for one power-of-two length
 * fixed at construction. Inputs are first read in bit-reversed order from FTConstants and combined
 * in size-2 butterflies, then iterative stages double the group size up to the full length.
 * Results stay in the ftRe and ftIm arrays, which getRe and getIm return directly and every later
 * call overwrites. Input of the wrong length or a non-power-of-two length returns without changing
 * the stored result.
 */
package guitar.tuner.signalAnalyzer;

/**
 * Signal frames needs to be multiplied with particular coefition according 
 * to used windowing function (for example Hanning) externaly before calling 
 * Fourier calculation. 
 * 
 */

public class FFTdit
{
	private double[] ftRe;
	private double[] ftIm;
	private int[] ditArray;
	private int senzitivityAdjust;
	
	public FFTdit(int nElements)
	{
		ftRe = new double[nElements];
		ftIm = new double[nElements];
		// Default scale for getAmplitudes: half the transform length.
		senzitivityAdjust = nElements/2;
		FTConstants ftC = new FTConstants(nElements);
		
		ditArray = ftC.genDit(); 
	}
 
	public void fourier(double[] u)
	{
		if (u.length!=ftRe.length) return;
		
		double logSteps = Math.log(u.length)/Math.log(2.0);
		int steps = (int)logSteps;
		
		if (logSteps != steps) return;
		
		// Size-2 stage with twiddle factor 1; a real input gives zero imaginary parts here.
		for (int i=0; i<u.length; i+=2)
		{
			ftRe[i] = u[ditArray[i]] + u[ditArray[i+1]];					// Real = u[0]+u[1]; Imag = 0;
			ftRe[i+1] = u[ditArray[i]] - u[ditArray[i+1]];
			ftIm[i] = 0;
			ftIm[i+1] = 0;
		}

		// gSize is the butterfly group size and gMax the number of groups. For length 8 the stages
		// are gSize 4 with 2 groups, then gSize 8 with 1 group.
		int gSize = 4;
		int gMax = (u.length)/4;
		do
		{
			final double argHelper = 2 * Math.PI / gSize;
			
			for (int gNumber=0; gNumber<gMax; gNumber++)
			{
				for (int k=0; k<gSize/2; k++)
				{
					final double arg = argHelper * k;
					final double cos = Math.cos(arg);
					final double sin = Math.sin(arg);
					final int evenPosition = gNumber*gSize+k;
					final int oddPosition = evenPosition+gSize/2;
					
					double CkRe = ftRe[oddPosition] * cos;
					double SkRe = ftRe[oddPosition] * sin;
					double CkIm = ftIm[oddPosition] * cos;
					double SkIm = ftIm[oddPosition] * sin;
					
					// The odd slot is written first because it still needs the old even value;
					// updating the even slot first would corrupt it. The twiddle is cos minus i
					// sin.
					ftRe[oddPosition] = ftRe[evenPosition] - CkRe - SkIm;
					ftIm[oddPosition] = ftIm[evenPosition] + SkRe - CkIm;

					ftRe[evenPosition] = ftRe[evenPosition] + CkRe + SkIm;
					ftIm[evenPosition] = ftIm[evenPosition] - SkRe + CkIm;

				}
			}
			
			gSize *= 2;
			gMax /= 2;

		} while (gSize<=u.length);      			
	}

	public void ifourier(double[] u)
	{
		if (u.length!=ftRe.length) return;
		
		double logSteps = Math.log(u.length)/Math.log(2.0);
		int steps = (int)logSteps;
		if (logSteps != steps) return;
		
		for (int i=0; i<u.length; i+=2)
		{
			// Only this first stage halves, so the output is the unscaled inverse divided by two;
			// u is treated as a purely real spectrum.
			ftRe[i] = (u[ditArray[i]] + u[ditArray[i+1]]) / 2;					// Real = u[0]+u[1]; Imag = 0;
			ftRe[i+1] = (u[ditArray[i]] - u[ditArray[i+1]]) / 2;
			ftIm[i] = 0;
			ftIm[i+1] = 0;
		}

		ifourier2(u.length); 			
	}

	/**
	 * Complex spectrum input, with no scaling applied.
	 */
	public void ifourier(double[] reInput, double[] imInput)
	{
		if (reInput.length!=ftRe.length) return;
		
		double logSteps = Math.log(reInput.length)/Math.log(2.0);
		int steps = (int)logSteps;
		
		if (logSteps != steps) return;
		
		for (int i=0; i<reInput.length; i+=2)
		{
			ftRe[i] = reInput[ditArray[i]] + reInput[ditArray[i+1]];
			ftRe[i+1] = reInput[ditArray[i]] - reInput[ditArray[i+1]];
			ftIm[i] = imInput[ditArray[i]] + imInput[ditArray[i+1]];
			ftIm[i+1] = imInput[ditArray[i]] - imInput[ditArray[i+1]];
		}
		
		ifourier2(reInput.length);
	}
	
	private void ifourier2(int length)
	{
		int gSize = 4;
		int gMax = (length)/4;
		do
		{
			final double argHelper = 2 * Math.PI / gSize;
			
			for (int gNumber=0; gNumber<gMax; gNumber++)
			{
				for (int k=0; k<gSize/2; k++)
				{
					final double arg = argHelper * k;
					final double cos = Math.cos(arg);
					final double sin = Math.sin(arg);
					final int evenPosition = gNumber*gSize+k;
					final int oddPosition = evenPosition+gSize/2;
					
					double CkRe = ftRe[oddPosition] * cos;
					double SkRe = ftRe[oddPosition] * sin;
					double CkIm = ftIm[oddPosition] * cos;
					double SkIm = ftIm[oddPosition] * sin;
					
					// Same stage structure as the forward transform, but with the conjugate
					// twiddle cos plus i sin.
					ftRe[oddPosition] = ftRe[evenPosition] - CkRe + SkIm;
					ftIm[oddPosition] = ftIm[evenPosition] - SkRe - CkIm;

					ftRe[evenPosition] = ftRe[evenPosition] + CkRe - SkIm;
					ftIm[evenPosition] = ftIm[evenPosition] + SkRe + CkIm;

				}
			}
			
			gSize *= 2;
			gMax /= 2;

		} while (gSize<=length);      			
	}
	
	public double[] getAmplitudes()
	{
		// Overwrites ftRe with the magnitudes, so getRe afterwards returns amplitudes rather than
		// real parts; ftIm stays unchanged.
		for (int i=0; i<ftRe.length; i++)
				ftRe[i] = (Math.sqrt(ftRe[i]*ftRe[i] + ftIm[i]*ftIm[i]))/senzitivityAdjust;
		
		return ftRe;
	}
	
	public double[] getRe()
	{
		return ftRe;
	}
	
	public double[] getIm()
	{
		return ftIm;
	}
	
	public void setSenzitivity(int s)
	{
		// Each sensitivity step removes a tenth of the default divisor. For length 4096: 2048 -
		// 204 * s, so s = 3 gives 1436.
		senzitivityAdjust = ftRe.length/2;
		senzitivityAdjust = senzitivityAdjust - (senzitivityAdjust/10) * s;
	}
}
