package guitar.tuner.mic;

public class MicJob implements IMicJob
{
	private double[] fftBuffer;
	private double[] acBuffer;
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
	public MicJob(int resampleFft, int resampleAc)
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
	public double[] getFrame()
	{
		return fftBuffer;
	}
	
	/**
	 * Initialize the buffers for recording a new frame.
	 * 
	 * @param fftBuffer
	 * @param fftBufferOffset
	 * @param acBuffer
	 * @param acBufferOffset
	 */
	public void initFrameRecord(double[] fftBuffer, int fftBufferOffset,
								double[] acBuffer, int acBufferOffset)
	{
		this.fftBuffer = fftBuffer;
		this.acBuffer = acBuffer;
		fftIndex = fftBufferOffset;
		acIndex = acBufferOffset;
		// Both resample counters restart, so a new frame begins at the first sample of the next
		// read.
		startCounterFft = 0;
		startCounterAc = 0;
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
		
		// Same loop as IntMicJob: k counts samples, and the loop stops at the end of the read or
		// when the FFT buffer is full.
		for (k = startCounterFft; (k < (maxBuffCur/2)) && (((fftBuffer.length) > (fftIndex + c)));  k += resampleFft, c++)
		{
			// sample is 16bit signed int in little endian format (first byte is less significant)
			fftBuffer[fftIndex + c] = (short)((buffCur[k*2 + 1]<<8)&0xff00)  |
					                  (buffCur[k*2]&0x00ff);				// cur sample
		}
		
		fftIndex += c;
		// Next start offset: with resampleFft=2, start 1 and 9 samples read, k takes 1,3,5,7, so
		// c=4 and the next read starts at 2*4-9+1=0.
		startCounterFft = resampleFft * c - (maxBuffCur/2) + startCounterFft;

		k = startCounterAc;
		c = 0;
		
		for (k = startCounterAc; (k < (maxBuffCur/2)) && ((acBuffer.length) > (acIndex + c));  k += resampleAc, c++)
		{
			// sample is 16bit signed int in little endian format (first byte is less significant)
			acBuffer[acIndex + c] = (short)((buffCur[k*2 + 1]<<8)&0xff00)  |
					                (buffCur[k*2]&0x00ff);				// cur sample
		}
		
		acIndex += c;
		startCounterAc = resampleAc * c - (maxBuffCur/2) + startCounterAc;
		
		// True only when the FFT buffer is filled exactly; the loop bound keeps fftIndex from
		// going past its length.
		if (fftIndex == fftBuffer.length) return true;
		return res;
	}

	/**
	 * Returns number of samples that Mic should deliver for valid operation of this Job.
	 * 
	 * @return
	 */
	public int getRequestedNrOfSamples()
	{
		// Raw samples still needed: 24 slots left at step 2 give 48.
		return (fftBuffer.length-fftIndex)*resampleFft;
	}

	/**
	 * Samples are stored as doubles, so no shift or offset is needed.
	 */
	public void postProcess()
	{	
	}
	
}
