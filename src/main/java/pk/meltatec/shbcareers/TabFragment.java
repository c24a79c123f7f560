/*
 * Builds one scrollable profile page per tab from the shared Navigator.userProfile data, choosing
 * the page from the number in its arguments. onCreateView inflates one of the frag0 to frag4
 * layouts and sets text direction and sizes from Navigator.languageCode. It then gives a fresh
 * ScrollView's content layout to buildSection. That method stacks a profile header card (name,
 * headline, location, photo and completion wheel), a title bar and the page's entries: editable
 * fields on page 0, education or job cards on pages 1 and 2, and skills and languages on pages 3
 * and 4. Edit, add and delete taps start other activities through the host activity, and deletes
 * are staged in Navigator.pendingDelete. A broadcast receiver, registered in onCreate and removed
 * in onDestroy, refreshes the photo and completion figures when the profile changes.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import pk.meltatec.finja.R;

/**
 * Instances are meant to come from newInstance, so that getArguments() holds msg, pageNo and
 * isFrom. onCreateView reads that bundle without a null check, so a fragment built any other way
 * fails as soon as its view is created.
 */
public class TabFragment extends Fragment {
    /**
     * Set to each section in turn while buildSection walks the sections of pages 0 to 2. The page
     * 0 edit intent reads its title, so it must be assigned before the item loop of that section
     * runs.
     */
    private Navigator.FormSection currentSection;
    private ImageView editButton;
    /**
     * Reassigned for every entry that is built. It holds only the entry being filled at that
     * moment, not a list of entries, and pages 1 and 2 fill the one made for a section's last
     * item.
     */
    LinearLayout itemLayout;
    Integer selectedIndex = 0;
    boolean showEmpty = false;
    /**
     * Set in onCreateView from Navigator.isArabic. Every row reads it to pick text gravity and the
     * side that icons and labels are pinned to, so it must be set before buildSection runs.
     */
    Boolean isRtl = false;
    /**
     * Base sizes passed through Navigator.scaledTextSize: 9, 12 and 15 for "ar", and 6, 7 and 9
     * otherwise, for sub-heading, body and title text. For example, an Arabic page title starts
     * from 15 where an English one starts from 9.
     */
    Integer subTextSize, bodyTextSize, titleTextSize;

