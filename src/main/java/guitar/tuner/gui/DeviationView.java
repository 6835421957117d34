/*
 * Draws a tuning meter: the averaged measured frequency as text, a cent scale from -150 to +150,
 * and two indicator bitmaps shifted by the deviation from the reference pitch.
 * updateVizualizationData turns each two readings on a string into one averaged frequency and cent
 * value. onDraw keeps showing that value until the next pair completes. Losing the string resets
 * the pairing but leaves the last shown values in place.
 */
package guitar.tuner.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import guitar.tuner.R;
import guitar.tuner.gui.TunerGui.Strings;

public class DeviationView implements IVisualizationStrategy {
	private Paint paint=new Paint();
	private View view;
	private double firstFrequency;
	private int maxAmp;
	private boolean firstFrequencyStored;
	private Bitmap redIndicator;
	private Bitmap blueIndicator;

	
	public DeviationView(View view) {
		this.view=view;
		freq=0;
		firstFrequency=0;
		redIndicator = BitmapFactory.decodeResource(view.getResources(),R.drawable.top_indicator);
		blueIndicator = BitmapFactory.decodeResource(view.getResources(),R.drawable.bottom_indicator);
		firstFrequencyStored=false;
	}
	
	@Override
	public void initVizualization(int[] chordIndex) {
		
	}

	@Override
	public void updateVizualizationData(VisualizationData visualizationData) {
		// Frequencies are averaged in pairs. The first call stores firstFrequency, and the second
		// averages it with the new reading and computes the deviation in cents as
		// 1200*log2(freq/ref). For example, ref 110 and freq 220 give 1200.
		if(visualizationData.getString()!=Strings.NO_STRING)
		{
			if(firstFrequencyStored){
				freq=(visualizationData.getMeasuredFrequency()+firstFrequency)/2;
				deviation=1200*Math.log(freq/visualizationData.getReferenceFrequency())/Math.log(2);
			}else{
				firstFrequency=visualizationData.getMeasuredFrequency();
			}
			
			firstFrequencyStored=!firstFrequencyStored;
		}else{
			// Dropping a half-stored pair makes the next reading start a fresh pair instead of
			// being averaged with a value from before the string was lost.
			firstFrequencyStored=false;
			firstFrequency=0;
		}
		
		
		// Amplitude is taken on every call, whether or not a string is detected, so the text
		// colour follows the signal even when no pair completes.
		maxAmp=visualizationData.getMaxAmplitude();

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}
	
	/**
	 * Last averaged frequency and its deviation in cents; only a completed pair changes them.
	 */
	private double freq;
	private double deviation;

