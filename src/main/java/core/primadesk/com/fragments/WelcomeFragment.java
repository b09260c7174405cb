/*
 * Shows a logo, a title and a subtitle whose resource ids are set by the caller, either before the
 * view exists or after. Each setter stores the id and applies it at once if the view is already
 * built. onCreateView applies the stored ids, and onSaveInstanceState keeps them so that a
 * recreated fragment shows the same content.
 */
package core.primadesk.com.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.primadesk.com.R;

public class WelcomeFragment extends BaseFragment {

	private static final String TITLE_TEXT_ID = "TITLE_TEXT_ID";
	private static final String SUBTITLE_TEXT_ID = "SUBTITLE_TEXT_ID";
	private static final String LOGO_IMAGE_ID = "LOGO_IMAGE_ID";

	private ImageView mLogoImageView;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

	/**
	 * Zero means unset. A view whose id is zero keeps whatever the layout gives it.
	 */
	private int mTitleTextId = 0;
	private int mSubtitleTextId = 0;
	private int mLogoImageId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.welcome_fragment, container, false);

		mLogoImageView = (ImageView) citrix.android.view.View.findViewById(v, R.id.welcomeImageView);
		mTitleTextView = (TextView) citrix.android.view.View.findViewById(v, R.id.welcomeTitleTextView);
		mSubtitleTextView = (TextView) citrix.android.view.View.findViewById(v, R.id.welcomeSubtitleTextView);

		// Saved ids replace values set before recreation. With no saved state, ids passed to the
		// setters beforehand are used.
		if (savedInstanceState!=null) {
			mTitleTextId = savedInstanceState.getInt(TITLE_TEXT_ID);
			mSubtitleTextId = savedInstanceState.getInt(SUBTITLE_TEXT_ID);
			mLogoImageId = savedInstanceState.getInt(LOGO_IMAGE_ID);
		}

		if (mTitleTextId!=0)
			mTitleTextView.setText(mTitleTextId);

		if (mSubtitleTextId!=0)
			mSubtitleTextView.setText(mSubtitleTextId);

		if (mLogoImageId!=0)
			mLogoImageView.setImageResource(mLogoImageId);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(TITLE_TEXT_ID, mTitleTextId);
		outState.putInt(SUBTITLE_TEXT_ID, mSubtitleTextId);
		outState.putInt(LOGO_IMAGE_ID, mLogoImageId);
		super.onSaveInstanceState(outState);
	}

	public void setTitleText(int textId) {
		mTitleTextId = textId;

		// The view is null until onCreateView runs, which then applies the stored id itself.
		if (mTitleTextView!=null)
			mTitleTextView.setText(mTitleTextId);
	}

	public void setSubtitleText(int textId) {
		mSubtitleTextId = textId;

		if (mSubtitleTextView!=null)
			mSubtitleTextView.setText(mSubtitleTextId);
	}

	public void setLogoImage(int logoId) {
		mLogoImageId = logoId;

		if (mLogoImageView!=null)
			mLogoImageView.setImageResource(mLogoImageId);
	}

}
