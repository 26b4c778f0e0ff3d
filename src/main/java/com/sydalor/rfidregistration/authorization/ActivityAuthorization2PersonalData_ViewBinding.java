/*
 * Binds the six views that ActivityAuthorization2PersonalData uses, looking each one up by id and
 * casting it to its field type. The lookup fails with a named error if a view is missing. The
 * single-argument constructor searches the activity's decor view. Unbind nulls the fields and may
 * be called only once.
 */
package com.sydalor.rfidregistration.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.rfidregistration.R;

public class ActivityAuthorization2PersonalData_ViewBinding implements Unbinder {
  private ActivityAuthorization2PersonalData target;

  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target,
      View source) {
    this.target = target;

    // Each lookup passes its field name, so a missing or wrongly typed view reports which field
    // failed.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization2PersonalData target = this.target;
    // Because the target is cleared first, a repeated unbind throws instead of clearing the fields
    // a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etLastname = null;
    target.etName = null;
    target.etCode = null;
    target.llBtnNext = null;
  }
}
