/*
 * Custom View that delegates drawing, resizing and tuner data to one strategy, chosen at
 * construction from the static VisualizationSelector.visualization id. The strategy is fixed for
 * the view's lifetime, so a changed selection only takes effect in a newly created view.
 */
package guitar.tuner.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import guitar.tuner.R;
import guitar.tuner.VisualizationSelector;

public class Visualization extends View {
	private IVisualizationStrategy visualizationStrategy;
	
	public Visualization(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Visualization(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Visualization(Context context) {
		super(context);
		init();
	}
	private void init(){
		// Any id other than the specter button, including the value button, gets DeviationView.
		switch (VisualizationSelector.visualization) {
		case R.id.radioButtonValue:
			this.visualizationStrategy=new DeviationView(this);
			break;
		case R.id.radioButtonSpecter:
			this.visualizationStrategy=new SpecterView(this);
			break;
		default:
			this.visualizationStrategy=new DeviationView(this);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		visualizationStrategy.onDraw(canvas);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The strategy sees the new size after the View has recorded it, so getWidth and getHeight
		// inside the strategy already return the new values.
		super.onSizeChanged(w, h, oldw, oldh);
		visualizationStrategy.onSizeChanged(w, h, oldw, oldh);
	}
	public void initVizualization(int[] chordIndex)
	{
		visualizationStrategy.initVizualization(chordIndex);
	}
	public void updateVizualizationData(VisualizationData visualizationData)
	{
		visualizationStrategy.updateVizualizationData(visualizationData);
	}
}
