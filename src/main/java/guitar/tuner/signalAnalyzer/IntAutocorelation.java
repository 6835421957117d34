/*
 * Finds which of six open strings a signal belongs to by looking for evenly spaced peaks in its
 * autocorrelation. autoCorelationFft builds the autocorrelation in the shared res buffer: it takes
 * the power spectrum, clears the bins above 1000 Hz and transforms back. analyseData reads that
 * same buffer, so it must follow a call to autoCorelationFft.
 */
package guitar.tuner.signalAnalyzer;

public class IntAutocorelation {
	private final double stringFreq[] = { 82.41, 110.0, 146.8, 196, 246.9, 329.6 };
	private final int validNumberOfPeaks[] = { 3, 4, 6, 8, 10, 14 };
	private double sampleRate;
	private int stringIndex[];
	private int minBand[], maxBand[];
	private int listOfPeaks[][];
	private int res[];
	private IntFFTdit fTransform;

	public IntAutocorelation(double sampleRate, int signalLength, int nd) {
		int i;
		this.sampleRate = sampleRate;
		stringIndex = new int[6];
		for (i = 0; i < 6; i++) {
			// Lag of one period in samples, with a search band of plus or minus 10%: 8000 / 82.41
			// gives 97, with a band from 87 to 106.
			stringIndex[i] = (int) (sampleRate / stringFreq[i]);
		}
		minBand = new int[6];
		for (i = 0; i < 6; i++) {
			minBand[i] = (int) (stringIndex[i] * 0.9);
		}
		maxBand = new int[6];
		for (i = 0; i < 6; i++) {
			maxBand[i] = (int) (stringIndex[i] * 1.1);
		}
		listOfPeaks = new int[6][14];
		res = new int[signalLength];
		fTransform = new IntFFTdit(signalLength, nd);
	}

	public int[] autoCorelationFft(int[] signal) {
		int i;
		fTransform.fourier(signal);
		// This is the bin of 1000 Hz. With 1024 samples at 8000 Hz it is 128, so bins 128 to 896
		// are cleared before the inverse transform.
		int cutOffFreqIndex = (int) (signal.length * 1000 / sampleRate);
		fTransform.getPowerSpectrum(res);

		for (i = cutOffFreqIndex; i <= res.length - cutOffFreqIndex; i++) {
			res[i] = 0;
		}

		fTransform.ifourier(res);
		fTransform.getAmplitudes(res);

		return res;
	}

	public int analyseData() {
		boolean candidateString[]=new boolean[6]; 
		int detectedString = 6;
		int i;
		for (i = 0; i < 6; i++) {
			getPeaks(res, i);
		}
		for (int s = 0; s < 6; s++) {
			if (listOfPeaks[s][0] > 0) {
				candidateString[s] = true;
				for (i = 0; i < s && candidateString[s]; i++) {
					if (candidateString[i]) {
						if (isBetterCandidate(res, s, i)) {
							candidateString[i] = false;
						} else {
							candidateString[s] = false;
						}
					}
				}
			}
		}
		//return first candidate string index
		for(i=0;i<6;i++){
			if(candidateString[i]){
				detectedString=i;
				break;
			}
		}
		
		return detectedString;
	}

	/**
	 * Returns true when a peak of candidateString is higher than one of the first cp peaks of
	 * prevCandidateString and lies within 0.625 times that string's first lag of it. For a first
	 * lag of 97, halfBand is 48 + 12 = 60.
	 */
	private boolean isBetterCandidate(int[] ac, int candidateString, int prevCandidateString) {
		boolean ok = true;
		int cp=validNumberOfPeaks[prevCandidateString]/2+1;
		int halfBand = (listOfPeaks[prevCandidateString][0] >> 1) + (listOfPeaks[prevCandidateString][0] >> 3);
		for (int i = 0; i < cp; i++) {
			for (int j = 0; j < validNumberOfPeaks[candidateString]; j++) {
				
					if ((listOfPeaks[candidateString][j] >= (listOfPeaks[prevCandidateString][i] - halfBand))
						&& (listOfPeaks[candidateString][j] <= (listOfPeaks[prevCandidateString][i] + halfBand))) {
					if (ac[listOfPeaks[candidateString][j]] > ac[listOfPeaks[prevCandidateString][i]]) {
						ok = false;
						i = j = validNumberOfPeaks[candidateString];
					}
				}
			}
		}
		return !ok;
	}

	private void getPeaks(int[] ac, int string) {
		int index = minBand[string];
		int minIndex = minBand[string];
		int maxIndex = maxBand[string];
		int count = 0;
		int i = stringIndex[string];
		while (index < ac.length / 2 && count < validNumberOfPeaks[string]) {
			index = getPeak(ac, minIndex, maxIndex);
			if (index > 0) {
				listOfPeaks[string][count] = index;
			} else {
				break;
			}
			count++;
			// The next lag comes from the average spacing so far. A first peak at 97 gives a step
			// of 96 and a window of 193 plus or minus 9; a second peak at 194 then gives a step of
			// 97.
			i = index / count;
			if(count==1){
				i--;
			}
			index += i;
			int delta = i / 10;
			if (delta < 3) {
				delta = 3;
			}
			minIndex = index - delta;
			maxIndex = index + delta;
		}
		// A string that misses any required peak gets an all-zero row, which analyseData skips as
		// no candidate.
		if (count < validNumberOfPeaks[string]) {
			for (i = 0; i < listOfPeaks[string].length; i++) {
				listOfPeaks[string][i] = 0;
			}
			return;
		}
	}

	/**
	 * Clamping keeps i - 1 and i + 1 inside the array. Returns the highest local maximum with a
	 * positive value, the first one on ties, or 0 when there is none.
	 */
	private int getPeak(int[] ac, int minIndex, int maxIndex) {
		int max = 0;
		int peakIndex = 0;
		if (minIndex < 1) {
			minIndex = 1;
		}
		if(maxIndex>=ac.length-1){
			maxIndex=ac.length-2;
		}
		for (int i = minIndex; i <= maxIndex; i++) {
			if (ac[i] >= ac[i - 1] && ac[i] >= ac[i + 1]) {
				if (max < ac[i]) {
					max = ac[i];
					peakIndex = i;
				}
			}
		}
		return peakIndex;
	}

}
