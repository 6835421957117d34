package guitar.tuner.signalAnalyzer;

/**
 * Signal frames needs to be multiplied with particular coefition according 
 * to used windowing function (for example Hanning) externaly before calling 
 * Fourier calculation. 
 * 
 */

public interface  Fourier
{
	public abstract double[] fourier(double[] u);

	public abstract void setSenzitivity(int s);
}
