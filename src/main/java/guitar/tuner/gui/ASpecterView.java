/*
 * Shows a 51-bin slice of the spectrum centred on chordIndex[5], with the measured frequency as
 * text, on the host View. initVizualization fixes the slice and allocates the buffer, and
 * updateVizualizationData copies that slice and records its peak. onDraw then scales the bars so
 * the peak fills the view height.
 */
package guitar.tuner.gui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ASpecterView implements IVisualizationStrategy {
	private View view;
	private double frequency;
	private int maxSpecter;
	private int xStartSpecter;
	private int yStartLine;
	private double xFactor;
	private double yFactor;
	private int[] chordIndex;
	private int[] specter;
	private int vizibleFrameStart;
	private int vizibleFrameEnd;
	private int frameSize;
	
	private Paint paint;
	public ASpecterView(View view) {
		chordIndex=null;
		specter=null;
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		this.view=view;
	}
	
	@Override
	public void initVizualization(int[] chordIndex) {
		this.chordIndex=chordIndex;
		// The window is chordIndex[5]±25 inclusive, so frameSize is always 51. The incoming
		// spectrum must therefore hold at least chordIndex[5]+26 entries, and chordIndex[5] must
		// be at least 25.
		vizibleFrameEnd=this.chordIndex[5]+25;
		vizibleFrameStart=this.chordIndex[5]-25;
		frameSize=vizibleFrameEnd-vizibleFrameStart+1;
		specter=new int[frameSize];
	}
	@Override
	public void onDraw(Canvas canvas) {
		onDrawFreq(canvas);
	}
	private void onDrawFreq(Canvas canvas)
	{
		if(specter!=null)
		{
			paint.setTextSize(view.getHeight()/7);
			// Rounds to one decimal: 82.4137 becomes 824 tenths, then 82.4.
			canvas.drawText(Double.toString(Math.round(frequency*10)/10.0) + " HZ",
					view.getWidth()/2,view.getHeight()/7,paint);
			
			// Scaling by the current peak makes the tallest bar reach the top; for example, height
			// 700 and peak 1400 give 0.5. A zero peak falls back to 1 so the division is never by
			// zero.
			if(maxSpecter>0)
			{
				yFactor=(double)view.getHeight()/maxSpecter;
			}
			else
			{
				yFactor=1;
			}
			
			xStartSpecter=0;
			yStartLine=view.getHeight();
			xFactor=(double)view.getWidth()/frameSize;
			
			int x, y;
			
			for (int i = 0; i < frameSize; i++) {
				x=(int)(xStartSpecter+i*xFactor);
				y=yStartLine-(int)(yFactor*specter[i]);
				canvas.drawLine(x, yStartLine, x, y+5, paint);	
			}
		}
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	public void updateVizualizationData(VisualizationData visualizationData) {
		
		maxSpecter=0;
		
		for (int i = 0; i < frameSize; i++) {
			specter[i]=visualizationData.getSpecter()[vizibleFrameStart+i];
			if(maxSpecter<specter[i]){
				maxSpecter=specter[i];
			}
		}
		
		frequency=visualizationData.getMeasuredFrequency();
		
	}
}
