package guitar.tuner.mic;

public class IntMicJob implements IMicJob
{
	private int[] fftBuffer;
	private int[] acBuffer;
	private int min;
	private int max;
	private int resampleFft;
	private int resampleAc;
	private int fftIndex;
	private int acIndex;
	private int startCounterFft;
	private int startCounterAc;
	
	/**
	 * Creates a micJob with given resample rates.
	 * Use initFrameRecord() to initialize it for recording.
	 * 
	 * @param resampleFft	step between samples stored into the FFT buffer
	 * @param resampleAc	step between samples stored into the autocorrelation buffer
	 */
	public IntMicJob(int resampleFft, int resampleAc)
	{
		this.resampleFft = resampleFft;
		this.resampleAc = resampleAc;
		fftIndex = 0;
		acIndex = 0;
		startCounterFft = 0; 
		startCounterAc = 0;
	}
	
	/**
	 * This method returns the FFT sample buffer.
	 * 
	 * @return
	 */
	public int[] getFrame()
	{
		return fftBuffer;
	}
	
	/**
	 * Initialize the buffers for recording a new frame.
	 * 
	 * @param fftBuffer
	 * @param fftBufferOffset
	 * @param acBuffer
	 */
	public void initFrameRecord(int[] fftBuffer, int fftBufferOffset,
			int[] acBuffer)
	{
		this.fftBuffer = fftBuffer;
		this.acBuffer = acBuffer;
		fftIndex = fftBufferOffset;
		acIndex = 0;
		// Starting at the extremes lets the first sample set both min and max.
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
	}

	/**
	 * This method is called by Mic class. Requested frame is assembled from 16bit
	 * little endian samples, resampled by resampleFft and resampleAc.
	 * 
	 * @param buffCur
	 * @param maxBuffCur
	 * @return true when the FFT buffer is full
	 */
	public boolean update(byte[] buffCur, int maxBuffCur)
	{
		boolean res = false;
		
		int k = startCounterFft;
		int c = 0;
		
		// k counts 16-bit samples, so a read of maxBuffCur bytes holds maxBuffCur/2 of them; the
		// loop also stops when the FFT buffer is full.
		for (k = startCounterFft; (k < (maxBuffCur/2)) && (((fftBuffer.length) > (fftIndex + c)));  k += resampleFft, c++)
		{
			// sample is 16bit signed int in little endian format (first byte is less significant)
			fftBuffer[fftIndex + c] = (short)((buffCur[k*2 + 1]<<8)&0xff00)  |
					                  (buffCur[k*2]&0x00ff);				// cur sample
		}
		
		fftIndex += c;

		if (fftBuffer.length > fftIndex)
		{
			// Carries the resample phase into the next read. With resampleFft=3 and 10 samples
			// read, k takes 0,3,6,9, so c=4 and the next read starts at sample 3*4-10=2.
			startCounterFft = resampleFft * c - (maxBuffCur/2) + startCounterFft;
		}
		else
		{
			res = true;
		}
			

		k = startCounterAc;
		c = 0;
		
		for (k = startCounterAc; (k < (maxBuffCur/2)) && ((acBuffer.length) > (acIndex + c));  k += resampleAc, c++)
		{
			// sample is 16bit signed int in little endian format (first byte is less significant)
			acBuffer[acIndex + c] = (short)((buffCur[k*2 + 1]<<8)&0xff00)  |
					                (buffCur[k*2]&0x00ff);				// cur sample
			// The range of the autocorrelation samples is kept for postProcess.
			if (min>acBuffer[acIndex + c]) min = acBuffer[acIndex + c];
			if (max<acBuffer[acIndex + c]) max = acBuffer[acIndex + c];
		}

		acIndex += c;
		if (acBuffer.length > acIndex)
		{
			startCounterAc = resampleAc * c - (maxBuffCur/2) + startCounterAc;
		}

		// Completion depends only on the FFT buffer; the autocorrelation buffer may still be
		// partly filled.
		if (fftIndex >= fftBuffer.length) return true;
		
		return res;
	}

	/**
	 * Returns number of samples that Mic should deliver for valid operation of this Job.
	 * 
	 * @return
	 */
	public int getRequestedNrOfSamples()
	{
		int res = fftBuffer.length - fftIndex;
		// Counts raw input samples, not stored ones: 100 slots left at step 4 need 400 samples.
		if (res > 0) res *= resampleFft;
		else res = 0;

		return res;
	}

	/**
	 * Shifts the autocorrelation samples to non-negative values,
	 * halving them when the range gets too large.
	 * 
	 */
	public void postProcess()
	{	
		int shiftFactor = 0;
		
		// min becomes the offset to add: -min when negative, otherwise 0. For samples from -100 to
		// 50 the offset is 100.
		if (min<0) min = -min;
		else min = 0;
		
		// Halve the samples when the range after the offset reaches 2^30-1.
		if ((max+min)>=((1<<30)-1))
		{
			shiftFactor = 1;
		}
		
		if (min>0 || (shiftFactor==1))
		{
			for (int i=0; i<acBuffer.length; i++)
			{
				acBuffer[i] = (acBuffer[i]>>shiftFactor)+min;
			}
		}
	}
	
}
