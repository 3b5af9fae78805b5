/*
 * Adds a removal to the transaction only for a non-null fragment; the caller still has to commit.
 */
package com.ralritec.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	public static void removeFragment(FragmentTransaction transaction, Fragment fragment) {
		if (fragment != null) {
			transaction.remove(fragment);
		}
	}
}
