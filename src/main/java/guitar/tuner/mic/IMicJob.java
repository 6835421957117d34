/*
 * Contract for consumers that state a sample demand, take byte batches, then finish.
 */
package guitar.tuner.mic;

public interface IMicJob
{
	abstract int getRequestedNrOfSamples();
	abstract boolean update(byte[] buffCur, int maxBuffCur);
	abstract void postProcess();
}
