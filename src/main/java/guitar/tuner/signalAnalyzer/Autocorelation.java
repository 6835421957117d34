package guitar.tuner.signalAnalyzer;

public class Autocorelation
{
    private FFTdit fTransform;
	private double[] result;							// fft intermediate result
	/**
	 * Open-string fundamentals in Hz, lowest string first.
	 */
	private final double [] stringFreq = {82.41, 110.00, 146.80, 196.00, 246.90, 329.60};
	/**
	 * Number of periodic peaks each string must show; the 14 columns of listOfPeaks match the
	 * largest value.
	 */
	private final int [] validNumberOfPeaks = {3, 4, 6, 8, 10, 14};
	private double sampleRate;
	private int [] stringIndex;
	private int [] minBand;
	private int [] maxBand;
	private int [][] listOfPeaks;
	
	public Autocorelation(double sampleRate, int signalLength)
	{
		this.sampleRate = sampleRate;
		
		stringIndex = new int[6];
		for (int i=0; i<6; i++)
			stringIndex[i] = (int)(sampleRate/stringFreq[i]);
		minBand = new int[6];
		for (int i=0; i<6; i++)
			minBand[i] = (int)(stringIndex[i] * 0.8);
		maxBand = new int[6];
		for (int i=0; i<6; i++)
			maxBand[i] = (int)(stringIndex[i] * 1.2);
		
		listOfPeaks = new int[6][14];
		
		result = new double[signalLength];
		fTransform = new FFTdit(signalLength);
	}
	
    /**
     * Autocorrelation as the inverse transform of the power spectrum. signal must be as long as
     * signalLength, or the transform returns without changing its state.
     */
    public double[] autoCorelationFft(double[] signal)
    {
		// compute forward Fourier transform (output is kept in the transform's internal storage)
		fTransform.fourier(signal);				
    	
		// power spectrum up to 1000 Hz, higher frequencies are cleared
		int cutOffFreqIndex = (int)(signal.length * 1000 / sampleRate);
		double [] resRe = fTransform.getRe(); 
		double [] resIm = fTransform.getIm();

		for (int i=0; i<cutOffFreqIndex; i++)
		{
			result[i] = (resRe[i] * resRe[i] + resIm[i] * resIm[i]) / (signal.length*signal.length);
			// Bin i is mirrored to N-i (bin 0 to itself), which keeps the spectrum symmetric, so the
			// inverse transform yields a real autocorrelation.
			result[(result.length-i)%result.length] = result[i];
		}
		for (int i=cutOffFreqIndex; i<= result.length-cutOffFreqIndex; i++)
		{
			result[i] = 0; 
		}
		
		fTransform.ifourier(result);
        return fTransform.getAmplitudes();   	
    }
    
    /**
     * Returns the string index 0 to 5, or 6 when no string has all of its peaks.
     */
    public int analyseData(double[] ac)
    {
    	boolean [] candidateString = new boolean[6];
    
    	for (int i=0; i<6; i++)
    		getPeaks(ac, i);
    	
    	for (int s=0; s<6; s++)
    	{
    		// getPeaks zeroes a row unless every required peak was found, so a nonzero first entry
    		// means a complete match.
    		if (listOfPeaks[s][0]>0)
    		{
    			candidateString[s] = true;
    			
    			for (int i=0; (i<s) && candidateString[s]; i++)
    			{
    				if (candidateString[i])
    				{
    					if (isBetterCandidate(ac, s, i))
    						candidateString[i] = false;
    					else
    						candidateString[s] = false;
    				}
    			} 			
    		}
    	}
    		
    	for (int i=0; i<6; i++)
    	{
    		if (candidateString[i]) 
    			return i;
    	}
    	
    	return 6;
    }

    /**
     * Compares the first half plus one peaks of the lower string with every peak of the higher
     * string within half a period, rounded up so that the higher string's peak at half the lag is
     * inside. If any higher-string peak there is larger, the higher string wins.
     */
    private boolean isBetterCandidate(double[] ac, int candidateString, int prevCandidateString)
    {
    	boolean prev = true;
    	int cp = validNumberOfPeaks[prevCandidateString]/2 +1;
    	int halfBand = (listOfPeaks[prevCandidateString][0]+1)/2;

		for (int i=0; (i<cp); i++)
		{
			for (int j=0; (j<validNumberOfPeaks[candidateString]); j++)
			{
				if ((listOfPeaks[candidateString][j] >= listOfPeaks[prevCandidateString][i]-halfBand) &&
					(listOfPeaks[candidateString][j] <= listOfPeaks[prevCandidateString][i]+halfBand))
				{
					if (ac[listOfPeaks[candidateString][j]] > ac[listOfPeaks[prevCandidateString][i]])
					{
						prev = false;
						j = validNumberOfPeaks[candidateString];
						// cp is at most 8, so 14 ends the outer loop.
						i = 14;
					}				
				}
			}
		}
		
		return !prev;
    }
    
    private void getPeaks(double[] ac, int string)
    {
    	int index = minBand[string];
    	int pI = 0;
    	int minIndex = minBand[string];
    	int maxIndex = maxBand[string];
    	
    	while ( (index < ac.length/2) && 
    			(pI < validNumberOfPeaks[string]))
    	{
    		index = getPeak(ac, minIndex, maxIndex);
    		if (index > 0)
    		{
    			listOfPeaks[string][pI] = index;
    			pI++;
    			// index/pI is the mean period so far, and the next peak is searched one period on.
    			// Its window is ±10% of the period, at least 3.
    			int freqIndex = index/pI;
    			if (pI == 1) freqIndex = freqIndex-1;
    			index += freqIndex;
    			int delta = freqIndex/10;
    			if (delta<3) delta = 3;
    			minIndex = index-delta;
    			maxIndex = index+delta;
    		}
    		else break;
    	}
    	
    	if (pI < validNumberOfPeaks[string])
    	{
    		for (int j=0; j<listOfPeaks[string].length; j++)
    			listOfPeaks[string][j] = 0;
    	}
    	
    }
    
    /**
     * Returns 0 when the maximum lies on a window edge or no value is above 0, since neither is a
     * real peak.
     */
    private int getPeak(double [] ac, int minIndex, int maxIndex)
    {
    	double max = 0;
    	int peakIndex = 0;
    	if (minIndex < 0) minIndex = 0;
    	if (maxIndex >= ac.length) maxIndex = ac.length-1;
    	
    	for (int i=minIndex; i<=maxIndex; i++)
    	{
    		if (max<ac[i])
    		{
    			max = ac[i];
    			peakIndex = i;
    		}
    	}
    
    	if ((peakIndex == minIndex) || peakIndex == maxIndex) 
    		return 0;
    	else
    		return peakIndex;
    }
}
