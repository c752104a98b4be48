/*
 * Tells whether a given activity component is installed, by asking the package manager to resolve
 * an explicit intent for it.
 */
package com.th.android.widget.gTabsimiClock.classes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class Tools {
	
	public static boolean isIntentAvailable(Context context, String packagename, String action){
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent();
	    // The action argument serves as the class name, and any match yields true.
	    intent.setClassName(packagename, action);
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    if (list.size() > 0) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
}
