/*
 * Callbacks a step detector uses to report steps and movement.
 */
package sr.ryap.steps.old;

public interface StepListener {

    public void onStep(long timestamp, boolean value);
  public void onStep();
  
  public void isMoving(boolean value);
}