	@Override
	public void onDraw(Canvas canvas) {
		paint.setTextAlign(Paint.Align.CENTER);
		int color=-1;
		// Up to 500, the colour steps through the formula by whole hundreds of amplitude, since
		// integer division gives 0 to 5. Above 500 it stays -1, which as an ARGB int is opaque
		// white.
		if(maxAmp<=500)
		{
			color=2105376*(maxAmp/100)-8421505;
		}
		
		paint.setColor(color);
		paint.setTextSize(view.getHeight()/7);
		canvas.drawText(Double.toString(Math.round(freq*10)/10.0) + " HZ", view.getWidth()/2,view.getHeight()/7,paint);
		
		int xstart=view.getWidth()/2;
		int ystart=view.getHeight()*4/10;
		// Geometry example for a 700x600 view: tick spacing x is 20 and largeX is 100. Major lines
		// run from y 300 to 540, and minor ticks sit in the middle third, from 380 to 460.
		int step=ystart/3;
		int yfirst=view.getHeight()/2;
		int x=view.getWidth()/35;
		int largeX=5*x;
		
		// Each tick x stands for 10 cents, since largeX = 5x is labelled 50. Ticks within 10 cents
		// are green, those at 20 and 30 are yellow, and those at 40 and beyond are red.
		paint.setColor(Color.rgb(0, 170, 0));
		paint.setTextSize(view.getHeight()/13);
		canvas.drawText("0",xstart,view.getHeight()*3/10,paint);
		canvas.drawLine(xstart,yfirst,xstart,yfirst+ystart,paint);
		canvas.drawLine(xstart+x,yfirst+step,xstart+x,step*2+yfirst,paint);
		canvas.drawLine(xstart-x,yfirst+step,xstart-x,step*2+yfirst,paint);

		paint.setColor(Color.rgb(162, 162, 0));
		canvas.drawLine(x*2+xstart,yfirst+step,x*2+xstart,step*2+yfirst,paint);
		canvas.drawLine(x*3+xstart,yfirst+step,x*3+xstart,step*2+yfirst,paint);
		canvas.drawLine(xstart-x*2,yfirst+step,xstart-x*2,step*2+yfirst,paint);
		canvas.drawLine(xstart-x*3,yfirst+step,xstart-x*3,step*2+yfirst,paint);	
		
		paint.setColor(Color.RED);
		canvas.drawLine(x*4+xstart,yfirst+step,x*4+xstart,step*2+yfirst,paint);
		canvas.drawLine(xstart-x*4,yfirst+step,xstart-x*4,step*2+yfirst,paint);
		
		canvas.drawLine(xstart+largeX,yfirst,xstart+largeX,yfirst+ystart,paint);
		canvas.drawLine(xstart+largeX*2,yfirst,xstart+largeX*2,yfirst+ystart,paint);
		canvas.drawLine(xstart+largeX*3,yfirst,xstart+largeX*3,yfirst+ystart,paint);
		canvas.drawLine(xstart-largeX,yfirst,xstart-largeX,yfirst+ystart,paint);
		canvas.drawLine(xstart-largeX*2,yfirst,xstart-largeX*2,yfirst+ystart,paint);
		canvas.drawLine(xstart-largeX*3,yfirst,xstart-largeX*3,yfirst+ystart,paint);
		
		canvas.drawText("+50",xstart+largeX,view.getHeight()*3/10,paint);
		canvas.drawText("+100",xstart+largeX*2,view.getHeight()*3/10,paint);
		canvas.drawText("+150",xstart+largeX*3,view.getHeight()*3/10,paint);
		canvas.drawText("-50",xstart-largeX,view.getHeight()*3/10,paint);
		canvas.drawText("-100",xstart-largeX*2,view.getHeight()*3/10,paint);
		canvas.drawText("-150",xstart-largeX*3,view.getHeight()*3/10,paint);
		// i skips 10 because that position is the ±100 major line; 5 lies below the loop start and
		// 15 above its end.
		for (int i = 6; i <= 14; i++) {
			if(i!=10){
				canvas.drawLine(xstart+i*x,yfirst+step,xstart+i*x,step*2+yfirst,paint);
				canvas.drawLine(xstart-i*x,yfirst+step,xstart-i*x,step*2+yfirst,paint);
			}
		}
		
		int topBitmapOffset=redIndicator.getHeight();
		int topOffset=3;
		int leftBitmapOffset=redIndicator.getWidth()/2-1;
		
	    int yTop=yfirst-topOffset-topBitmapOffset;
	    
	    // Maps cents to pixels with 150 cents at 3*largeX; for example, largeX 100 and 30 cents
	    // give 60 pixels. The result is then clamped to the ±150 ends of the scale.
	    int dev=(int)((largeX*3)*deviation/150);
	    

	    if(dev>largeX*3)
	    {
	    	dev=largeX*3;
	    }
	    else if(dev<-largeX*3)
	    {
	    	dev=-largeX*3;
	    }
		// Subtracting about half the bitmap width centres the indicator on the deviation point.
		// Both bitmaps share this x: the red one ends 3 pixels above the scale, and the blue one
		// starts 3 pixels below nine tenths of the height.
		int xToDraw=xstart-leftBitmapOffset+dev;
		canvas.drawBitmap(redIndicator, xToDraw,yTop, paint);	
		
		int bottomOffset=3;
		int yBottom=view.getHeight()*9/10+bottomOffset;
		canvas.drawBitmap(blueIndicator, xToDraw,yBottom, paint);	
	}
}
