/*
 * Turns three-axis sensor events into step and movement callbacks. Each event's vector magnitude
 * feeds a peak search over a window of samples. When a window closes, a peak above threG counts as
 * a step; a lower peak only counts as movement. Handler messages 30 and 40 act as timers: 30 ends
 * the pause that limits how often steps are reported, and 40 clears the moving flag. One shared
 * instance holds all of this state, and a listener must be set before events arrive, or onStep is
 * called on null.
 */
package sr.ryap.steps.old;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

import com.cynolix.yaye.utils.Constants;

import java.util.concurrent.TimeUnit;

public class StepDetector implements SensorEventListener {
	private static StepDetector instance;

	private StepListener mCallListener;

	private boolean detecting = false;
	private boolean isPause = false; 
	private boolean isMoving = false;

	float gCheckPrev = 0;

	int countBefore = 0;
	int countAfter = 0;

	float prevMax = 0;

	/**
	 * threG is the magnitude a window's peak must exceed to count as a step; anything lower only
	 * signals movement.
	 */
	int threCount = 15;
	float threG = 12;

	float oldvector = 10;
	float newvector = 0;
	float variantvector = 5;
	String checkStep = "NO";
	String pedometerData;
	
	private StepDetector(){
	}
	
	public static synchronized StepDetector getInstance(){
		if(instance == null){
			instance = new StepDetector();
		}
		return instance;
	}
	
	public void addStepListener(StepListener callListener){
		this.mCallListener = callListener;
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30: {
				isPause = false;
				mHandler.removeMessages(30);
			}
				break;

			case 40: {
				isMoving = false;
				mHandler.removeMessages(40);
			}
				break;

			default: {
			}
			}
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		detectStep(event);
	}

	private void detectStep(SensorEvent ev) {
        if (ev == null) {
            throw new NullPointerException();
        }

		double tempX = ev.values[0];
		double tempY = ev.values[1];
		double tempZ = ev.values[2];

        float gCheck = (float) Math.sqrt(tempX * tempX + tempY * tempY + tempZ
                * tempZ);

        // Find the peak magnitude over threCount samples before and after it
        if (countBefore < threCount) {
            countBefore++;
            if (gCheck > prevMax) {
                prevMax = gCheck;
            }
        } else if (countAfter < threCount) {
            if (gCheck > prevMax) {
                countAfter = 0;
                prevMax = gCheck;
            } else {
                countAfter++;
            }
        } else {

            if (prevMax > threG) {
                // Event time in nanoseconds, truncated to whole seconds: 5,400,000,000 ns gives 5.
                long timestamp = TimeUnit.NANOSECONDS
                        .toSeconds(ev.timestamp);
                    if (isMoving) {
                        mHandler.removeMessages(40);
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(40), 800);
                    }
                    // Message 30 clears isPause after the dynamic delay, so at most one
                    // onStep(true) is reported per delay, however many strong peaks occur.
                    if (!isPause) {
                        isPause = true;
                        mCallListener.onStep(timestamp, true);
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(30),
                                (Constants.StepTuner.getDynamic()));
                    }
                    mCallListener.isMoving(true);
                    checkStep = "YES";
            } else {
                // A weak window reports onStep(-1, false) once and sets the moving flag. Message
                // 40 clears the flag after 1000 ms, or 800 ms after the latest strong peak.
                if (!isMoving) {
                    isMoving = true;
                    mCallListener.onStep(-1, false);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(40), 1000);
                }
            }

            // Starts the next window; the sample that made the decision is not counted toward it.
            countAfter = 0;
            countBefore = 0;
            prevMax = 0;

        }

        detecting = false;
	}
}
