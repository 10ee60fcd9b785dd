/*
 * Finds the text view that holds the license list in the inflated layout, assigns it to the
 * fragment field, and nulls it on unbind.
 */
package com.draratro.songpal.app.view.appsettings;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LicenseInformationFragment_ViewBinding implements Unbinder {
  private LicenseInformationFragment target;

  public LicenseInformationFragment_ViewBinding(LicenseInformationFragment target, View source) {
    this.target = target;

    target.mLicenseListTextView = Utils.findRequiredViewAsType(source, R.id.licenseList, "field 'mLicenseListTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LicenseInformationFragment target = this.target;
    // Unbind works once; after that target is null and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLicenseListTextView = null;
  }
}
