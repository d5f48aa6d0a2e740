/*
 * Application entry point that initialises ACRA crash reporting before the superclass onCreate,
 * then APIHelper with this application as context.
 */
package com.LorbeRex.LorbeRex;

import android.support.multidex.MultiDexApplication;

import com.LorbeRex.LorbeRex.utils.APIHelper;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
mailTo = "crash.reports@mail.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.app_crashed)
public class MainApplication extends MultiDexApplication {
  @Override
  public void onCreate()
  {
    ACRA.init(this);
    super.onCreate();
    APIHelper.init(this);
  }

}
