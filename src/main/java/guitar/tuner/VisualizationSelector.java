package guitar.tuner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 *Activity for selecting the tuner visualization
 */
public class VisualizationSelector extends Activity {
	/**
	 * Static, so the last choice stays readable after this activity instance is gone.
	 */
	public static int visualization = -1;
	private RadioGroup rGroup = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	//Get the layout.
			setContentView(R.layout.activity_vizualization_selector);
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			visualization = settings.getInt("vizualization", R.id.radioButtonValue);
			rGroup = (RadioGroup)findViewById(R.id.RadioGroup1);
			// A stored id that matches neither radio button falls back to the value view.
			switch(visualization) {
			case R.id.radioButtonValue:
			case R.id.radioButtonSpecter:
				break;
			default:
				visualization = R.id.radioButtonValue;
			}
			rGroup.check(visualization);
			rGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener(){
					public void onCheckedChanged(RadioGroup group,int checkedId){
						visualization = rGroup.getCheckedRadioButtonId();   
					}
				}
			);       
      
		/* super.onCreate() is called last, after the GUI has been set up.
		 */
		super.onCreate(savedInstanceState);
    }
    
    @Override 
    protected void onPause() {
    	  // We need an Editor object to make preference changes.
    	  SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	  SharedPreferences.Editor prefEditor = settings.edit();
    	  // Saved on every pause so the selection survives the activity being destroyed. commit()
    	  // writes synchronously.
    	  prefEditor.putInt("vizualization", VisualizationSelector.visualization);

    	  // Apply the edits!
    	  prefEditor.commit();
    	  super.onPause();
    }    
}
