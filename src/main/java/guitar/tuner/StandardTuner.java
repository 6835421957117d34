/*
 * Works out which guitar string is sounding in microphone audio and whether it is flat, sharp or
 * in tune. tune calls init to open the microphone, then loops: it records the next overlapping
 * frame in the background while it analyses the current one. An FFT gives loudness and spectrum,
 * and autocorrelation picks the string. A string must repeat over several frames to become
 * current; its interpolated spectrum peak is then checked against a tolerance band and the result
 * goes to the TunerGui.
 */
package guitar.tuner;

import android.util.Log;

import guitar.tuner.gui.TunerGui;
import guitar.tuner.gui.TunerGui.Strings;
import guitar.tuner.gui.VisualizationData;
import guitar.tuner.mic.IntMicJob;
import guitar.tuner.mic.Mic;
import guitar.tuner.signalAnalyzer.IntAutocorelation;
import guitar.tuner.signalAnalyzer.IntFFTdit;

public class StandardTuner {
	
	private static final Strings[] notes={Strings.E,Strings.A,Strings.D,Strings.G,Strings.B,Strings.e,Strings.NO_STRING};
	/**
	 * Nominal pitches in Hz, indexed by string ordinal, so the enum's first six constants must
	 * follow this order.
	 */
	private final double[] frequencies={82.4,110.0,146.8,196.0,246.9,329.6};
	/**
	 * In-tune band per string in Hz; below it asks for higher, above it asks for lower.
	 */
	private final double[][] validFrequencis={{81.9,82.8},{109.3,110.6},{145.9,147.6},{194.8,197.1},{245.4,248.3},{327.7,331.5}};
	
	private double fundamentalFrequency;
	private double origSampleRate;
	private double fftSampleRate;
	private double acSampleRate;
	private int[] referencePositions;
	private int[][] stringRanges;
	private int acFrameSize;
	private int fftFrameSize;
	private Mic mic;
	private IntMicJob micJob;
	private final int nrOfDecimals = 6;
    private Strings currentString;
    private Strings candidateString;
    final int minAmplitudeForTuning = 450;
    private int confidenceCycle;
    /**
     * Counts loud frames; indications need more than three, and it resets when the current string
     * becomes none.
     */
    private int validSoundCounter;
    /**
     * Multiple of the fundamental (1 to 4) whose band is measured, chosen once per change of
     * current string.
     */
    private int tuningHarmonic;
    private TunerGui tGui = null;
    /**
     * Volatile so a stop from another thread is seen by the loop, which checks it once per frame.
     */
    private volatile boolean continueTuning = true;
    private int micSensitivityLevel;
    
    StandardTuner(TunerGui tGui, int micSensitivityLevel) {
    	this.tGui = tGui;
    	this.micSensitivityLevel = micSensitivityLevel;
    	mic = new Mic();
    }
    
