/*
 * Serializable record pairing a date with a step count, both held as strings exactly as given,
 * with no parsing or checks; SyncData carries lists of these.
 */
package sr.ryap.steps.model;

import java.io.Serializable;

public class StepData implements Serializable {

  private String date;
  private String noOfSteps;
  /**
   * Fixed so serialized instances stay readable across compatible changes to the class.
   */
  private static final long serialVersionUID = -3470440553800162621L;


  public StepData(String date, String noOfSteps){
    this.date = date;
    this.noOfSteps = noOfSteps;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getNoOfSteps() {
    return noOfSteps;
  }

  public void setNoOfSteps(String noOfSteps) {
    this.noOfSteps = noOfSteps;
  }

}
