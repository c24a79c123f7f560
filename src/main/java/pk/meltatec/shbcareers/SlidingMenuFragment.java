/*
 * Drawer fragment that shows the user's name, photo and job counts, all taken from
 * Navigator.userProfile. onCreateView inflates a layout chosen by the saved language and fills
 * every view. The counts are passed through Navigator.toArabicDigits before display.
 * updateReceiver rewrites the four counts: it is registered in onStart and run once there
 * directly, and it is unregistered in onStop.
 */
package pk.meltatec.shbcareers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pk.meltatec.finja.R;

public class SlidingMenuFragment extends Fragment {

	private ImageView profilePic;
	private TextView allJobsCountView, matchedJobsCountView,
			appliedJobsCountView, savedJobsCountView;

	private String photoUrl, fullName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The language comes from the "lang" preference, defaulting to "en"; any other value
		// selects the "_ar" layouts.
		String lang = Navigator.defaultPrefs.getString("lang", "en");
		View view = null;
		if (lang.equals("en")) {

			if ("Finja".equalsIgnoreCase("Shb")) {
				view = inflater.inflate(R.layout.leftmenu_alawal, null);
			}else{
			view = inflater.inflate(R.layout.leftmenu, null);
			}
		} else {
			if ("Finja".equalsIgnoreCase("Shb")) {

				view = inflater.inflate(R.layout.leftmenu_alawwal_ar, null);
			}
			else
			{
			view = inflater.inflate(R.layout.leftmenu_ar, null);
			}
		}
		// The settings entry is visible only when multiLanguage is set.
		if (Navigator.multiLanguage) {
			((RelativeLayout) view.findViewById(R.id.settingsMenuOption))
					.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) view.findViewById(R.id.settingsMenuOption))
					.setVisibility(View.GONE);
		}
		profilePic = (ImageView) view.findViewById(R.id.profile_pic);
		allJobsCountView = (TextView) view.findViewById(R.id.allJobsCount);
		matchedJobsCountView = (TextView) view
				.findViewById(R.id.matchedJobsCount);
		appliedJobsCountView = (TextView) view
				.findViewById(R.id.appliedJobsCount);
		savedJobsCountView = (TextView) view.findViewById(R.id.savedJobsCount);
		// Count mapping: all from getActiveJobsCount, matched from getMatchedJobsCount, applied from
		// the size of tags, saved from getSavedJobCount. ShowJobs uses the same mapping for its
		// totals, and the receiver below must match it.
		allJobsCountView.setText(Navigator.toArabicDigits(""
				+ Navigator.userProfile.getActiveJobsCount()));
		matchedJobsCountView.setText(Navigator.toArabicDigits(""
				+ Navigator.userProfile.getMatchedJobsCount()));
		// A null applied id list is shown as "0" rather than as a size.
		if (Navigator.userProfile.getAppliedJobIds() != null) {
			appliedJobsCountView.setText(Navigator.toArabicDigits(""
					+ Navigator.userProfile.getAppliedJobIds().size()));
		} else {
			appliedJobsCountView.setText(Navigator.toArabicDigits("0"));
		}
		savedJobsCountView.setText(Navigator.toArabicDigits(""
				+ Navigator.userProfile.getSavedJobCount()));

		final TextView usernameTV = (TextView) view.findViewById(R.id.name);
		photoUrl = "";
		photoUrl = Navigator.userProfile.getPhoto();

		// The name is read from the first section of the first navigation group. findItemIndex may
		// return null, in which case index 0 is used.
		Navigator.FormGroup personalGroup = Navigator.userProfile.getNavigationItems().get(0);
		int firstNameIndex = 0, lastNameIndex = 0;
		if (Navigator.findItemIndex(0, 0, "firstname") != null) {
			firstNameIndex = Navigator.findItemIndex(0, 0, "firstname");
		}
		if (Navigator.findItemIndex(0, 0, "lastname") != null) {
			lastNameIndex = Navigator.findItemIndex(0, 0, "lastname");
		}

		// The first-name value is used, or an empty string when it is null or empty. The last name
		// is appended after a space only when it is non-empty and its index differs from the first
		// name's, so two failed lookups that both fall back to 0 do not repeat one value. A first
		// name X with no last name gives "X ".
		fullName = (personalGroup.sections.get(0).getItems().get(firstNameIndex).value != null && !personalGroup.sections
				.get(0).getItems().get(firstNameIndex).value.equals("")) ? personalGroup.sections
				.get(0).getItems().get(firstNameIndex).value
				: "";
		fullName += " "
				+ ((personalGroup.sections.get(0).getItems().get(lastNameIndex).value != null && !personalGroup.sections
						.get(0).getItems().get(lastNameIndex).value.equals("")) ? (lastNameIndex != firstNameIndex ? personalGroup.sections
						.get(0).getItems().get(lastNameIndex).value
						: "")
						: "");

		usernameTV.setText(fullName);

		// The image is loaded only when the profile has a non-empty photo URL.
		if (!photoUrl.equals(""))
			Navigator.loadImage(photoUrl, profilePic);

		return view;
	}

	// broadcast from main activity to refresh job counts and data
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Writes the counts as onCreateView does. Any exception is ignored so a broadcast
			// cannot break the drawer.
			try {
				savedJobsCountView.setText(Navigator.toArabicDigits(Navigator.userProfile.getSavedJobCount()
						+ ""));
				allJobsCountView.setText(Navigator.toArabicDigits(Navigator.userProfile.getActiveJobsCount()
						+ ""));
				matchedJobsCountView
						.setText(Navigator.toArabicDigits(Navigator.userProfile.getMatchedJobsCount() + ""));
				if (Navigator.userProfile.getAppliedJobIds() != null) {

					appliedJobsCountView.setText(Navigator.toArabicDigits(Navigator.userProfile
							.getAppliedJobIds().size() + ""));
				} else {

					appliedJobsCountView.setText(Navigator.toArabicDigits("0"));

				}

			} catch (Exception ex) {

			}

		}
	};

	@Override
	public void onStop() {
		// Pairs with the registration in onStart.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		// Registered on every start under the "updateProfile" action; the counts are brought up
		// to date, as a broadcast sent while stopped was not received.
		getActivity().registerReceiver(updateReceiver,
				new IntentFilter("updateProfile"));
		// The intent passed here is null; onReceive never reads it, so this call simply refreshes
		// the counts.
		updateReceiver.onReceive(getActivity(), null);
		super.onStart();
	}

}