    /**
     * Opens the microphone at the first sample rate the device accepts, then turns Hz limits into
     * FFT bin indices.
     */
    private void init() throws Exception {
    	boolean micOpened = false;
		int[] sampleRates={8000,11025,22050,44100};
		double[] reSampledRates={2000,1837.5,1837.5,1837.5};
		int[] fftFrameSizes={2048, 2048, 2048, 2048};
		int[] fftResampleFactors={4,6,12,24};
		int[] acResampleFactors={1,1,2,4};
		int[] acFrameSizes={1024, 1024, 1024, 1024};
		int srIndex = 0;
		this.currentString=Strings.NO_STRING;
		this.candidateString=Strings.NO_STRING;
		confidenceCycle = 0;
		validSoundCounter = 0;
    	// Each rate's decimation factor gives the FFT rate: 8000/4 = 2000 Hz, and 11025/6,
    	// 22050/12 and 44100/24 all give 1837.5 Hz.
    	while(!micOpened && srIndex < sampleRates.length ) {
    		try {
    			this.mic.openLine(sampleRates[srIndex]);
    			origSampleRate = sampleRates[srIndex];
    			this.fftSampleRate = reSampledRates[srIndex];
    			this.fftFrameSize = fftFrameSizes[srIndex];
    			this.acSampleRate = origSampleRate/(acResampleFactors[srIndex]);
    			this.acFrameSize = acFrameSizes[srIndex];
    			micOpened = true;
    			this.micJob = new IntMicJob(fftResampleFactors[srIndex], acResampleFactors[srIndex]);
    	   		this.mic.addJob(micJob); 	
    		} catch (Exception e) {
    			srIndex++;
    		}
    	}
    	if (! micOpened) {
    		throw new Exception("Unable to open the microphone");
    	}
    	Log.d("GuitarTuner", "Sample rate : "+sampleRates[srIndex] +  " reSampled rate : "+ this.fftSampleRate);
		// Bin = Hz * frameSize / rate, truncated; at 2048 samples and 2000 Hz the low E band 70–95
		// Hz becomes bins 71 to 97, the upper bin excluded by the scans.
		stringRanges = new  int[6][2];
		stringRanges[0][0] = (int)(70*this.fftFrameSize/this.fftSampleRate);
		stringRanges[0][1] = (int)(95*this.fftFrameSize/this.fftSampleRate);	
		stringRanges[1][0] = (int)(100*this.fftFrameSize/this.fftSampleRate);
		stringRanges[1][1] = (int)(120*this.fftFrameSize/this.fftSampleRate);
		stringRanges[2][0] = (int)(130*this.fftFrameSize/this.fftSampleRate);
		stringRanges[2][1] = (int)(160*this.fftFrameSize/this.fftSampleRate);
		stringRanges[3][0] = (int)(180*this.fftFrameSize/this.fftSampleRate);
		stringRanges[3][1] = (int)(210*this.fftFrameSize/this.fftSampleRate);
		stringRanges[4][0] = (int)(230*this.fftFrameSize/this.fftSampleRate);
		stringRanges[4][1] = (int)(260*this.fftFrameSize/this.fftSampleRate);
		stringRanges[5][0] = (int)(315*this.fftFrameSize/this.fftSampleRate);
		stringRanges[5][1] = (int)(345*this.fftFrameSize/this.fftSampleRate);
		referencePositions = new int[6];
		for (int i=0;i<6;i++){
			referencePositions[i] = (int)Math.round(frequencies[i]*this.fftFrameSize/this.fftSampleRate);
		}
		tGui.setChords(referencePositions);
    }
	
