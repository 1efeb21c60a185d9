/*
 * Sends one AddUpdateField request off the main thread and routes the AddFieldResponse back to
 * whoever started it. The Activity constructor always shows a loading dialog and reports a 200 to
 * FieldSettings; the Fragment constructor shows it only when showLoading is true and reports a 201
 * to a DocumentFieldFragment. Null responses and other status codes only close the dialog.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.fragments.DocumentFieldFragment;
import com.calrenor.sdk.util.SdkUtils;

/*
Adding and updating fields use a single request.
 */
public class AddUpdateFieldTask extends CommonAsyncTask<AddUpdateField,Void,AddFieldResponse>{

	/**
	 * Set only by the Activity constructor, so it stays null for fragment-built tasks; it hides
	 * the base class field of the same name.
	 */
	private Activity activity;
	private Fragment fragment;
	private boolean showLoading;
	private ProgressDialog dialog;

	public AddUpdateFieldTask(Activity activity) {
		super(activity);

		this.activity = activity;
	}

	public AddUpdateFieldTask(Fragment fragment, boolean showLoading) {
		super(fragment.getActivity());

		this.fragment = fragment;
		this.showLoading = showLoading;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(activity != null){
			dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.LOADING));
		}

		if(showLoading){
			dialog = ProgressDialog.show(fragment.getActivity(),"", fragment.getActivity().getString(StringIds.LOADING));
		}
	}

	@Override
	protected AddFieldResponse doInBackground(AddUpdateField... params) {
		return (AddFieldResponse) params[0].send();
	}

	@Override
	protected void onPostExecute(AddFieldResponse response) {
		super.onPostExecute(response);

		// Checks the base class activity, which both constructors fill, because the field in this
		// class may be null here.
		if(dialog != null && dialog.isShowing() && !super.activity.isDestroyed())
			dialog.dismiss();

		if(response == null)
			return;

		switch (response.getStatusCode()){

			case 200:
				if(activity != null)
					((FieldSettings)activity).onFieldSaved();
				break;

            case 201:
                if(fragment instanceof DocumentFieldFragment)
                    ((DocumentFieldFragment)fragment).onFieldAdded(response);
                break;

			default:

				break;
		}



	}
}
