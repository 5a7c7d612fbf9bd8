/*
 * Serializable wrapper around a list of StepData entries, which starts empty rather than null.
 */
package sr.ryap.steps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncData implements Serializable {

  private List<StepData> synch = new ArrayList<>();
  private static final long serialVersionUID = 7359303065786375894L;


  /**
   * Returns the live list, so callers can add entries directly.
   */
  public List<StepData> getSynch() {
    return synch;
  }

  /**
   * Stores the reference as given; passing null makes getSynch return null.
   */
  public void setSynch(List<StepData> synch) {
    this.synch = synch;
  }

}
