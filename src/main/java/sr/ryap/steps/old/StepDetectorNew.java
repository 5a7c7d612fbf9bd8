/*
 * A minimal detector: every sensor event, whatever its values, becomes one no-argument onStep call
 * on the single listener. Like StepDetector, it is a lazily created shared instance, and the
 * listener must be set before events arrive.
 */
package sr.ryap.steps.old;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepDetectorNew implements SensorEventListener {
	private static StepDetectorNew instance;
	protected static final String TAG = StepDetectorNew.class.getSimpleName() ;
	private StepListener mCallListener;
	
	public static StepDetectorNew getInstance(){
		if(instance == null){
			instance = new StepDetectorNew();
		}
		return instance;
	}
	
	public void addStepListener(StepListener callListener){
		this.mCallListener = callListener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mCallListener.onStep();
	}

}
