/*
 * Sends one AssignField request in the background and leaves the returned Response to the base
 * class post-execution handling, which this task does not override.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.Fragment;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.AssignField;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class AssignFieldTask extends CommonAsyncTask<AssignField,Void,Response>{

	public AssignFieldTask(Activity activity) {
		super(activity);

		// Stores into the inherited activity field, since this class declares none of its own.
		this.activity = activity;
	}

	public AssignFieldTask(Fragment fragment) {
		super(fragment.getActivity());

		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected Response doInBackground(AssignField... params) {
		return params[0].send();
	}


}