	/**
	 * Blocks until stopTuning; throws if no sample rate can be opened.
	 */
	public void tune() throws Exception{
		VisualizationData visualizationData = new VisualizationData();
		init();
		int[] fftFrame = new int[this.fftFrameSize];
		int[] fftShadowFrame = new int[this.fftFrameSize];
		for (int i=0;i<this.fftFrameSize;i++) {
			fftFrame[i] = 0;
			fftShadowFrame[i] = 0;
		}
		int[] acFrame = new int[this.acFrameSize];
		int[] acShadowFrame = new int[this.acFrameSize];
		IntFFTdit ft = new IntFFTdit(this.fftFrameSize, nrOfDecimals); //FFT object
		ft.setSenzitivityAdjustFactor(this.micSensitivityLevel);
		IntAutocorelation ac = new IntAutocorelation(this.acSampleRate, this.acFrameSize, nrOfDecimals);

		Log.d("GuitarTuner", " Line opened");

		// The line is closed however the loop ends, an exception included.
		try {
			this.micJob.initFrameRecord(fftFrame, 0, acFrame);
			this.mic.getFrame();
			while(continueTuning){
				long time = System.nanoTime();
			
				// Capture starts at three quarters of the shadow frame, so the background
				// recording fills only its last quarter.
				this.micJob.initFrameRecord(fftShadowFrame, this.fftFrameSize-this.fftFrameSize/4, acShadowFrame);
				this.mic.getFrameAsync();
			
				// perform FFT analysis
	        	ft.fourier(fftFrame, true);	
        	
	       		// perform auto-corelation analysis
				int[] specter = ft.getAmplitudes();
				Strings detectedString;
				// Quiet frames skip autocorrelation and count as no string.
				if (ft.getMaxAmplitude() > this.minAmplitudeForTuning) {
	        		ac.autoCorelationFft(acFrame);
	        		detectedString = notes[ac.analyseData()];
	       			validSoundCounter++;
				}
				else {
					detectedString = Strings.NO_STRING;
				}
				Log.d("GuitarTuner", detectedString.toString());
	   			// A new string needs three identical detections in a row: one to become candidate,
	   			// two more to bring confidenceCycle to 2; a different detection restarts the
	   			// count.
	   			if (detectedString != this.currentString) {
					if (detectedString == this.candidateString) {
						confidenceCycle++;
						if (confidenceCycle >= 2) {
							this.currentString = detectedString;
							if (this.currentString != Strings.NO_STRING) {
								defineTuningHarmonic(specter);
							}
							else {
								validSoundCounter = 0;
							}
						}
					}
					else {
						confidenceCycle = 0;
						candidateString = detectedString;
					}
				}
			
				if ((this.currentString != Strings.NO_STRING) && (validSoundCounter>3)) {
			   		// determine tune status 
					int indication = tuneString(specter);
					if (indication == 1) {
						tGui.setHigher();
					}
					else if (indication == -1) {
						tGui.setLower();
					}				
					else {
						tGui.setGood();
					}				
				}
				else {
					tGui.setNeutral();
				}

				visualizationData.setSpecter(specter);
				visualizationData.setMeasuredFrequency(this.fundamentalFrequency);
				if ((this.currentString != Strings.NO_STRING) && (validSoundCounter>3)) {
					visualizationData.setReferenceFrequency(frequencies[this.currentString.ordinal()]); 
					visualizationData.setString(this.currentString);
				}
				else {
					visualizationData.setReferenceFrequency(0.0); 
					visualizationData.setString(Strings.NO_STRING);
				}
				visualizationData.setMaxAmplitude(ft.getMaxAmplitude()-this.minAmplitudeForTuning);			
				tGui.updateVizualizationData(visualizationData);
				tGui.setString(this.currentString);
			
				time = System.nanoTime()-time;
				Log.d("GuitarTuner", "calc time: "+ time);
				// Waits for the background capture so the shadow buffers are complete before the
				// swap.
				this.mic.getThread().join();
				if (this.mic.getThread().getState()!=Thread.State.TERMINATED){
					Log.e("GuitarTuner", "mic thread not terminated in 500 ms"); 
				}

				time = System.nanoTime();
				// Puts the last three quarters of the analysed frame in front of the newly
				// recorded quarter: with 2048 samples, 1536 old plus 512 new, a 75% overlap.
				// Autocorrelation frames are swapped without overlap.
				System.arraycopy(fftFrame, this.fftFrameSize>>2, fftShadowFrame, 0, (this.fftFrameSize>>2)*3);
				int[] aux = fftShadowFrame;
				fftShadowFrame=fftFrame;
				fftFrame=aux;
				aux = acShadowFrame;
				acShadowFrame=acFrame;
				acFrame=aux;
				time = System.nanoTime()-time;
				Log.d("GuitarTuner", "calc time: "+ time);
			}
		}
		finally {
			this.mic.closeLine();
		}
		Log.d("GuitarTuner", " Line closed");
	}
	
