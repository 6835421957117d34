/*
 * Contract that Visualization forwards chord setup, data updates, resizing and drawing to.
 */
package guitar.tuner.gui;

import android.graphics.Canvas;

public interface IVisualizationStrategy {
	public void initVizualization(int[] chordIndex);
	public void updateVizualizationData(VisualizationData visualizationData);
	public void onSizeChanged(int w, int h, int oldw, int oldh);
	public void onDraw(Canvas canvas);
}
