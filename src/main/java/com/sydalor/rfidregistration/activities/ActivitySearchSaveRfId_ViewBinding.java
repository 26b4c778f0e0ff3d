/*
 * Binds the fields of an ActivitySearchSaveRfId to the views of its layout and later clears them.
 * The one-argument constructor searches under the window's decor view. The two-argument one stores
 * the target and fills all nine fields through Utils.findRequiredViewAsType, which throws when a
 * view is missing or has another type. unbind may run only once: it drops the target reference
 * first, so a second call throws IllegalStateException.
 */
package com.sydalor.rfidregistration.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rfidregistration.R;

public class ActivitySearchSaveRfId_ViewBinding implements Unbinder {
  private ActivitySearchSaveRfId target;

  public ActivitySearchSaveRfId_ViewBinding(ActivitySearchSaveRfId target) {
    // Passing the decor view searches the whole window, so the activity's content view must
    // already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySearchSaveRfId_ViewBinding(ActivitySearchSaveRfId target, View source) {
    this.target = target;

    target.llBtnSearchVin = Utils.findRequiredViewAsType(source, R.id.llBtnSearchVin, "field 'llBtnSearchVin'", LinearLayout.class);
    target.llBtnScaningStart = Utils.findRequiredViewAsType(source, R.id.llBtnScaningStart, "field 'llBtnScaningStart'", LinearLayout.class);
    target.llBtnScaningStop = Utils.findRequiredViewAsType(source, R.id.llBtnScaningStop, "field 'llBtnScaningStop'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.etCarVin = Utils.findRequiredViewAsType(source, R.id.etCarVin, "field 'etCarVin'", EditText.class);
    target.tvSearchMarkCount = Utils.findRequiredViewAsType(source, R.id.tvSearchMarkCount, "field 'tvSearchMarkCount'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActivitySearchSaveRfId target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released with the binding, and the activity must not
    // touch them after unbind.
    target.llBtnSearchVin = null;
    target.llBtnScaningStart = null;
    target.llBtnScaningStop = null;
    target.llBtnNext = null;
    target.llData = null;
    target.llProgress = null;
    target.etCarVin = null;
    target.tvSearchMarkCount = null;
    target.listView = null;
  }
}
