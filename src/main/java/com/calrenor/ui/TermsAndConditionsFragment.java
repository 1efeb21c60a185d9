/*
 * Displays one HTML document, either the terms of service or the privacy policy from a
 * TermsAndConditionsResponse, in a single-column WebView. newInstance picks the text by type and
 * stores it in the arguments. onCreateView reads it back and loads it.
 */
package com.calrenor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sh80.R;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;

public class TermsAndConditionsFragment extends Fragment {
	public static TermsAndConditionsFragment newInstance(TermsAndConditionsResponse response, String type) {
		TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
		Bundle bundle = new Bundle();

		// A null type throws NullPointerException at the switch. Any other unmatched type leaves
		// the key unset, so getString in onCreateView returns null.
		switch (type) {
			case "terms_of_service" :
				bundle.putString("data_to_display", response.getTermsOfService());
				break;
			case "privacy_policy" :
				bundle.putString("data_to_display", response.getPrivacyPolicy());
				break;
		}

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.terms_and_conditions_fragment, container, false);
		String stringData = getArguments().getString("data_to_display");
		WebView webView = view.findViewById(R.id.web_view);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadDataWithBaseURL("", stringData, "text/html", "UTF-8", null);
		return view;
	}
}