	/**
	 * Returns 1 when flat, -1 when sharp, 0 when in band, from the strongest bin in the string's
	 * band scaled by tuningHarmonic.
	 */
	private int tuneString(int[] specter) {
		int referencePosition = this.referencePositions[this.currentString.ordinal()];
		int max=0;
		int maxIndex=0;
		double tuningFreq;
		int indication;
		tuningFreq = frequencies[this.currentString.ordinal()]; 
		referencePosition*=this.tuningHarmonic;
		tuningFreq*=this.tuningHarmonic;
		for (int i=this.tuningHarmonic*this.stringRanges[this.currentString.ordinal()][0];i<this.tuningHarmonic*this.stringRanges[this.currentString.ordinal()][1];i++){
			if (max<specter[i]){
				max=specter[i];
				maxIndex = i;
			}
		}
		// A band with no peak (all zero) keeps the last measured frequency.
		if (max > 0) {
			// parabolic interpolation around the peak bin
			double y1=specter[maxIndex-1];
			double y2=specter[maxIndex];
			double y3=specter[maxIndex+1];
			// Vertex offset of the parabola through the peak and its neighbours. With 100, 200,
			// 150: delta = 50 / 300 ≈ 0.167, and bin 84.167 at 2000 Hz and 2048 samples gives
			// 82.19 Hz, inside E's band.
			double delta=(y3-y1)/(2*(2*y2-y1-y3));
			double adjustedIndex=maxIndex+delta;
			this.fundamentalFrequency = adjustedIndex*this.fftSampleRate/this.fftFrameSize;
			//adjust to represent the real frequency/tuningHarmonic
			this.fundamentalFrequency/=tuningHarmonic;
		}
			// Compared with the fundamental's band, since the measurement was divided back by the
			// harmonic.
			if (this.fundamentalFrequency < this.validFrequencis[this.currentString.ordinal()][0]){
				indication = 1;
			}
			else if (this.fundamentalFrequency > this.validFrequencis[this.currentString.ordinal()][1]){
				indication = -1;
			}
			else {
				indication = 0;
			}
		return indication;
	}
	
	/**
	 * Searches the fundamental band, then the 2nd, 3rd and 4th harmonic bands while the running
	 * maximum stays below 500. The harmonic whose band holds the largest value wins, ties keeping
	 * the lower one: a fundamental peak of 300 and a second-harmonic peak of 700 give 2.
	 */
	private void defineTuningHarmonic(int[] specter){
		int max=0;
		int referencePositionAmplitude=0;
		
		this.tuningHarmonic=1;
		for (int i=this.stringRanges[this.currentString.ordinal()][0];i<this.stringRanges[this.currentString.ordinal()][1];i++){
			if (max<specter[i]){
				max=specter[i];
			}
		}
		referencePositionAmplitude = max;
		if (referencePositionAmplitude<500){
			//check second harmonic (double frequency)
			if (this.stringRanges[this.currentString.ordinal()][1]*2 < specter.length/2){
				for (int i=this.stringRanges[this.currentString.ordinal()][0]*2;i<this.stringRanges[this.currentString.ordinal()][1]*2;i++){
					if (max<specter[i]){
						max=specter[i];
						this.tuningHarmonic=2;
					}
				}				
			}
			if (max<500){
				//check third harmonic (triple frequency)
				if (this.stringRanges[this.currentString.ordinal()][1]*3 < specter.length/2){
					for (int i=this.stringRanges[this.currentString.ordinal()][0]*3;i<this.stringRanges[this.currentString.ordinal()][1]*3;i++){
						if (max<specter[i]){
							max=specter[i];
							this.tuningHarmonic=3;
						}
					}
				}
				if (max<500){
					//check fourth harmonic (quadruple frequency)
					if (this.stringRanges[this.currentString.ordinal()][1]*4 < specter.length/2){
						for (int i=this.stringRanges[this.currentString.ordinal()][0]*4;i<this.stringRanges[this.currentString.ordinal()][1]*4;i++){
							if (max<specter[i]){
								max=specter[i];
								this.tuningHarmonic=4;
							}
						}
					}		
				}
			}
		}		
	}
	
    /**
     * Takes effect once the current frame is finished; the line is then closed.
     */
    public void stopTuning(){
    	continueTuning = false;
    }
}