    // Header views
    private TextView percentText;
    /**
     * These header views, like percentText, are assigned only in createHeaderView. updateProgress
     * and the broadcast receiver therefore meet null fields until the first build has run.
     */
    private TextView percentSignText;
    private ProgressWheel progressWheel;
    private TextView nameText;
    private TextView headlineText;
    private TextView locationText;
    private ImageView profilePic;
    /**
     * Both are dp values converted to pixels at the start of each build. sidePadding pads the
     * entries block on the left and right; spacing is set alongside it.
     */
    private Integer spacing, sidePadding;
    /**
     * These are fields, not locals, so bindHeaderData only replaces a value when the profile
     * supplies a non-empty one. Otherwise the value from an earlier call stays in place.
     */
    private String city="", country="", location="";
    /**
     * Like city and country, these four only change when bindHeaderData finds a non-empty source
     * value, so their values carry over between header builds while this fragment lives.
     */
    String displayName = "";
    String jobTitle = "";
    String companyName = "";
    String headline = "";
    /**
     * Holds the last non-empty URL received through the "updateProfile" broadcast. An empty or
     * null extra leaves it as it was.
     */
    private String photoUrl = "";
    private EventBus eventBus = EventBus.getDefault();
    /**
     * A new pair is made on each view creation. contentLayout is the single child of scrollView,
     * and it is what buildSection clears and refills.
     */
    ScrollView scrollView;
    LinearLayout contentLayout;
    /**
     * Holds the isFrom argument. It is "" when the argument is absent, so it is never null once
     * onCreateView has run.
     */
    private String source;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().registerReceiver(profileReceiver, new IntentFilter("updateProfile"));
    }

    /**
     * Reads the arguments, inflates the layout named by msg, and sets the language-dependent
     * direction and sizes. It then builds the page into a new scroll view placed inside the
     * layout's R.id.layout container. The returned view is the inflated layout, not the scroll
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // msg must be one of frag0 to frag4. A null msg throws at the first equals call. Any other
        // text leaves view null, and view.findViewById below then throws.
        String msg = getArguments().getString("msg");
        Integer pageNo = getArguments().getInt("pageNo");
        // A missing isFrom is stored as "", so later comparisons on source do not have to handle
        // null.
        if(getArguments().getString("isFrom")!=null){
            source = getArguments().getString("isFrom");
        }else{
            source = "";
        }
        if (msg.equals("frag0")) {
            view = inflater.inflate(R.layout.frag0, container, false);
        } else if (msg.equals("frag1")) {
            view = inflater.inflate(R.layout.frag1, container, false);
        } else if (msg.equals("frag2")) {
            view = inflater.inflate(R.layout.frag2, container, false);
        } else if (msg.equals("frag3")) {
            view = inflater.inflate(R.layout.frag3, container, false);
        } else if (msg.equals("frag4")) {
            view = inflater.inflate(R.layout.frag4, container, false);
        }
        // Direction and sizes are read again on every view creation, so a change to
        // Navigator.languageCode shows once the view is next created or rebuilt.
        isRtl = Navigator.isArabic(Navigator.languageCode);
        // Only the exact code "ar" gets the larger sizes. Every other code, including any that
        // isArabic may also accept, gets the smaller set.
        if(Navigator.languageCode.equals("ar")){
            subTextSize = 9;
            bodyTextSize = 12;
            titleTextSize = 15;
        }else{
            subTextSize = 6;
            bodyTextSize = 7;
            titleTextSize = 9;
        }
        // The scroll view and content layout are created per view creation, so nothing built for
        // an earlier view is reused. Both use Navigator.appContext rather than the activity.
        scrollView = new ScrollView(Navigator.appContext);
        contentLayout = new LinearLayout(Navigator.appContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.removeAllViews();
        scrollView.addView(contentLayout);
        // The container is optional. If the inflated layout has no R.id.layout, the scroll view is
        // not attached, buildSection is not run, and the page shows only the bare inflated layout.
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout);
        if(layout!=null){
            layout.addView(scrollView);
            // shouldAdd is true, so the full page is built. pageNo, as an index into the
            // navigation items, picks the group that is drawn.
            buildSection(true,pageNo);
        }
        return view;
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onStop() {
        super.onStop();
    }

    /**
     * Runs on each "updateProfile" broadcast. A non-empty photoUrl extra replaces the stored URL
     * and reloads the rounded profile picture. Completion is then recomputed before the wheel is
     * redrawn, so updateProgress reads the new figure even when no photo came with the broadcast.
     */
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception is caught and dropped. For example, before createHeaderView has run,
            // profilePic and progressWheel are null, and the calls below would throw a
            // NullPointerException.
            try {
                if(intent.hasExtra("photoUrl")){
                    String tmpPhotoURL = intent.getStringExtra("photoUrl");
                    if(tmpPhotoURL!=null && !tmpPhotoURL.equals("")){
                        photoUrl = tmpPhotoURL;
                        if(!photoUrl.equals("")){
                            // The "rounded" tag is set before loading, as in bindHeaderData, so
                            // Navigator.loadImage sees the same tag on both paths.
                            profilePic.setTag("rounded");
                            Navigator.loadImage(photoUrl,profilePic);
                        }
                    }
                }
                Navigator.computeProfileCompletion();
                updateProgress();
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Only request code 1 with RESULT_OK rebuilds the page; other codes and cancelled results
     * leave the view as it is. The page rebuilt is the pager's current item, not this fragment's
     * own pageNo argument.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                buildSection(true, Navigator.viewPager.getCurrentItem());
            }
        }
    }
    /**
     * Packs the three values under the keys that onCreateView reads. putInt unboxes pageNo, so a
     * null pageNo throws here; a null msg is stored and fails later in onCreateView.
     */
    public static TabFragment newInstance(Integer pageNo, String msg, String isFrom) {
        TabFragment f = new TabFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        b.putInt("pageNo", pageNo);
        b.putString("isFrom",isFrom);
        f.setArguments(b);
        return f;
    }

    /**
     * Clears contentLayout, then, when shouldAdd is true, adds three views in this order: the
     * profile header card, headerLayout with the page title (plus edit buttons on page 0), and
     * layout with the page entries. With shouldAdd false the page is simply left empty. pageNo
     * indexes Navigator.userProfile.getNavigationItems(), so it must be a valid index there.
     */
    void buildSection(Boolean shouldAdd, Integer pageNo) {
        LinearLayout layout;
        RelativeLayout headerLayout;
        LinearLayout.LayoutParams params;
        // These collectors are declared once per call, not once per section. On pages 1 and 2, a
        // field missing from a later section therefore keeps the value from an earlier one. Each
        // card is built from whatever the collectors hold when that section's items are done.
        String sMajor = "";
        String sLevel = "";
        String sEduTitle = "";
        String sInstitute = "";
        String sCity = "";
        String sDistrict = "";
        String sEduStart = "";
        String sEduEnd = "";
        String sJobTitle = "";
        String sCompanyName = "";
        String sJobCity = "";
        String sJobDistrict = "";
        String sJobStart = "";
        String sJobEnd = "";


        // Clearing first means a rebuild, such as one from onActivityResult, replaces the page
        // rather than stacking a second copy below the first.
        contentLayout.removeAllViews();

        if (shouldAdd) {
            layout = new LinearLayout(Navigator.appContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            headerLayout = new RelativeLayout(Navigator.appContext);

            // Each is 10dp or 2dp converted to pixels. margin becomes the top and bottom padding
            // of every entry and of the entries block as a whole.
            Integer margin = Navigator.dpToPx(10);
            spacing = Navigator.dpToPx(2);
            sidePadding = Navigator.dpToPx(10);


            TextView headerText = new TextView(Navigator.appContext);
            // The title comes from the same navigation group that the entries below are taken
            // from, so both follow pageNo.
            headerText.setText(Navigator.userProfile.getNavigationItems().get(pageNo).title);
            // The elevation of 5 is a raw value, not run through dpToPx like the spacing values
            // above.
            ViewCompat.setElevation(layout, 5);
            if(isRtl){//right aligned
                headerText.setGravity(Gravity.RIGHT);
            }else{//left aligned
                headerText.setGravity(Gravity.LEFT);
            }
            headerText.setTextSize(Navigator.scaledTextSize(titleTextSize));
            headerText.setTextColor(getResources().getColor(R.color.black));
            headerText.setTextAppearance(Navigator.appContext, R.style.normalText);
            headerText.setTypeface(Typeface.SERIF);
            // These params are full width with weight 1. The margins are 50 on the sides and 30 on
            // top in raw pixels, not dp. The same params are reused below for headerLayout.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(50, 30, 50, 0);
            headerText.setLayoutParams(params);
            // This later call wins over the titleTextSize set above, so the title is drawn at the
            // size scaled from 10 in every language.
            headerText.setTextSize(Navigator.scaledTextSize(10));
            // These RelativeLayout params replace the ones set just above, because headerText sits
            // in a RelativeLayout. Its rules pin it to the left and centre it vertically in
            // both text directions; only its gravity follows isRtl.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            headerText.setLayoutParams(relativeParams);
            // headerLayout takes the params built above: full width, 50px side margins and 30px
            // top margin.
            headerLayout.setLayoutParams(params);
            headerLayout.addView(headerText);

            layout.setBackgroundColor(getResources().getColor(R.color.white));
            // Pages after the first get an add button at the top of their entries. Page 0 has none
            // and is changed only through its edit buttons.
            if (pageNo > 0) {
                LinearLayout addLayout = new LinearLayout(Navigator.appContext);
                LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                Integer top_padding = Navigator.dpToPx(10);
                Integer bottom_padding = Navigator.dpToPx(10);
                addParams.setMargins(0, top_padding, 0, bottom_padding);
                addLayout.setBackgroundResource(R.drawable.selector_graybutton);
                addLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                addLayout.setClickable(true);
                addLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                addLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens AddEditProfile in add mode for the current pager page, with
                        // sectionNo passed as the string "0". The request code is the current page
                        // index. Because the activity is started through getActivity(), the result
                        // is delivered to the host activity.
                        Intent intent = new Intent(getActivity(), AddEditProfile.class);
                        intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                        intent.putExtra("sectionNo", "0");
                        intent.putExtra("type", "add");
                        getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                    }
                });
                ImageView addIcon = new ImageView(Navigator.appContext);
                addIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                addIcon.setImageResource(R.drawable.add);
                top_padding = Navigator.dpToPx(10);
                addIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                relativeParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                // addLayout is a LinearLayout, so this RelativeLayout rule does not place the
                // icon. Horizontal centring comes from the CENTER_HORIZONTAL gravity set on
                // addLayout.
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                addLayout.addView(addIcon, relativeParams);
                // addParams, with 10dp above and below, is applied here and replaces the weight
                // params set on addLayout earlier.
                layout.addView(addLayout, addParams);
            }

            Navigator.FormGroup formGroup = Navigator.userProfile.getNavigationItems().get(pageNo);
            // Page 0 always lists its fields. Pages 1 and 2 are drawn here only while their group
            // is not a blank form. Pages 3 and 4 have their own loops below.
            if (pageNo == 0 || ((pageNo == 1 || pageNo == 2) && !Navigator.userProfile.getNavigationItems().get(pageNo).blankForm)){
                // index is the section's position. It becomes the id of the page 0 edit buttons
                // and, offset by 500 or 1000, the id of the card icons on pages 1 and 2. The click
                // handlers read the index back from those ids.
                for (Integer index = 0; index < formGroup.sections.size(); index = index + 1) {
                    this.currentSection = formGroup.sections.get(index);
                    ArrayList<ProfileField> items = this.currentSection.getItems();

                    // A "register" pending action opens the edit screen once. Resetting it to "" first
                    // means later sections and later rebuilds skip this.
                    if (Navigator.pendingAction.equalsIgnoreCase("register")) {
                        Navigator.pendingAction = "";
                        Intent intent = new Intent(getActivity(), AddEditProfile.class);
                        intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                        intent.putExtra("sectionNo", 0);
                        intent.putExtra("type", "edit");
                        getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                    }
                    // Each item gets a fresh vertical itemLayout. On page 0 it is added per item.
                    // On pages 1 and 2 nothing is added in this loop, and the card built after it
                    // goes into the itemLayout made for the section's last item.
                    for (Integer lpc = 0; lpc < items.size(); lpc = lpc + 1) {
                        itemLayout = new LinearLayout(Navigator.appContext);
                        itemLayout.setOrientation(LinearLayout.VERTICAL);
                        itemLayout.setPadding(0, margin, 0, margin);

                        // Page 0 shows only editable items. Items that are not editable fall to
                        // the else branch, which collects nothing on page 0, so they are not drawn
                        // at all.
                        if (pageNo == 0 && items.get(lpc).isEditable()) {
                            TextView textView1;
                            TextView tv2;
                            // The first item of a section gets a RelativeLayout row, and it adds
                            // one edit button to the title bar with the section index as its id.
                            // Later items are plain label rows. This happens only when item 0
                            // itself is editable.
                            if (lpc == 0) {
                                final RelativeLayout rl = new RelativeLayout(Navigator.appContext);
                                rl.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));
                                if (Navigator.pendingAction.equalsIgnoreCase("register")) {
                                    Navigator.pendingAction = "";
                                    if(pageNo == 0) {
                                        Intent intent = new Intent(getActivity(), AddEditProfile.class);
                                        intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                                        intent.putExtra("sectionNo", this.currentSection.getTitle());
                                        intent.putExtra("type", "edit");
                                        getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                                    }
                                }
                                this.editButton = new ImageView(Navigator.appContext);
                                this.editButton.setImageDrawable(getResources().getDrawable(R.drawable.edit));
                                this.editButton.setBackgroundResource(R.drawable.selector_whitetoyellow);
                                Integer top_padding = Navigator.dpToPx(5);
                                this.editButton.setPadding(top_padding, top_padding, top_padding, top_padding);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                this.editButton.setLayoutParams(layoutParams);
                                // the view id carries the section index for the edit screen
                                this.editButton.setId(index);
                                // The button goes into headerLayout, not into the entry. Every
                                // section whose first item is editable therefore puts its own
                                // button in the title bar, each one pinned right and centred
                                // vertically.
                                headerLayout.addView(this.editButton);
                                this.editButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), AddEditProfile.class);
                                        intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                                        // Reads the section index back from the view id set above,
                                        // so the edit screen opens on the section whose button was
                                        // tapped.
                                        intent.putExtra("sectionNo", v.getId());
                                        intent.putExtra("type", "edit");
                                        getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                                    }
                                });

                                RelativeLayout.LayoutParams layoutParamsforImage = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                                if(isRtl){//right aligned
                                    layoutParamsforImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    layoutParamsforImage.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                }else{//left aligned
                                    layoutParamsforImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    layoutParamsforImage.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                }
                                TextView tv3 = new TextView(Navigator.appContext);
                                tv3.setGravity(Gravity.CENTER_VERTICAL);
                                tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                                tv3.setTextColor(getResources().getColor(R.color.yellow));
                                tv3.setText(items.get(lpc).getLabel());
                                tv3.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                                tv3.setTypeface(Typeface.MONOSPACE);
                                // The label is pinned to the side where the text starts: right for
                                // right-to-left, left otherwise.
                                layoutParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                                if(isRtl){
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                }else{
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                                }
                                rl.addView(tv3, layoutParams);
                                itemLayout.addView(rl);
                            } else {
                                TextView tv3 = new TextView(Navigator.appContext);
                                tv3.setText(items.get(lpc).getLabel());
                                tv3.setTextColor(getResources().getColor(R.color.yellow));
                                if(isRtl){//right aligned
                                    tv3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                }else{//left aligned
                                    tv3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                }
                                tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2));
                                tv3.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                                tv3.setTypeface(Typeface.MONOSPACE);
                                itemLayout.addView(tv3);
                            }
                            tv2 = new TextView(Navigator.appContext);
                            // Ids are 1000 plus the item index plus 100 times the page. For
                            // example, item 2 on page 0 gets 1002. Pages 3 and 4 use the same
                            // formula for their detail text, giving ids from 1300 and 1400 upward.
                            tv2.setId((lpc + 1000) + (pageNo * 100));
                            if(isRtl){//right aligned
                                tv2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }else{//left aligned
                                tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                            // A textarea value wraps its content height so longer text can grow.
                            // Other values fill the height with weight 1.
                            if (items.get(lpc).getType().equals("textarea")) {
                                tv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                            } else {
                                tv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                            }
                            tv2.setTextColor(getResources().getColor(R.color.profile_values_color));
                            tv2.setTypeface(Typeface.SERIF);
                            // The values "", "null" and "-100" count as unset. They leave the
                            // value text empty while the label above it still shows.
                            if(!items.get(lpc).getValue().equals("") && !items.get(lpc).getValue().equals("null") && !items.get(lpc).getValue().equals("-100")){
                                String keyName = items.get(lpc).getName();
                                if(keyName.equals("dob")){
                                    tv2.setText(Navigator.formatDate(items.get(lpc).getValue(),"ddmmyyyy"));
                                }
                                // On page 0, have_exp shows the localised yes for "Y" and the
                                // localised no for any other value. dob goes through
                                // Navigator.formatDate with "ddmmyyyy". Every other value is shown
                                // as stored.
                                if (pageNo == 0 && keyName.equals("have_exp")) {
                                    tv2.setText(items.get(lpc).getValue().equals("Y")?getResources().getString(R.string.yes):getResources().getString(R.string.no));
                                } else
                                    if (keyName.equals("dob")) {
                                    tv2.setText(Navigator.formatDate(items.get(lpc).getValue(),"ddmmyyyy"));
                                } else {
                                    tv2.setText(items.get(lpc).getValue());
                                }

                            }
                            tv2.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                            itemLayout.addView(tv2);
                            layout.addView(itemLayout);

                            // A 2px gray bar, in raw pixels, follows each entry on every page and
                            // acts as a divider.
                            textView1 = new TextView(Navigator.appContext);
                            textView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                            textView1.setBackgroundColor(getResources().getColor(R.color.gray));
                            layout.addView(textView1);
                        } else {
                            // Pages 1 and 2 draw no row per item. Instead they copy known field
                            // names into the collectors, with dates formatted by
                            // Navigator.formatDate using "month". Names not listed here are
                            // ignored.
                            if (pageNo == 1) {
                                    if(items.get(lpc).getName().equals("eduMajors")){
                                        sMajor = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("eduLevel")){
                                        sLevel = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("eduTitle")){
                                        sEduTitle = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("eduUniversity")){
                                        sInstitute = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("city")){
                                        sCity = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("district")){
                                        sDistrict = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("eduStart")){
                                        sEduStart = Navigator.formatDate(items.get(lpc).getValue(),"month");
                                    } else if(items.get(lpc).getName().equals("eduEnd")){
                                        sEduEnd = Navigator.formatDate(items.get(lpc).getValue(),"month");
                                    }
                            } else if (pageNo == 2) {
                                    if(items.get(lpc).getName().equals("jobTitle")){
                                        sJobTitle = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("company")){
                                        sCompanyName = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("city")){
                                        sJobCity = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("district")){
                                        sJobDistrict = items.get(lpc).getValue();
                                    } else if(items.get(lpc).getName().equals("jobStart")){
                                        sJobStart = Navigator.formatDate(items.get(lpc).getValue(),"month");
                                    } else if(items.get(lpc).getName().equals("jobEnd")){
                                        sJobEnd = Navigator.formatDate(items.get(lpc).getValue(),"month");
                                    }
                            }
                        }
                    }
                    // After a section's items are read, page 1 builds one education card. It has a
                    // title row with the edit icon, an institute line, and a sub-heading row with
                    // the delete icon.
                    if(pageNo == 1){
                        RelativeLayout rl = new RelativeLayout(Navigator.appContext);
                        rl.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView editIcon = new ImageView(Navigator.appContext);
                        // edit ids are offset by 500, delete ids by 1000, so the click handler can recover the section index
                        editIcon.setId(500 + index);
                        editIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), AddEditProfile.class);
                                intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                                intent.putExtra("sectionNo", (v.getId()-500));
                                intent.putExtra("type", "edit");
                                getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                            }
                        });
                        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit));
                        editIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        Integer top_padding = Navigator.dpToPx(5);
                        editIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        // The icon sits on the side opposite where the text starts.
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl.addView(editIcon, rlp);

                        TextView header = new TextView(Navigator.appContext);
                        header.setGravity(Gravity.CENTER_VERTICAL);
                        if(isRtl){//right aligned
                            header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        header.setTextColor(getResources().getColor(R.color.yellow));
                        header.setTypeface(Typeface.MONOSPACE);
                        // The title prefers eduTitle and falls back to eduLevel, then appends
                        // eduMajors after a comma. Title T with major M gives "T, M". No title,
                        // level L and major M gives "L, M". Only M gives "M".
                        String degree = "";
                        if(!sEduTitle.equals("")){
                            degree = sEduTitle;
                        }else if(!sLevel.equals("")){
                            degree = sLevel;
                        }
                        if(!sMajor.equals("")){
                            if(!degree.equals("")) {
                                degree += ", " + sMajor;
                            }else{
                                degree = sMajor;
                            }
                        }
                        header.setText(degree);

                        header.setTextSize(Navigator.scaledTextSize(titleTextSize));

                        // The title fills the width but stops at the edit icon: LEFT_OF for
                        // left-to-right and RIGHT_OF for right-to-left, so the text does not run
                        // under the icon.
                        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, editIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, editIcon.getId());

                        }
                        rl.addView(header, rlp);
                        itemLayout.addView(rl);

                        TextView eduInstitute = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            eduInstitute.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            eduInstitute.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        eduInstitute.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                        eduInstitute.setTextColor(getResources().getColor(R.color.black));
                        eduInstitute.setText(sInstitute);
                        eduInstitute.setTypeface(Typeface.SERIF);
                        eduInstitute.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                        itemLayout.addView(eduInstitute);

                        RelativeLayout rl1 = new RelativeLayout(Navigator.appContext);
                        rl1.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView deleteIcon = new ImageView(Navigator.appContext);
                        // The delete id is 1000 plus the section index. The click handler
                        // subtracts 1000 to get the index back; for example, id 1002 means section
                        // 2.
                        deleteIcon.setId(1000 + index);
                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // A pending delete is handed over through Navigator.pendingDelete as
                                // exactly three strings, in this order: current page, section
                                // index, then "delete". Clearing the list first keeps an earlier
                                // request out of it.
                                Navigator.pendingDelete.clear();
                                Navigator.pendingDelete.add("" + Navigator.viewPager.getCurrentItem());
                                Navigator.pendingDelete.add("" + (v.getId() - 1000));
                                Navigator.pendingDelete.add("delete");
                                Intent intent = new Intent(getActivity(), DialogActivity.class);
                                intent.putExtra("msg", getActivity().getResources().getString(R.string.delete_education_msg));
                                getActivity().startActivityForResult(intent, Navigator.requestCodeConfirmDelete);
                            }
                        });
                        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete));
                        deleteIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        // Reuses the 5dp padding computed for the edit icon, so both icons in the
                        // card have the same touch area.
                        deleteIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl1.addView(deleteIcon, rlp);

                        TextView subHead = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            subHead.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            subHead.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        subHead.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                        subHead.setTextColor(getResources().getColor(R.color.dark_gray));

                        // The place is "city, district" when both are set, otherwise whichever one
                        // is set. Dates follow: both dates add ", (S-E)", one date adds ", (S)" or
                        // ", (E)", and none adds nothing. City C, district D, start S and no end
                        // give "C, D, (S)". With no place the text begins with ", ".
                        String subHeadTxt = "";

                        if(!sDistrict.equals("")) {
                            subHeadTxt = sCity.equals("") ? sDistrict : sCity + ", " + sDistrict;
                        }else{
                            subHeadTxt = sCity;
                        }
                        if(!sEduStart.equals("") && !sEduEnd.equals("")){
                                subHeadTxt = subHeadTxt + ", (" + sEduStart + "-" + sEduEnd+")";
                        } else if(sEduStart.equals("") && sEduEnd.equals("")){
                                subHeadTxt = subHeadTxt + "";
                        }else {
                            if (!sEduStart.equals("")) {
                                subHeadTxt = subHeadTxt + ", (" + sEduStart +")";
                            } else if(!sEduEnd.equals("")){
                                subHeadTxt = subHeadTxt + ", (" + sEduEnd +")";
                            }
                        }
                        subHead.setText(subHeadTxt);

                        subHead.setTextSize(Navigator.scaledTextSize(subTextSize));

                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, deleteIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, deleteIcon.getId());
                        }
                        rl1.addView(subHead, rlp);
                        itemLayout.addView(rl1);
                        layout.addView(itemLayout);

                        TextView textView1 = new TextView(Navigator.appContext);
                        textView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                        textView1.setBackgroundColor(getResources().getColor(R.color.gray));
                        layout.addView(textView1);

                    } else if(pageNo == 2){
                        RelativeLayout rl = new RelativeLayout(Navigator.appContext);
                        rl.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView editIcon = new ImageView(Navigator.appContext);
                        editIcon.setId(index+500);
                        editIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), AddEditProfile.class);
                                intent.putExtra("pageNo", Navigator.viewPager.getCurrentItem());
                                intent.putExtra("sectionNo", (v.getId()-500));
                                intent.putExtra("type", "edit");
                                getActivity().startActivityForResult(intent, Navigator.viewPager.getCurrentItem());
                            }
                        });
                        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit));
                        editIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        Integer top_padding = Navigator.dpToPx(5);
                        editIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl.addView(editIcon, rlp);

                        TextView header = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        header.setTextColor(getResources().getColor(R.color.yellow));
                        header.setText(sJobTitle);

                        header.setTextSize(Navigator.scaledTextSize(titleTextSize));

                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, editIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, editIcon.getId());
                        }
                        rl.addView(header, rlp);
                        itemLayout.addView(rl);

                        TextView companyText = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            companyText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            companyText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        companyText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                        companyText.setTextColor(getResources().getColor(R.color.black));
                        companyText.setText(sCompanyName);
                        companyText.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                        itemLayout.addView(companyText);

                        RelativeLayout rl1 = new RelativeLayout(Navigator.appContext);
                        rl1.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView deleteIcon = new ImageView(Navigator.appContext);
                        deleteIcon.setId(index+1000);
                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Navigator.pendingDelete.clear();
                                Navigator.pendingDelete.add("" + Navigator.viewPager.getCurrentItem());
                                Navigator.pendingDelete.add("" + (v.getId() - 1000));
                                Navigator.pendingDelete.add("delete");
                                Intent intent = new Intent(getActivity(), DialogActivity.class);
                                intent.putExtra("msg", getActivity().getResources().getString(R.string.delete_experience_msg));
                                getActivity().startActivityForResult(intent, Navigator.requestCodeConfirmDelete);
                            }
                        });
                        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete));
                        deleteIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        deleteIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl1.addView(deleteIcon, rlp);

                        TextView subHead = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            subHead.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            subHead.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        subHead.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                        subHead.setTextColor(getResources().getColor(R.color.dark_gray));
                        String subHeadTxt = "";

                        // The place uses the same city and district rule as the education card:
                        // both joined by ", ", or whichever one is set.
                        if(!sJobDistrict.equals("")) {
                            subHeadTxt = sJobCity.equals("") ? sJobDistrict : sJobCity + ", " + sJobDistrict;
                        }else{
                            subHeadTxt = sJobCity;
                        }

                        // With an end date the range reads "(start-end)". Without one, only the
                        // start is shown, e.g. "City, (start)"; with neither, no dates part.
                        if(!sJobEnd.equals("")){
                                // With an end date but no start, this gives ", (-E)" because
                                // sJobStart is "" at this point.
                                subHeadTxt = subHeadTxt + ", (" + sJobStart + "-" + sJobEnd+")";
                        }else if(!sJobStart.equals("")){
                                subHeadTxt = subHeadTxt + ", (" + sJobStart +")";
                        }
                        subHead.setText(subHeadTxt);

                        subHead.setTextSize(Navigator.scaledTextSize(subTextSize));

                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, deleteIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, deleteIcon.getId());
                        }
                        rl1.addView(subHead, rlp);
                        itemLayout.addView(rl1);
                        layout.addView(itemLayout);

                        TextView textView1 = new TextView(Navigator.appContext);
                        textView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                        textView1.setBackgroundColor(getResources().getColor(R.color.gray));
                        layout.addView(textView1);
                    }
                }
            }
            // Skills are listed per section. Each skill gets a name row with a delete icon and,
            // unless the view type is "edit", an experience line below it.
            if (pageNo == 3) {
                Navigator.FormGroup group = Navigator.userProfile.getNavigationItems().get(pageNo);
                for (Integer fsc = 0; fsc < group.sections.size(); fsc = fsc + 1) {
                    ArrayList<SkillItem> items2 = group.sections.get(fsc).getSkills();
                    for (Integer sic = 0; sic < items2.size(); sic = sic + 1) {
                        itemLayout = new LinearLayout(Navigator.appContext);
                        itemLayout.setOrientation(LinearLayout.VERTICAL);
                        itemLayout.setPadding(0, margin, 0, margin);

                        TextView header = new TextView(Navigator.appContext);
                        RelativeLayout rl = new RelativeLayout(Navigator.appContext);
                        rl.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView deleteIcon = new ImageView(Navigator.appContext);
                        // The delete id is the skill's index within its section, starting at 0.
                        // pendingDelete receives the page and this index; the section index fsc is
                        // not recorded.
                        deleteIcon.setId(sic);
                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Navigator.pendingDelete.clear();
                                Navigator.pendingDelete.add("" + Navigator.viewPager.getCurrentItem());
                                Navigator.pendingDelete.add("" + v.getId());
                                Navigator.pendingDelete.add("delete");
                                Intent intent = new Intent(getActivity(), DialogActivity.class);
                                intent.putExtra("msg", getActivity().getResources().getString(R.string.delete_skill_msg));
                                getActivity().startActivityForResult(intent, Navigator.requestCodeConfirmDelete);
                            }
                        });
                        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete));
                        deleteIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        Integer top_padding = Navigator.dpToPx(5);
                        deleteIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl.addView(deleteIcon, rlp);

                        TextView skillName = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            skillName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            skillName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        skillName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        skillName.setTextColor(getResources().getColor(R.color.yellow));
                        skillName.setText(items2.get(sic).getName());

                        skillName.setTextSize(Navigator.scaledTextSize(titleTextSize));

                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, deleteIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, deleteIcon.getId());
                        }
                        rl.addView(skillName, rlp);
                        itemLayout.addView(rl);


                        // A Navigator.defaultViewType of "edit" hides the experience line, leaving
                        // only names and delete icons.
                        if(!Navigator.defaultViewType.equals("edit")){
                            TextView exp = new TextView(Navigator.appContext);
                            exp.setId((sic + 1000) + (pageNo * 100));
                            if(isRtl){//right aligned
                                exp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }else{//left aligned
                                exp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                            exp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                            exp.setTextColor(getResources().getColor(R.color.black));
                            // The experience text is set only when the stored value is numeric.
                            // Otherwise the line stays empty but is still added to the entry.
                            if(Navigator.isNumeric(items2.get(sic).getExperience())){
                                exp.setText(Navigator.getExperienceLabel(Integer.valueOf(items2.get(sic).getExperience())));
                            }
                            exp.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                            itemLayout.addView(exp);
                        }
                        layout.addView(itemLayout);

                        TextView textView1 = new TextView(Navigator.appContext);
                        textView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                        textView1.setBackgroundColor(getResources().getColor(R.color.gray));
                        layout.addView(textView1);
                    }
                }
            }
            // Languages follow the skill layout: a title row with a delete icon, and a level line
            // unless the view type is "edit".
            if (pageNo == 4) {
                Navigator.FormGroup group = Navigator.userProfile.getNavigationItems().get(pageNo);
                for (Integer fsc = 0; fsc < group.sections.size(); fsc = fsc + 1) {
                    ArrayList<LanguageEntry> items2 = group.sections.get(fsc).getLanguages();
                    for (Integer sic = 0; sic < items2.size(); sic = sic + 1) {
                        itemLayout = new LinearLayout(Navigator.appContext);
                        itemLayout.setOrientation(LinearLayout.VERTICAL);
                        itemLayout.setPadding(0, margin, 0, margin);

                        TextView header = new TextView(Navigator.appContext);
                        RelativeLayout rl = new RelativeLayout(Navigator.appContext);
                        rl.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f)));

                        ImageView deleteIcon = new ImageView(Navigator.appContext);
                        // As with skills, the id is the language's index within its section, and
                        // only that index and the page go into pendingDelete.
                        deleteIcon.setId(sic);
                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Navigator.pendingDelete.clear();
                                Navigator.pendingDelete.add("" + Navigator.viewPager.getCurrentItem());
                                Navigator.pendingDelete.add("" + v.getId());
                                Navigator.pendingDelete.add("delete");
                                Intent intent = new Intent(getActivity(), DialogActivity.class);
                                intent.putExtra("msg", getActivity().getResources().getString(R.string.delete_language_msg));
                                getActivity().startActivityForResult(intent, Navigator.requestCodeConfirmDelete);
                            }
                        });
                        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.delete));
                        deleteIcon.setBackgroundResource(R.drawable.selector_whitetoyellow);
                        Integer top_padding = Navigator.dpToPx(5);
                        deleteIcon.setPadding(top_padding, top_padding, top_padding, top_padding);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        }
                        rl.addView(deleteIcon, rlp);

                        TextView langType = new TextView(Navigator.appContext);
                        if(isRtl){//right aligned
                            langType.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }else{//left aligned
                            langType.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                        // These params are replaced by rlp when the view is added below, so the
                        // WRAP_CONTENT width here has no effect on the final layout.
                        langType.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                        langType.setTextColor(getResources().getColor(R.color.yellow));
                        langType.setText(items2.get(sic).getTitle());

                        langType.setTextSize(Navigator.scaledTextSize(titleTextSize));

                        rlp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                        if(isRtl){//right aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.RIGHT_OF, deleteIcon.getId());
                        }else{//left aligned
                            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            rlp.addRule(RelativeLayout.LEFT_OF, deleteIcon.getId());
                        }
                        rl.addView(langType, rlp);

                        itemLayout.addView(rl);


                        if(!Navigator.defaultViewType.equals("edit")){
                            TextView levelText = new TextView(Navigator.appContext);
                            levelText.setId((sic + 1000) + (pageNo * 100));
                            if(isRtl){//right aligned
                                levelText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }else{//left aligned
                                levelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                            levelText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                            levelText.setTextColor(getResources().getColor(R.color.black));
                            // The level must parse as an integer. Integer.valueOf throws
                            // NumberFormatException otherwise, and nothing in this method catches
                            // it.
                            levelText.setText(Navigator.getLanguageLevel(Integer.valueOf(items2.get(sic).getLevel())));
                            levelText.setTextSize(Navigator.scaledTextSize(bodyTextSize));
                            itemLayout.addView(levelText);
                        }

                        layout.addView(itemLayout);

                        TextView textView1 = new TextView(Navigator.appContext);
                        textView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                        textView1.setBackgroundColor(getResources().getColor(R.color.gray));
                        layout.addView(textView1);
                    }
                }
            }
            // The entries block gets sidePadding and margin padding plus raw 50px and 30px
            // margins. Its id is pageNo plus 10000, for example 10002 for page 2.
            layout.setPadding(sidePadding, margin, sidePadding, margin);
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 30, 50, 30);
            layout.setLayoutParams(params);
            layout.setId(pageNo + 10000);
            // The header card is inflated again on every build, so the header view fields always
            // point at the newest copy.
            contentLayout.addView(createHeaderView());
            contentLayout.addView(headerLayout);
            contentLayout.addView(layout);
        }

    }



    /**
     * Inflates the profile header card without a parent, wraps it in a full-width LinearLayout,
     * stores its child views in fields and returns the wrapper. The lookups must come before
     * bindHeaderData, which writes into those fields.
     */
    public View createHeaderView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.profile_info_circular_bar_view, null, false);
        LinearLayout ll = new LinearLayout(Navigator.appContext);
        LayoutParams llparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        ll.setLayoutParams(llparams);
        ll.addView(view);
        nameText = (TextView) view.findViewById(R.id.nameTV);
        headlineText = (TextView) view.findViewById(R.id.headlineTV);
        locationText = (TextView) view.findViewById(R.id.locationTV);
        percentText = (TextView) view.findViewById(R.id.progressPercent);
        percentSignText = (TextView) view.findViewById(R.id.progressPercentSign);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        profilePic = (ImageView) view.findViewById(R.id.profile_pic);

        bindHeaderData();

        // Tapping the photo casts the host to MainActivity and calls capturePhoto, so any other
        // host activity throws ClassCastException here.
        profilePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity)getActivity()).capturePhoto(null);
            }
        });
        return ll;
    }

    /**
     * Fills the name, headline, location and photo from Navigator.userProfile.getDetails() when
     * details exist, then updates the completion figures in every case. With null details the
     * header views keep their inflated text and only the progress is set.
     */
    void bindHeaderData() {
        if (Navigator.userProfile.getDetails() != null) {
            if (Navigator.userProfile.getDetails().getCountryId() != null && !Navigator.userProfile.getDetails().getCountryId().equals("")) {
                Navigator.userProfile.getDetails().getCountryId();
            }
            if (Navigator.userProfile.getDetails().getCityId() != null && !Navigator.userProfile.getDetails().getCityId().equals("")) {
                Navigator.userProfile.getDetails().getCityId();
            }
            if (Navigator.userProfile.getDetails().getName() != null && !Navigator.userProfile.getDetails().getName().equals("")) {
                displayName = Navigator.userProfile.getDetails().getName();
            }
            if (Navigator.userProfile.getDetails().getJobTitle() != null && !Navigator.userProfile.getDetails().getJobTitle().equals("")) {
                jobTitle = Navigator.userProfile.getDetails().getJobTitle();
            }
            if (Navigator.userProfile.getDetails().getCompany() != null && !Navigator.userProfile.getDetails().getCompany().equals("")) {
                companyName = Navigator.userProfile.getDetails().getCompany();
            }
            if (Navigator.userProfile.getDetails().getCity() != null && !Navigator.userProfile.getDetails().getCity().equals("")) {
                city = Navigator.userProfile.getDetails().getCity();
            }
            if (Navigator.userProfile.getDetails().getCountry() != null && !Navigator.userProfile.getDetails().getCountry().equals("")) {
                country = Navigator.userProfile.getDetails().getCountry();
            }
            // The headline is "job at company" when both are set, otherwise whichever one is set.
            // For example, job J and company K give "J at K". The " at " joiner is fixed English
            // text in every language.
            if(jobTitle!=null && !jobTitle.equalsIgnoreCase("")&&companyName!=null &&!companyName.equalsIgnoreCase("")) {
                headline = jobTitle + " at " + companyName;
            }else if(jobTitle!=null &&!jobTitle.equalsIgnoreCase("")){
                headline = jobTitle;
            }else if(companyName!=null &&!companyName.equalsIgnoreCase("")){
                headline = companyName;
            }
            // The location puts the country before the city: country P and city C give "P, C".
            if(country!=null && !country.equalsIgnoreCase("")&&city!=null &&!city.equalsIgnoreCase("")) {
                location = country+ ", " + city;
            }else if(country!=null && !country.equalsIgnoreCase("")){
                location = country;
            }else if(city!=null && !city.equalsIgnoreCase("")){
                location = city;
            }
            nameText.setText(displayName);
            // An empty headline or location hides its line with GONE, so no blank row takes up
            // space.
            if(headline!=null && !headline.equalsIgnoreCase("")){
                headlineText.setText(headline);
                headlineText.setVisibility(View.VISIBLE);
            }else{
                headlineText.setVisibility(View.GONE);
            }
            if(location!=null && !location.equalsIgnoreCase("")){
                locationText.setText(location);
                locationText.setVisibility(View.VISIBLE);
            }else{
                locationText.setVisibility(View.GONE);
            }
            // Uses the same "rounded" tag as the broadcast receiver, and loads the details'
            // picture URL rather than the stored photoUrl field.
            profilePic.setTag("rounded");
            Navigator.loadImage(Navigator.userProfile.getDetails().getPictureUrl(),profilePic);
        }
        updateProgress();
    }

    /**
     * Reads completion as a whole-number percent, dropping any fraction. For example, 75 gives a
     * wheel value of 0.75 and the text "75". The wheel therefore expects completion in the range 0
     * to 100.
     */
    private void updateProgress(){
        float progress = Navigator.userProfile.getCompletion().intValue();
        progressWheel.setProgress(progress/100);
        // For Arabic, both the number and the percent sign go through Navigator.toArabicDigits.
        if(Navigator.languageCode.equalsIgnoreCase("ar")){
            percentText.setText(Navigator.toArabicDigits("" + (int) progress));
            percentSignText.setText(Navigator.toArabicDigits("%"));
        }else{
            percentText.setText("" + (int) progress);
            percentSignText.setText("%");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getContext().unregisterReceiver(profileReceiver);
        super.onDestroy();
    }

}
