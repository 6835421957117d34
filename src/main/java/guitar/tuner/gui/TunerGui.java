/*
 * Routes screen changes through a Handler as messages. A message's obj is the ImageView to show,
 * or null for none, and for the guitar image arg1 carries the string's ordinal. Visualization
 * calls go directly to the view instead.
 */
package guitar.tuner.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class TunerGui {
	/**
	 * NO_STRING comes last, so its ordinal, 6, is the count of real strings and is used to size
	 * per-string arrays.
	 */
	public enum Strings {E, A, D, G
		, B, e, NO_STRING}
	
	private Handler handler;
	private ImageView imgGood;
	private ImageView imgHigher;
	private ImageView imgLower;
	private ImageView imgGuitar;
	private Visualization visualization;
	
	public TunerGui(Handler handler, ImageView imgGood, ImageView imgHigher, ImageView imgLower, ImageView imgGuitar, Visualization visualization){
		this.handler=handler;
		this.imgGood=imgGood;
		this.imgHigher=imgHigher;
		this.imgLower=imgLower;
		this.imgGuitar=imgGuitar;
		this.visualization=visualization;
	}
	public void setGood()
	{
		Message msg=handler.obtainMessage();
		msg.obj=imgGood;
		handler.sendMessage(msg);
	}
	public void setHigher()
	{
		Message msg=handler.obtainMessage();
		msg.obj=imgHigher;
		handler.sendMessage(msg);
	}
	public void setLower()
	{
		Message msg=handler.obtainMessage();
		msg.obj=imgLower;
		handler.sendMessage(msg);
	}
	public void setNeutral()
	{
		Message msg=handler.obtainMessage();
		msg.obj=null;
		handler.sendMessage(msg);
	}
	public void setString(Strings string)
	{
		Message msg=handler.obtainMessage();
		msg.obj=imgGuitar;
		msg.arg1=string.ordinal();
		handler.sendMessage(msg);
	}
	
	public void setChords(int[] chordIndex)
	{
		visualization.initVizualization(chordIndex);
		// Sends an empty message (what 0, no obj), which resets the screen.
		handler.sendEmptyMessage(0);
	}
	/**
	 * Unlike the setters above, this calls the strategy directly on the caller's thread, without
	 * the Handler.
	 */
	public void updateVizualizationData(VisualizationData visualizationData)
	{
		visualization.updateVizualizationData(visualizationData);
	}
}
