/*
 * Screen whose seek bar is centred on level 0: moving it sets the shared static
 * micSensitivityLevel to progress minus half the maximum, and onPause stores that level in this
 * activity's private preferences.
 */
package guitar.tuner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;

public class MicSensitivity extends Activity
{	
	//static because micSensitivityLevel sholud be common for all instances
	public static int micSensitivityLevel = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("GuitarTuner", "MicActivity onCreate");
		
		setContentView(R.layout.activity_mic_sensitivity);

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		//read the point level for the microphone sensitivity
		micSensitivityLevel = preferences.getInt("micSensitivity", 0);
		
		//initially setup the seek bar, centered on level 0
		final SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
		// Inverse of the listener mapping, set before the listener exists; e.g. max 20 and stored
		// level -3 put the thumb at 7.
		seekBar.setProgress(micSensitivityLevel+(seekBar.getMax()/2));
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// E.g. max 20 and progress 13 give level 3.
				micSensitivityLevel = progress-(seekBar.getMax()/2);
			}
		});
    
        super.onCreate(savedInstanceState);
	}

	@Override
    protected void onPause()
    {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt("micSensitivity", micSensitivityLevel);
		// commit writes synchronously, so the level is stored before the pause completes.
		prefEditor.commit();
		
		super.onPause();
    }
	
}
