/*
 * Public-field holder for today's step count, its date and sync text.
 */
package sr.ryap.steps.model;

public class StepsData {

    public long today;
    public String todayDate;
    public String syncData;
}
