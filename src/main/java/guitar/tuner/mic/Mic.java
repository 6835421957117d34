/*
 * Opens a mono 16-bit PCM microphone recorder, then reads from it into one shared byte buffer and
 * hands each read to the registered jobs. Reading repeats until every registered job's update
 * returns true, after which each job is post-processed. openLine must run before getFrame or
 * getFrameAsync, and closeLine stops and releases the recorder. getFrameAsync runs the same read
 * loop on a new thread whose exceptions are only logged.
 */
package guitar.tuner.mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class Mic {
	private AudioRecord recorder = null;
	private int bufferSize;
	private byte[] buffer = null;
	private int sampleRate = 0;
	/**
	 * Three fixed slots; addJob fills the first empty one and ignores a job once all three are
	 * taken.
	 */
	private IMicJob[] jobs = new IMicJob[3];
	
	Thread thread = null;
	
	public void openLine(final int sampleRate) throws Exception
	{
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, 
														AudioFormat.CHANNEL_IN_MONO,
														AudioFormat.ENCODING_PCM_16BIT);

		if (buffer==null || 
			minBufferSize!=bufferSize || 
			sampleRate!=this.sampleRate)
		{
			// The byte buffer and the recorder's internal buffer get the same size, and getFrame
			// caps every read at it.
			bufferSize = 10 * minBufferSize;
			buffer = new byte[bufferSize];
			 
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 
					   sampleRate,
					   AudioFormat.CHANNEL_IN_MONO,
					   AudioFormat.ENCODING_PCM_16BIT,
					   bufferSize);
			// The rate the recorder actually reports is stored, and later openLine calls compare
			// against it.
			final int openedSampleRate = recorder.getSampleRate();
			Log.d("GuitarTuner", "Mic opened with sample rate: " + openedSampleRate);
			
			this.sampleRate = openedSampleRate;
		}
		
		if (recorder == null) throw new Exception("Unable to create recorder");
		
		// A recorder built with unsupported parameters is not reported by the constructor, so its
		// state is checked here.
		if (recorder.getState()==AudioRecord.STATE_UNINITIALIZED) throw new Exception("Unable to initialize the recorder");

		recorder.startRecording();
	}
	
	public void getFrame() throws Exception
	{					
		boolean cont = true;
		final int BATCH = 1;
		
		while (cont)
		{
			// The read is sized for the most demanding job; jobs needing fewer samples stop at
			// their own buffer ends. For example, requests of 1024 and 4096 samples give 8192
			// bytes, cut to bufferSize if larger.
			int size = 0;
			for (IMicJob job : this.jobs)
			{
				if (job!=null && size<job.getRequestedNrOfSamples())
					size = job.getRequestedNrOfSamples();
			}
			// two bytes per 16bit sample
			size = BATCH * 2 * size;
			if (size>bufferSize) size = bufferSize;
			
			// The jobs are given the returned length, which may be smaller than size; a negative
			// length is the recorder's error code.
			final int length = recorder.read(buffer, 0, size);
			if (length < 0) throw new Exception("Unable to read from the recorder: " + length);
			
			// With no jobs registered, the loop ends after a single zero-length read.
			cont = false;
			for (IMicJob job : this.jobs)
			{
				if (job!=null && !job.update(buffer, length))
					cont = true;
			}
		}
		
		// Post-processing waits until all jobs have their frames.
		for (IMicJob job : this.jobs)
		{
			if (job!=null)
				job.postProcess();
		}
	}
	
	public void closeLine() throws Exception
	{
		recorder.stop();
		recorder.release();
	}
	
	public void getFrameAsync() throws Exception
	{	
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					getFrame();
				}
				catch (Exception e)
				{
					// Failures never reach the caller; the thread just ends, which getThread lets
					// the caller join on.
					Log.e("GuitarTuner", String.valueOf(e.getMessage()));
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
	}
	
	public Thread getThread()
	{
		return thread;
	}
	
	public void addJob(IMicJob job)
	{
		for (int i=0; i<this.jobs.length; i++)
		{
			if (this.jobs[i]==null)
			{
				this.jobs[i]=job;
				break;
			}
		}
	}
}
