package guitar.tuner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that shows the application's name and what it does
 */
public class About extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_about);

		super.onCreate(savedInstanceState);
	}
}
