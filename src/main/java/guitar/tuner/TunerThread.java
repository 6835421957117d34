/*
 * Runs a StandardTuner's blocking tune loop on its own thread, with stopTuning passed through;
 * exceptions are only printed.
 */
package guitar.tuner;

import guitar.tuner.gui.TunerGui;

public class TunerThread extends Thread {
	
	private StandardTuner tuner;
	
	TunerThread(TunerGui tGui, int micSensitivityLevel) {
		this.tuner = new StandardTuner(tGui, micSensitivityLevel);
	}
	
	public void stopTuning(){
		this.tuner.stopTuning();
	}

	public void run() {
		try {
			this.tuner.tune();
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
