/*
 * Runs the side navigation drawer: a header filled from Navigator.userProfile and a RecyclerView
 * over Navigator.leftMenuItems. A row tap goes through DrawerAdapter to
 * onNavigationDrawerItemSelected, which maps the row to its item id and starts the matching
 * activity or logs out. The host activity must implement NavigationDrawerListener and must call
 * setUp before init, closeDrawer or a configuration change, because setUp fills drawerLayout,
 * fragmentContainerView and drawerToggle. The chosen position survives recreation through the
 * saved-state Bundle, and a shared-preference flag keeps the drawer from opening on its own once
 * the user has opened it.
 */
package navigationDrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pk.meltatec.finja.R;
import pk.meltatec.shbcareers.ForgotPassword;
import pk.meltatec.shbcareers.MainActivity;
import pk.meltatec.shbcareers.Navigator;
import pk.meltatec.shbcareers.QRActivity;
import pk.meltatec.shbcareers.RegisterActivity;
import pk.meltatec.shbcareers.ShowEvents;
import pk.meltatec.shbcareers.ShowJobs;
import pk.meltatec.shbcareers.model.DrawerItem;

public class NavigationDrawerFragment extends Fragment implements
		NavigationDrawerListener {

	private static final String TAG = NavigationDrawerFragment.class
			.getSimpleName();
	private boolean drawerLockable = true;
	private NavigationDrawerCallbacks drawerOpenCallbacks;
	/**
	 * Stored on attach and cleared on detach; row selections are handled by this fragment itself
	 * through the adapter.
	 */
	private NavigationDrawerListener hostListener;
	/**
	 * Set when onCreate receives saved state; it stops setUp from opening the drawer again after a
	 * recreation.
	 */
	private boolean fromSavedInstanceState;
	private RecyclerView drawerList;
	private DrawerLayout drawerLayout;
	private RelativeLayout headerLayout;
	private View fragmentContainerView;
	private ActionBarDrawerToggle drawerToggle;
	private int currentSelectedPosition;
	private TextView usernameText;
	private TextView headlineText;
	private ImageView avatarImage;
	private String avatarUrl = "";
	private int drawerId;

	private boolean userLearnedDrawer;
	private Button editProfileButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_google,
				container, false);

		drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
		headerLayout = (RelativeLayout) view
				.findViewById(R.id.navigationHeader);
		avatarImage = (ImageView) view.findViewById(R.id.imgAvatar);
		usernameText = (TextView) view.findViewById(R.id.txtUsername);
		editProfileButton = (Button) view.findViewById(R.id.editProfile);
		headlineText = (TextView) view.findViewById(R.id.txtUserHeadline);

		// Must come after the findViewById calls, since updateUserInfo writes into the header
		// views.
		updateUserInfo();
		usernameText.setGravity(Gravity.LEFT);
		headlineText.setGravity(Gravity.LEFT);
		// Left gravity is set first so that only Arabic turns the header text to the right.
		if (Navigator.isArabic(Navigator.languageCode)) {
			usernameText.setGravity(Gravity.RIGHT);
			headlineText.setGravity(Gravity.RIGHT);
		}
		setupHeaderClickListener();

		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		drawerList.setLayoutManager(llm);

		drawerList.setHasFixedSize(true);

		final List<DrawerItem> drawerItems = getDrawerItems();
		DrawerAdapter adapter = new DrawerAdapter(drawerItems);
		// Row taps from the adapter come back into this fragment's onNavigationDrawerItemSelected.
		adapter.setCallbacks(this);
		drawerList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Refreshing on every resume lets profile changes made in other screens show in
				// the header.
				updateUserInfo();
			}
		});

	}

	public void updateUserInfo() {
		// An empty or null name leaves the previous text in place rather than clearing it.
		if (Navigator.userProfile.getDetails().getName() != null
				&& !Navigator.userProfile.getDetails().getName().equals(""))
			usernameText.setText(Navigator.userProfile.getDetails().getName());
		// Resetting to visible is needed because an earlier call may have hidden the headline.
		headlineText.setVisibility(View.VISIBLE); // show headline by default
		// For example, job title "Engineer" with company "Bank" gives "Engineer at Bank"; title
		// alone gives "Engineer"; company alone gives "Bank".
		if (Navigator.userProfile.getDetails().getJobTitle() != null
				&& !Navigator.userProfile.getDetails().getJobTitle().equals("")
				&& Navigator.userProfile.getDetails().getCompany() != null
				&& !Navigator.userProfile.getDetails().getCompany().equals(""))
			headlineText.setText(Navigator.userProfile.getDetails().getJobTitle() + " at "
					+ Navigator.userProfile.getDetails().getCompany());
		else if (Navigator.userProfile.getDetails().getJobTitle() != null
				&& !Navigator.userProfile.getDetails().getJobTitle().equals(""))
			headlineText.setText(Navigator.userProfile.getDetails().getJobTitle());
		else if (Navigator.userProfile.getDetails().getCompany() != null
				&& !Navigator.userProfile.getDetails().getCompany().equals(""))
			headlineText.setText(Navigator.userProfile.getDetails().getCompany());
		else
			headlineText.setVisibility(View.GONE); // hide headline view if both
													// headline and company null
													// or empty
		avatarUrl = Navigator.userProfile.getDetails().getPictureUrl();

		if (avatarUrl != null && !avatarUrl.equals("")) {
			// The tag is set before the load call, so it is already on the view when
			// Navigator.loadImage runs.
			avatarImage.setTag("rounded");
			Navigator.loadImage(avatarUrl, avatarImage);
		}
	}

	private void setupHeaderClickListener() {
		// Setting a listener makes the header clickable, so its taps stay with the header.
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the drawer.
		userLearnedDrawer = Boolean.valueOf(getSharedSetting(getActivity(),
				"navigation_drawer_learned", "false"));

		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION);
			fromSavedInstanceState = true;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any host must implement NavigationDrawerListener or attaching fails; only a
			// MainActivity host is also cast to NavigationDrawerCallbacks.
			hostListener = (NavigationDrawerListener) activity;
			if (getActivity() instanceof MainActivity)
				drawerOpenCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}

	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout,
			Toolbar toolbar, int drawerId) {
		this.drawerId = drawerId;
		fragmentContainerView = getActivity().findViewById(fragmentId);
		// When the fragment sits inside a ScrimInsetsFrameLayout, that frame becomes the drawer
		// view, so opening and closing move the whole frame.
		if (fragmentContainerView.getParent() instanceof ScrimInsetsFrameLayout)
			fragmentContainerView = (View) fragmentContainerView.getParent();
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setStatusBarBackgroundColor(Navigator.getThemeColor(
				getActivity(), R.attr.colorPrimary));

		drawerToggle = new ActionBarDrawerToggle(getActivity(),
				drawerLayout, toolbar, R.string.drawer_open, R.string.close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				// Drawer events can arrive after the fragment is detached, when getActivity()
				// would return null.
				if (!isAdded())
					return;

				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				// With drawerLockable false, the drawer is locked shut on close and unlocked again
				// on open, so the toggle alone controls it.
				if (!drawerLockable)
					NavigationDrawerFragment.this.drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				if (drawerList != null) {
					// The list is reset to the top so the next opening starts at the first row.
					drawerList.scrollToPosition(0);
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (!isAdded())
					return;

				// The first opening is stored in preferences, so later launches no longer open the
				// drawer on their own.
				if (!userLearnedDrawer) {
					userLearnedDrawer = true;
					saveSharedSetting(getActivity(),
							"navigation_drawer_learned", "true");
				}

				if (drawerOpenCallbacks != null) {
					drawerOpenCallbacks.onDrawerOpened();
				}

				getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				if (!drawerLockable)
					NavigationDrawerFragment.this.drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// The header is refreshed on each opening so it shows the latest profile.
				updateUserInfo();

			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Passing 0 instead of slideOffset keeps the toggle icon at its closed state while
				// the drawer moves.
				super.onDrawerSlide(drawerView, 0);

			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce
		// them to the drawer.
		if (!userLearnedDrawer && !fromSavedInstanceState) {
			this.drawerLayout.openDrawer(fragmentContainerView);
		}

		// Sync the toggle state once the drawer layout has been laid out.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

		// The toggle is registered as the drawer listener, so the overridden open, close and slide
		// handlers above receive the drawer's events.
		this.drawerLayout.setDrawerListener(drawerToggle);
		// This handler applies when the toggle is not showing the drawer indicator; the navigation
		// button then acts as Back.
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * The host calls this right after setUp: the header is filled from the current profile and
	 * the current row is highlighted.
	 */
	public void init() {
		// currentSelectedPosition may come from the state restored in onCreate, so after a
		// recreation the same row is marked again.
		updateUserInfo();
		((DrawerAdapter) drawerList.getAdapter())
				.setSelectedPosition(currentSelectedPosition);
	}

	public void closeDrawer() {
		// Works only after setUp has set drawerLayout and fragmentContainerView.
		this.drawerLayout.closeDrawer(fragmentContainerView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hostListener = null;
		drawerOpenCallbacks = null;
	}

	public List<DrawerItem> getDrawerItems() {
		// The Navigator context is set from this activity before the menu is rebuilt, in case none
		// has been set yet.
		if (Navigator.getAppContext(null) == null && getActivity() != null) {
			Navigator.setContext(getActivity());
		}

		Navigator.refreshLeftMenu();

		// The list itself is returned, so the adapter's rows and selectItem's row-to-id lookup
		// both read Navigator.leftMenuItems.
		return Navigator.leftMenuItems;
	}

	public void selectItem(int position, boolean fromAdapterRow) {
		selectItem(position, fromAdapterRow, null);
	}

	/**
	 * When fromAdapterRow is true, position is an adapter row and is mapped to that item's
	 * id. Otherwise it is taken as an id directly. For example, row 0 holding an item with id 2
	 * opens all jobs. An id with no case only closes the drawer and moves the highlight.
	 */
	public void selectItem(int position, boolean fromAdapterRow,
			final Bundle messageOnClose) {
		// The value is stored before any row-to-id mapping, so the saved state keeps the value as
		// the caller passed it.
		currentSelectedPosition = position;
		boolean showTitleDialog = false;
		// Without this check, calls made before setUp would fail on the null drawerLayout.
		if (drawerLayout != null)
			drawerLayout.closeDrawer(fragmentContainerView);

		((DrawerAdapter) drawerList.getAdapter())
				.setSelectedPosition(position);

		Intent i = null;
		String title = getString(R.string.app_name);

		if (fromAdapterRow)
			position = Navigator.leftMenuItems.get(position).getId();

		switch (position) {
		case 2:
			i = new Intent(getActivity(), ShowJobs.class);
			i.putExtra("typeOfJobs", "allJobs");
			startActivity(i);
			break;
		case 8:
			i = new Intent(getActivity(), ShowJobs.class);
			i.putExtra("typeOfJobs", "matchedJobs");
			startActivity(i);
			break;
		case 9:
			i = new Intent(getActivity(), ShowJobs.class);
			i.putExtra("typeOfJobs", "appliedJobs");
			startActivity(i);
			break;
		case 3:
			i = new Intent(getActivity(), ShowJobs.class);
			i.putExtra("typeOfJobs", "savedJobs");
			startActivity(i);
			break;
		case 4:
			i = new Intent(getActivity(), QRActivity.class);
			startActivity(i);
			break;
		case 5:
			i = new Intent(getActivity(), ForgotPassword.class);
			startActivity(i);
			break;
		case 6:
			i = new Intent(getActivity(), RegisterActivity.class);
			startActivity(i);
			break;

		// Id 7 starts no activity and hands the logout to Navigator instead.
		case 7:
			Navigator.logout(getActivity());
			break;
		case 10:
			i = new Intent(getActivity(), ShowEvents.class);
			startActivity(i);
			break;

		}

		if (showTitleDialog)
			Navigator.showMessageDialog(getActivity(),
					this.drawerId, null, title);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	private static final String STATE_SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, where it also marks the fragment as restored.
		outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION,
				currentSelectedPosition);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions from the adapter are rows, so true makes selectItem map them to item ids.
		selectItem(position, true);
	}

	public static void saveSharedSetting(Context ctx, String settingId,
			String settingValue) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				"my_app_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(settingId, settingValue);
		// apply writes in the background, so a read right after the call still sees the new value
		// in memory.
		editor.apply();
	}

	public static String getSharedSetting(Context ctx, String settingId,
			String defaultValue) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				"my_app_settings", Context.MODE_PRIVATE);
		// Returns defaultValue when the key has never been written.
		return sharedPref.getString(settingId, defaultValue);
	}

}
