/*
 * Main tuner screen: onResume loads the mic sensitivity and visualization settings, builds the
 * layout, hands the handler and the indicator views to a TunerGui and starts a TunerThread with
 * it, and onPause asks that thread to stop and waits up to 1.1 s. The handler, created with the
 * activity on the UI thread, turns messages into image changes: an obj equal to the guitar image
 * picks the string picture from arg1, another non-null obj blinks the matching indicator, and a
 * null obj resets everything. The options menu opens the sensitivity, visualization and about
 * screens.
 */
package guitar.tuner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import guitar.tuner.gui.TunerGui;
import guitar.tuner.gui.Visualization;

public class GuitarTunerActivity extends Activity
{
	final Handler handler = new Handler()
									{  
                                       // Flips on each indicator message, so every second such
                                       // message clears all three indicators; this alternation is
                                       // the blink, and it persists because it lives in the
                                       // handler.
                                       private boolean previousActive = false;
                                       
                                       @Override  
                                       public void handleMessage(Message msg)
									   {  
                           				  // Views are looked up on each message rather than kept,
                           				  // so they come from the layout set most recently in
                           				  // onResume.
                           				  ImageView imgGood   = (ImageView)findViewById(R.id.good);
                           				  ImageView imgHigher = (ImageView)findViewById(R.id.higher);
                           				  ImageView imgLower  = (ImageView)findViewById(R.id.lower);
										  ImageView imgGuitar = (ImageView)findViewById(R.id.guitarImage);
										  Visualization vizualization = (Visualization)findViewById(R.id.visualization);

										  if(msg.obj!=null)
										  {
											  if(msg.obj==imgGuitar)
											  {
												  // arg1 carries the ordinal of a TunerGui.Strings
												  // constant; a value matching none leaves the current
												  // picture, and E and e both show guitar_e.
												  if(msg.arg1==TunerGui.Strings.NO_STRING.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_no_string);
												  }
                                                  else							  
												  if(msg.arg1==TunerGui.Strings.E.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_e);
												  }
                                                  else													  
												  if(msg.arg1==TunerGui.Strings.A.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_a);
												  }
                                                  else													  
												  if(msg.arg1==TunerGui.Strings.D.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_d);
												  }
                                                  else													  
												  if(msg.arg1==TunerGui.Strings.G.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_g);
												  }						  
                                                  else													  
												  if(msg.arg1==TunerGui.Strings.B.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_b);
												  }						  
                                                  else													  
												  if(msg.arg1==TunerGui.Strings.e.ordinal())
												  {
													  imgGuitar.setImageResource(R.drawable.guitar_e);
												  }
												  
                                                  // Redraws the visualization alongside each string
                                                  // message.
                                                  vizualization.invalidate();  												  
											  }
                                              //blink effect                                              											  
                                              else
											  if(previousActive==false)
                                              {
                                                 // First message of a pair lights only the indicator
                                                 // equal to msg.obj and dims the other two; e.g. obj
                                                 // imgHigher shows higher with good_inactive and
                                                 // lower_inactive.
                                                 previousActive=true;
												 if(msg.obj.equals(imgGood))
												 {
													 imgGood.setImageResource(R.drawable.good);
												 }
												 else
												 {
													 imgGood.setImageResource(R.drawable.good_inactive);
												 }
												 
												 if(msg.obj.equals(imgHigher))
												 {
													 imgHigher.setImageResource(R.drawable.higher);
												 }
												 else
												 {
													 imgHigher.setImageResource(R.drawable.higher_inactive);
												 }
												 
												 if(msg.obj.equals(imgLower))
												 {
													 imgLower.setImageResource(R.drawable.lower);
												 }
												 else
												 {
													 imgLower.setImageResource(R.drawable.lower_inactive);
												 }                                                 
											  }
                                              else
                                              {
                                                  // Second message of a pair darkens all three
                                                  // whatever obj is, and clears the flag so the next
                                                  // message lights again.
                                                  previousActive=false;
                                                  imgGood.setImageResource(R.drawable.good_inactive);
                                                  imgHigher.setImageResource(R.drawable.higher_inactive);
                      							  imgLower.setImageResource(R.drawable.lower_inactive);
                                              }
										  }
										  //inactive none
										  else
                    					  {
                    						  // A null obj means no reading: all indicators dim
                    						  // and the guitar shows no string; previousActive is
                    						  // left as it is.
                    						  imgGood.setImageResource(R.drawable.good_inactive);  
                    						  imgHigher.setImageResource(R.drawable.higher_inactive);
                    						  imgLower.setImageResource(R.drawable.lower_inactive);
                    						  imgGuitar.setImageResource(R.drawable.guitar_no_string);
                    					  }
									   
                                	      super.handleMessage(msg);  
                                    }
                                };
		
	/**
	 * Null until the first successful creation in onResume.
	 */
	private TunerThread tunerThread = null;

	//android core API methods
    //----------------------------------------------------------------------        
        
	//creates the options menu
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
       // Returning true lets the inflated menu be shown.
       getMenuInflater().inflate(R.menu.options, menu);
       return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	        case R.id.mic_sensitivity:
	        {
	            Intent intent = new Intent(this, MicSensitivity.class);
	            startActivity(intent);        	
	            
	            break;
	        }
	        
	        case R.id.visualizationMenu:
	        {
	            Intent intent = new Intent(this, VisualizationSelector.class);
	            startActivity(intent);        	
	            
	            break;
	        }
	        
	        case R.id.about:
	        {
	            Intent intent = new Intent(this, About.class);
	            startActivity(intent);        	
				
	            break;
	        }

	        //The default case
	        default:
	        {
	            // Any item id not listed above also opens the sensitivity screen.
	            Intent intent = new Intent(this, MicSensitivity.class);
	            startActivity(intent);        	

	            break;
	        }
	    }
	    
	    // Every selection, the default one included, is reported as handled.
	    return true;
	}

	//callback for the microphone sensitivity option
    public void onMicSensitivity(MenuItem item)
    {
        // Opens the same screen as the mic_sensitivity case of onOptionsItemSelected.
        Intent intent = new Intent(this, MicSensitivity.class);
        startActivity(intent);
    }
    
    //callback for the visualization options
    public void onVizualization(MenuItem item)
    {
        Intent intent = new Intent(this, VisualizationSelector.class);
        startActivity(intent);
    }
    
    //callback for the about option
    public void onAbout(MenuItem item)
    {
        Intent intent = new Intent(this, About.class);
        startActivity(intent);
    }
    
    //events callback
    //----------------------------------------------------------------------
    
    //onResume
    @Override
    protected void onResume()
    {   
    	//first load the persistent settings for micSensitivityLevel and visualization
    	//only if they are not initialized; before the layout, whose Visualization reads the
    	//visualization, and from the files that their screens save to
    	if(MicSensitivity.micSensitivityLevel==-1)
    	{
    		// The -1 sentinel means not loaded yet, so a level already set in memory by the
    		// sensitivity screen wins over the stored one; the key is micSensitivity with default
    		// 0.
    		MicSensitivity.micSensitivityLevel = getSharedPreferences(MicSensitivity.class.getSimpleName(), 0).getInt("micSensitivity", 0);
    	}
    	
    	if(VisualizationSelector.visualization==-1)
    	{
    		// The default is the radioButtonValue id, so the stored setting is a radio button id.
    		VisualizationSelector.visualization = getSharedPreferences(VisualizationSelector.class.getSimpleName(), 0).getInt("vizualization", R.id.radioButtonValue);
    	}
    	
        // Building the layout on every resume gives each new TunerGui and thread fresh views.
        setContentView(R.layout.main);

        //prepare the class which will display all the elements
        final TunerGui gui = new TunerGui(handler,
        								  (ImageView)findViewById(R.id.good),
        								  (ImageView)findViewById(R.id.higher),
                						  (ImageView)findViewById(R.id.lower),
                						  (ImageView)findViewById(R.id.guitarImage),
                						  (Visualization)findViewById(R.id.visualization));
        
        //start the tuning thread
        try
        {
        	// The thread receives the level as an int at this moment; a failure to create or start
        	// it is only logged, leaving the screen without tuning.
        	tunerThread = new TunerThread(gui, MicSensitivity.micSensitivityLevel);
        	tunerThread.start();
        }
        catch(Exception e)
        {
        	// String.valueOf turns a null exception message into the text null for the log call.
        	Log.e("GuitarTuner", String.valueOf(e.getMessage()));
        	e.printStackTrace();
        }
        
        Log.d("GuitarTuner", "OnCreate done");
        super.onResume();
    }
        
    //onPause
    @Override
    protected void onPause()
    {
        // There is no thread to stop if none could be made since the activity began.
        if (tunerThread != null)
        {
        	//stop the thread just activated        
            tunerThread.stopTuning();
            
            // stopTuning is requested first so the thread can leave its work; join then waits at
            // most 1100 ms, and onPause goes on even if the thread is still running.
            try
            {
            	//wait for gracious termination
            	tunerThread.join(1100);
            }
            catch(InterruptedException e)
            {
            	// An interrupted wait is only logged, and the thread is not waited for further.
            	Log.e("GuitarTuner", "Unable to join tunerThread");
            	e.printStackTrace();
            }
        }
        
        Log.d("GuitarTuner", "OnStop done");
        super.onPause();
    }
}
