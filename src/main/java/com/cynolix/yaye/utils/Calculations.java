/*
 * Estimates calories burned from the weight stored in YayePrefrences, a duration and a sport name.
 * The weight is multiplied by 2.2 and by time, then divided by a per-sport divisor picked by a
 * case-insensitive name match. For example, a stored weight of 70 gives 154.0, and 60 for
 * "Running" (divisor 850) gives 154 × 60 / 850 ≈ 10.87.
 */
package com.cynolix.yaye.utils;

import android.content.Context;

public class Calculations {

    public static float getCaloriesBurnForDuration(final float time, final String SportsType
            , Context context)
    {
        int wgt = YayePrefrences.getInstance(context).getWeight();
        float currentWeight = (float) (wgt * 2.2);
        float constant = 0;
        // A null SportsType throws a NullPointerException here, before any sport is matched.
        if (SportsType.equalsIgnoreCase("Spinning"))
        {
            constant = 1150;
        }
        else if(SportsType.equalsIgnoreCase("Yoga") || SportsType.equalsIgnoreCase("Pilates"))
        {
            constant = 2100;
        }
        else if(SportsType.equalsIgnoreCase("Swimming"))
        {
            constant = 1900;
        }
        else if(SportsType.equalsIgnoreCase("Zumba"))
        {
            constant = 950;
        }
        else if(SportsType.equalsIgnoreCase("Gym"))
        {
            constant = 1070;
        }
        else if(SportsType.equalsIgnoreCase("Crossfit"))
        {
            constant = 720;
        }
        else if(SportsType.equalsIgnoreCase("Aerobic"))
        {
            constant = 1000;
        }
        else if(SportsType.equalsIgnoreCase("Walking"))
        {
            constant = 1800;
        }
        else if(SportsType.equalsIgnoreCase("Running"))
        {
            constant = 850;
        }
        else if(SportsType.equalsIgnoreCase("Cycling"))
        {
            constant = 1200;
        }

       // An unmatched sport leaves the divisor at 0, so this float division returns Infinity, or
       // NaN when the weight or time is 0.
       return ((currentWeight * time) / constant);
    }
}
