/*
 * Draws the spectrum from 25 bins below the first string's bin to 25 above the last, with a red
 * marker and note name at each of the six string bins. initVizualization fixes the window and
 * allocates the buffer, and setChordPositions converts bins to pixels from the view size.
 * updateVizualizationData copies the window on each call.
 */
package guitar.tuner.gui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import guitar.tuner.gui.TunerGui.Strings;

public class SpecterView implements IVisualizationStrategy {
	private View view;
	private int textSize;
	private int yStartLine;
	private int yStartText;
	private double xFactor;
	private double yFactor;
	private int[] chordIndex;
	private int[] chordPosition;
	private int[] specter;
	private int vizibleFrameStart;
	private int vizibleFrameEnd;
	private int xStartSpecter;
	private int frameSize;
	/**
	 * The order follows the Strings ordinals, so noteNames[i] labels chordPosition[i].
	 */
	private static final String[] noteNames={"E", "A", "D", "G", "B", "E"};
	private Paint paint;
	public SpecterView(View view) {
		chordIndex=null;
		chordPosition=new int[Strings.NO_STRING.ordinal()];
		specter=null;
		paint = new Paint();
		this.view=view;
	}
	
	@Override
	public void initVizualization(int[] chordIndex) {
		this.chordIndex=chordIndex;
		vizibleFrameEnd=this.chordIndex[5]+25;
		vizibleFrameStart=this.chordIndex[0]-25;
		frameSize=vizibleFrameEnd-vizibleFrameStart+1;
		specter=new int[frameSize];
		setChordPositions();
	}

	private void setChordPositions()
	{
		// This depends on the view's current height and width, so it runs again from
		// onSizeChanged. Amplitude 1000 maps to the full bar area above the label band, which is
		// two text heights tall.
		textSize=view.getHeight()/10;
		yFactor=(double)(view.getHeight()-2*textSize)/1000;
		
		yStartLine=view.getHeight()-2*textSize;
		yStartText=view.getHeight()-textSize/2;
		
			xStartSpecter=0;
		// A narrow window is drawn at one pixel per bin and centred; for example, 200 bins on 480
		// pixels start at x 140. A wider window is compressed to fit.
		if(frameSize<view.getWidth()){
			xStartSpecter=(view.getWidth()-frameSize)/2;
			xFactor=1;
		}else{
			xStartSpecter=0;
			xFactor=(double)view.getWidth()/frameSize;
		}
		// Before initVizualization there are no bins to place, so the positions stay 0.
		if(chordIndex!=null){
			for (int i = 0; i < Strings.NO_STRING.ordinal(); i++) {
				chordPosition[i]=(int)(xStartSpecter+xFactor*(chordIndex[i]-vizibleFrameStart));	
			}
		}
	}
	@Override
	public void updateVizualizationData(VisualizationData visualizationData) {
		int[] dataSpecter=visualizationData.getSpecter();
		for (int i=0; i<frameSize;i++)
		{
			specter[i]=dataSpecter[vizibleFrameStart+i];
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		onDrawFreq(canvas);
	}
	private void onDrawFreq(Canvas canvas)
	{
		paint.setColor(Color.RED);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		
		for (int i = 0; i < Strings.NO_STRING.ordinal(); i++) {
			canvas.drawLine(chordPosition[i], yStartLine, chordPosition[i], 0, paint);
			canvas.drawText(noteNames[i], chordPosition[i], yStartText, paint);	
		}
		
		if(specter!=null)
		{
			paint.setColor(Color.WHITE);
			int x, y;
			for (int i = 0; i < frameSize; i++) {
				x=(int)(xStartSpecter+i*xFactor);
				y=yStartLine-(int)(yFactor*specter[i]);
				canvas.drawLine(x, yStartLine, x, y, paint);	
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		setChordPositions();
	}
}
