/*
 * Carries one analysis result to the visualization: the spectrum array, the measured and reference
 * frequencies, the detected string and the peak amplitude. The spectrum array is stored by
 * reference, not copied, so later changes to that array show through.
 */
package guitar.tuner.gui;

import guitar.tuner.gui.TunerGui.Strings;

public class VisualizationData {
	private int[] specter;
	private double measuredFrequency;
	private double referenceFrequency;
	private Strings string;
	private int maxAmplitude;
	public int[] getSpecter() {
		return specter;
	}
	public double getMeasuredFrequency() {
		return measuredFrequency;
	}
	public double getReferenceFrequency() {
		return referenceFrequency;
	}
	public Strings getString() {
		return string;
	}
	public void setSpecter(int[] specter) {
		this.specter = specter;
	}
	public void setMeasuredFrequency(double measuredFrequency) {
		this.measuredFrequency = measuredFrequency;
	}
	public void setReferenceFrequency(double referenceFrequency) {
		this.referenceFrequency = referenceFrequency;
	}
	public void setString(Strings string) {
		this.string = string;
	}


	/**
	 * The defaults mean nothing was detected: NO_STRING, zero values and a null spectrum.
	 */
	public VisualizationData() {
		super();
		this.specter = null;
		this.measuredFrequency = 0;
		this.referenceFrequency = 0;
		this.string = Strings.NO_STRING;
		this.maxAmplitude = 0;
	}
	public VisualizationData(Strings string, int[] specter, double measuredFrequency,
			double referenceFrequency, int maxAmplitude) {
		super();
		this.specter = specter;
		this.measuredFrequency = measuredFrequency;
		this.referenceFrequency = referenceFrequency;
		this.string = string;
		this.maxAmplitude = maxAmplitude;
	}
	public int getMaxAmplitude() {
		return maxAmplitude;
	}
	public void setMaxAmplitude(int maxAmplitude) {
		// Negative amplitudes are clamped to 0 here, while the full constructor stores its value
		// unchecked.
		if(maxAmplitude>0){
			this.maxAmplitude = maxAmplitude;
		}else{
			this.maxAmplitude = 0;
		}
		
	}
	
}
