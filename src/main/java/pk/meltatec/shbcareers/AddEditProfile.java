/*
 * Shows a form for adding, editing or deleting one entry of the user's profile and sends the
 * result to the server. onCreate reads the page, section and action from the intent. Page 1 first
 * loads institutes, and other pages go straight to buildForm, which makes one view per
 * ProfileField, each with the id fieldIndex + pageNo * 101. Dropdown choices run onSpinnerChanged,
 * which rewrites the fields that follow them in the model held on Navigator.userProfile and shows
 * or hides their rows. Saving calls submitSection, which validates the views and starts a
 * ProfileTask. Its handleResult then builds the form, refills the university list, or stores the
 * edited values through storeFormValues and closes with a result code.
 */
package pk.meltatec.shbcareers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.finja.R;

public class AddEditProfile extends BaseActivity {
	/**
	 * Base text sizes, set in onCreate from the language before buildForm or the date dialog use
	 * them. They stay null until then, so no view can be styled before onCreate has run.
	 */
	Integer fieldTextSize;
	Integer hintTextSize;
	Integer headerTextSize;
	Integer titleTextSize;
	ScrollView scrollView;
	/**
	 * The ProfileField list of the section being edited, as returned by getItems() in buildForm
	 * for pages 0 to 2. Position i in this list matches the view id i + pageNo * 101, and the
	 * checkbox listener and storeFormValues read visibility through it.
	 */
	ArrayList<ProfileField> formFields;
	/**
	 * The row buildForm is filling at the moment. Each finished row gets the id fieldIndex +
	 * pageNo * 101 + 1000, which lets onSpinnerChanged and the checkbox listener find a field's
	 * whole row and show or hide it.
	 */
	LinearLayout sectionLayout;
	private LinearLayout sectionsLayout;
	LinearLayout contentLayout;
	/**
	 * showDatePicker rebuilds these three on each call, and the OK and checkbox listeners read the
	 * fields, so they act on the views of the dialog opened last.
	 */
	Dialog datePickerDialog;
	DatePicker datePicker;
	CheckBox presentJobCheckBox;
	/**
	 * Rebuilt on each submit, it joins the firstname and lastname texts with a space into the full
	 * name written to the profile details.
	 */
	StringBuilder nameBuilder;
	/**
	 * Set to false by the spinner touch listeners when a finger goes down on a spinner.
	 */
	boolean selectionEnabled = true;
	/**
	 * True for Arabic. It chooses right-aligned gravity and the _rtl spinner item layouts
	 * throughout buildForm.
	 */
	Boolean rtl;
	private Toolbar toolbar;
	private LinearLayout buttonLayout;
	/**
	 * Carries loadInstitutes' finishPage into handleResult. True means the institutes answer must
	 * build the whole form (first load from onCreate). False means the form already exists and
	 * only its university spinner is refilled after a country change.
	 */
	Boolean institutesReload = false;
	private int skillLevelProgress;
	/**
	 * The free-text university box, child id 4 inside the university row. buildForm, submitSection
	 * and handleResult all reassign it, so it refers to the box looked up last.
	 */
	private EditText otherUniversityText;
	ArrayAdapter<?> skillAdapter;
	/**
	 * Holds one adapter slot for each field of a known type in buildForm order: the spinner's
	 * adapter for mobile and dropdown fields, null for others. onSpinnerChanged uses
	 * spinnerAdapters.get(index + 1) or get(index + 2) to refresh the adapter of a following
	 * field. It is only appended to, so positions match field indexes for the first buildForm
	 * call.
	 */
	ArrayList<ArrayAdapter<String>> spinnerAdapters = new ArrayList<ArrayAdapter<String>>();
	/**
	 * Skill level sent as skill_rate: seek bar progress plus one, as text. It stays "1" if the bar
	 * is never moved.
	 */
	String skillRate = "1";
	/**
	 * Read from the intent in onCreate. pageNo 0 to 4 picks the profile, education, experience,
	 * skills or languages route in submitSection. sectionNo is the record within the page. Several
	 * methods take parameters with the same names. Listeners read the fields through
	 * AddEditProfile.this.
	 */
	Integer pageNo = 0;
	Integer sectionNo = 0;
	private int age;
	private TextView skillNameView;
	/**
	 * "add" or "edit" (a missing intent extra becomes "add"). Any other value makes submitSection
	 * send a DELETE.
	 */
	String actionType = "";
	/**
	 * Set by the calendar field's click listener before the dialog opens. The dialog's OK button
	 * writes the picked date into dateTextView, formatted by dateMode ("date", "month" or "year").
	 */
	TextView dateTextView = null;
	String dateMode = "";
	private Integer universityIndex;
	/**
	 * A single static multipart body for the whole class, using browser-compatible mode, the
	 * boundary "~~~" and UTF-8.
	 */
	public static MultipartEntity multipartBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~",
			Charset.forName("UTF-8"));
	/**
	 * Set by buildForm when an edited mobile number has an area code found in
	 * Navigator.mobileCodes. The mobile spinner's next selection callback then reselects that code
	 * once and clears the flag.
	 */
	Boolean pendingSpinnerSync = false;
	/**
	 * Created with the activity on the main thread. handleResult posts the university spinner's
	 * visibility switch to it so that switch runs after the current callback returns.
	 */
	Handler handler = new Handler();

	/**
	 * type is "add", "edit" or anything else (sent as DELETE). The page number picks the route and
	 * the element name stored in Navigator.lastRequestRoute. The section number picks the record
	 * to edit or delete.
	 */
	public void submitSection(String type, Integer pageNo, Integer sectionNo) {
		// Validates the form for the page and section, collects the values as name/value pairs and
		// starts a ProfileTask. formValid stays true while every check passes. It turns false at
		// the first failure, which shows a toast, focuses the field and sends nothing.
		Boolean formValid = true;
		String method = "";
		String endpoint = "";
		String elementName = "";
		// Appended after a field's label in each "required" toast, e.g. "<label> <required>".
		String requiredMsg = getResources().getString(R.string.required);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();

		// These three pairs open each request. loadInstitutes starts with the same three.
		nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
		nameValuePairs.add(new BasicNameValuePair("appId", Navigator.siteId));
		nameValuePairs.add(new BasicNameValuePair("lang", Navigator.languageCode));

		Navigator.FormSection section = null;

		// Pages 0 to 2 read the section at sectionNo. Pages 3 and 4 keep their records in section
		// 0's skill or language list, where sectionNo indexes the record. On add those two pages
		// leave section null, because their code below reads only views.
		if (pageNo == 0) {
			endpoint = getResources().getString(R.string.rest_profile_profile);
			elementName = getResources().getString(R.string.rest_profile_profile);
			section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo);
		} else if (pageNo == 1) {
			endpoint = getResources().getString(R.string.rest_profile_education);
			elementName = getResources().getString(R.string.rest_profile_education);
			section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo);
			// For education the section title holds the server record id. It goes out as edu_id
			// on edit and delete, and an edit also appends it to the endpoint further down.
			String recordId = section.getTitle();
			if (!type.equals("add")) {
				nameValuePairs.add(new BasicNameValuePair("edu_id", recordId));
			}
		} else if (pageNo == 2) {
			endpoint = getResources().getString(R.string.rest_profile_experience);
			elementName = getResources().getString(R.string.rest_profile_experience);
			section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo);
			String recordId = section.getTitle();
			if (!type.equals("add")) {
				nameValuePairs.add(new BasicNameValuePair("expID", recordId));
			}
		} else if (pageNo == 3) {
			endpoint = getResources().getString(R.string.rest_profile_skills);
			elementName = getResources().getString(R.string.rest_profile_skills);
			if (!type.equals("add")) {
				section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(0);
				String recordId = section.getSkills().get(sectionNo).getAutoId();
				nameValuePairs.add(new BasicNameValuePair("skill_auto_id", recordId));
			}
		} else if (pageNo == 4) {
			endpoint = getResources().getString(R.string.rest_profile_languages);
			elementName = getResources().getString(R.string.rest_profile_languages);
			if (!type.equals("add")) {
				section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(0);
				String recordId = section.getLanguages().get(sectionNo).getAutoId();
				nameValuePairs.add(new BasicNameValuePair("lang_auto_id", recordId));
			}
		}

		if (type.equals("add") || type.equals("edit")) {
			if (type.equals("add")) {
				method = "PUT";
			} else if (type.equals("edit")) {
				// Edits of education and experience add the record id and a slash to the route, so
				// a route R and id 12 give R12/. Every add and edit here is PUT at this point.
				// Pages 3 and 4 switch to POST further down.
				if (pageNo == 1) {
					section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo);
					endpoint += section.getTitle() + "/";
					elementName = getResources().getString(R.string.rest_profile_education);
					method = "PUT";
				} else if (pageNo == 2) {
					section = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo);
					endpoint += section.getTitle() + "/";
					elementName = getResources().getString(R.string.rest_profile_experience);
					method = "PUT";
				} else {
					method = "PUT";
				}
			}

			// Pages 0 to 2 walk the section's fields in order and read field i's view by id i +
			// pageNo * 101. For example, field 3 on page 2 has id 205. A failing field shows its
			// toast and breaks the loop, so its pair and the pairs after it are never added.
			if (pageNo < 3) {
				EditText typeField = null;
				ArrayList<ProfileField> attrList = section.getItems();
				nameBuilder = new StringBuilder();
				for (Integer i = 0; i < attrList.size(); i++) {
					String selValue = "";
					String fieldType = attrList.get(i).getType();
					// A university field that is still text sits inside its row as the second
					// child, the free-text box added after the spinner. Other text fields are the
					// EditText with the field id itself.
					if (fieldType.equals("text") || fieldType.equals("textarea")) {
						if (attrList.get(i).getName() != null && attrList.get(i).getName().equals("eduUniversity")) {
							RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
							if (r != null && r.getChildCount() > 0) {
								typeField = (EditText) r.getChildAt(1);
							}
						} else {
							typeField = (EditText) findViewById(i + (pageNo * 101));
						}
						Navigator.setCursorColor(typeField, getResources().getColor(R.color.black));
						if (typeField != null) {
							selValue = typeField.getText().toString();
						} else {
							selValue = "";
						}

						// The full name, job title and company are written to the profile details
						// as soon as each is read. That happens before the remaining fields are
						// checked, so the details change even when a later field fails.
						if (attrList.get(i).getName().equals("firstname")) {
							nameBuilder.append(selValue);
						} else if (attrList.get(i).getName().equals("lastname")) {
							nameBuilder.append(" ");
							nameBuilder.append(selValue);
						} else if (attrList.get(i).getName().equals("jobTitle")) {
							Navigator.userProfile.getDetails().setJobTitle(selValue);
						} else if (attrList.get(i).getName().equals("company")) {
							Navigator.userProfile.getDetails().setCompany(selValue);
						}

						if (nameBuilder != null
								&& (attrList.get(i).getName().equals("firstname") || attrList.get(i).getName().equals("lastname"))) {
							Navigator.userProfile.getDetails().setFullName(nameBuilder.toString());
						}

						// A hidden NIC field sends an empty value. A visible NIC field is required
						// even when the field is marked optional.
						if (attrList.get(i).getName().equals("NIC") && attrList.get(i).isVisible() == false) {
							selValue = "";
						}
						if (!attrList.get(i).optional
								|| (attrList.get(i).getName().equals("NIC") && attrList.get(i).isVisible() == true)) {
							if (selValue.equals("")) {
								Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
										Toast.LENGTH_LONG).show();
								typeField.requestFocus();
								formValid = false;
								break;
							}
						}
					} else if (fieldType.equals("dropdown")) {
						// A city row holds a spinner (child id 1) and a free-text box (child id
						// 2), and whichever is shown supplies the value. A city field whose model
						// is marked invisible fails validation at once.
						if (attrList.get(i).getName().equals("city")) {
							RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
							Spinner selectDropDown = (Spinner) r.findViewById(1);
							EditText otherField = (EditText) r.findViewById(2);
							Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
							Integer selectedIndex = selectDropDown.getSelectedItemPosition();
							if (attrList.get(i).isVisible() == true) {
								if (selectDropDown.isShown()) {
									// The spinner position indexes optionIds. For a required city,
									// an empty id or "-100" counts as no choice. On page 0 the
									// chosen label is also copied to the profile details.
									if (selectedIndex != -1) {
										selValue = attrList.get(i).getOptionIds().get(selectedIndex);
										if (attrList.get(i).getName().equals("city") && pageNo == 0) {
											Navigator.userProfile.getDetails().setCity(
													attrList.get(i).getOptionLabels().get(selectedIndex));
										}
										if (!attrList.get(i).optional
												&& (selValue.equals("") || selValue.equals("-100"))) {
											Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
													Toast.LENGTH_LONG).show();
											selectDropDown.requestFocus();
											formValid = false;
											break;
										}
									}
								} else if (otherField.isShown()) {
									selValue = otherField.getText().toString();
									if (!attrList.get(i).optional && selValue.equals("")) {
										Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
												Toast.LENGTH_LONG).show();
										otherField.requestFocus();
										formValid = false;
										break;
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
										Toast.LENGTH_LONG).show();
								formValid = false;
								break;
							}
						} else if (attrList.get(i).getName().equals("eduUniversity")) {
							// The last university option is treated as the free-text choice. With
							// 5 options, position 3 sends optionIds[3], and position 4 with the
							// text box shown sends the typed name. Position -1 (nothing selected)
							// fails when the field is required.
							RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
							Spinner selectDropDown = (Spinner) r.findViewById(3);
							otherUniversityText = (EditText) r.findViewById(4);
							Navigator.setCursorColor(otherUniversityText, getResources().getColor(R.color.black));
							Integer selectedIndex = selectDropDown.getSelectedItemPosition();

							if (attrList.get(i).isVisible() == true) {
								if (selectedIndex == -1) {
									selValue = "";
									if (!attrList.get(i).optional && (selValue.equals("") || selValue.equals("-100"))) {
										Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
												Toast.LENGTH_LONG).show();
										selectDropDown.requestFocus();
										formValid = false;
										break;
									}
								} else if (selectedIndex != -1 && selectedIndex < attrList.get(i).getOptionIds().size() - 1) {
									selValue = attrList.get(i).getOptionIds().get(selectedIndex);
									if (!attrList.get(i).optional && (selValue.equals("") || selValue.equals("-100"))) {
										Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
												Toast.LENGTH_LONG).show();
										selectDropDown.requestFocus();
										formValid = false;
										break;
									}
								} else if (selectedIndex == (attrList.get(i).getOptionIds().size() - 1) && otherUniversityText.isShown()) {
									selValue = otherUniversityText.getText().toString();
									if (!attrList.get(i).optional && selValue.equals("")) {
										Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
												Toast.LENGTH_LONG).show();
										otherUniversityText.requestFocus();
										formValid = false;
										break;
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
										Toast.LENGTH_LONG).show();
								formValid = false;
								break;
							}
						} else {

							// Other dropdowns are the Spinner itself at the field id. Only a
							// position above 0 on a visible field sends an option id, so position
							// 0 acts as "not chosen" and sends "".
							Spinner selectDropDown = (Spinner) findViewById(i + (pageNo * 101));
							Integer selectedIndex = selectDropDown.getSelectedItemPosition();
							if (selectedIndex > 0 && attrList.get(i).isVisible() == true)
								selValue = attrList.get(i).getOptionIds().get(selectedIndex);
							// On page 0 the country label at the spinner position is copied to the
							// profile details before the required check.
							if (attrList.get(i).getName().equals("country") && pageNo == 0) {
								Navigator.userProfile.getDetails().setCountry(
										attrList.get(i).getOptionLabels().get(selectedIndex));
							}
							// Besides non-optional fields, a visible experience field on page 0 is
							// also required. "" or "-100" fails the check.
							if (!attrList.get(i).optional
									|| (this.pageNo == 0 && attrList.get(i).getName().equals("experience") && attrList.get(i)
									.isVisible() == true)) {
								if (selValue.equals("") || selValue.equals("-100")) {
									Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
											Toast.LENGTH_LONG).show();
									selectDropDown.requestFocus();
									formValid = false;
									break;
								}
							}
						}
					} else if (attrList.get(i).getType().equals("checkbox")) {
						// Checkboxes send "Y" or "N" from their checked state.
						CheckBox checkBox = (CheckBox) findViewById(i + (pageNo * 101));
						if (checkBox.isChecked()) {
							selValue = "Y";
						} else {
							selValue = "N";
						}
						if (!attrList.get(i).optional) {
							if (selValue.equals("")) {
								Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
										Toast.LENGTH_LONG).show();
								checkBox.requestFocus();
								formValid = false;
								break;
							}
						}
					} else if (attrList.get(i).getType().equals("mobile")) {
						// The mobile value is sent as phoneCode.areaCode.number, with empty parts
						// left out. With phone code 44, area code 20 and number 5551234 it is
						// "44.20.5551234". With the area spinner hidden the prefix stays empty and
						// only "5551234" is sent. The country spinner's position is read as an
						// index into Navigator.countryIds.
						RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
						Spinner selectDropDown = (Spinner) r.findViewById(1);
						EditText otherField = (EditText) r.findViewById(2);
						otherField.setInputType(InputType.TYPE_CLASS_PHONE);
						Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
						selValue = otherField.getText().toString();
						Spinner countrySpinner = (Spinner) findViewById(Navigator.findItemIndex(pageNo, sectionNo, "country") + (pageNo * 101));
						Integer index = countrySpinner.getSelectedItemPosition();
						String value = "";
						String prefix = "";
						if (index != -1) {
							value = Navigator.getPhoneCode(Navigator.countryIds.get(index));
						}
						if (selectDropDown.isShown() && selectDropDown.getSelectedItemPosition() > 0) {
							if (value.equals("")) {
								value = "";
							}
							prefix = selectDropDown.getSelectedItem().toString();
							if (!value.equals("")) {
								prefix = value + "." + prefix;
							}
						}
						if (!prefix.equals("")) {
							selValue = prefix + "." + selValue;
						}
						// This fails when a required number is empty, or when the area code
						// spinner is shown but still at position 0, whether or not the field is
						// optional.
						if ((!attrList.get(i).optional && selValue.equals(""))
								|| (selectDropDown.isShown() && selectDropDown.getSelectedItemPosition() == 0)) {
							Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
									Toast.LENGTH_LONG).show();
							otherField.requestFocus();
							formValid = false;
							break;
						}
					} else if (attrList.get(i).getType().equals("calendar")) {
						// dob is converted with the "ddmmyyyy" format and other dates with
						// "month". The text "Present" becomes "present".
						TextView selectedDate = (TextView) findViewById(i + (pageNo * 101));
						selectedDate.getText().toString().split(" ");
						if (attrList.get(i).getName().equals("dob")) {
							selValue = Navigator.formatDateForDb(selectedDate.getText().toString(), "ddmmyyyy");
						} else {
							if (selectedDate.getText().toString().equals("Present")) {
								selValue = "present";
							} else {
								selValue = Navigator.formatDateForDb(selectedDate.getText().toString(), "month");
							}
						}
						if (!attrList.get(i).optional && selValue.equals("")) {
							Toast.makeText(getApplicationContext(), attrList.get(i).label + " " + requiredMsg,
									Toast.LENGTH_LONG).show();
							selectedDate.requestFocus();
							formValid = false;
							break;
						}
						// Only a required date that converts to three dash-separated parts gets
						// the age check. An age under 13 from calculateAge fails with its own
						// message.
						if (!attrList.get(i).optional && !selValue.equals("") && selValue.split("-").length == 3) {
							age = calculateAge(selValue);
							if (age < 13) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.valid_date_of_birth_required),
										Toast.LENGTH_LONG).show();
								formValid = false;
								break;
							}
						}
					}

					nameValuePairs.add(new BasicNameValuePair(attrList.get(i).getName(), selValue));
				}
			} else if (pageNo == 3) {
				// Skills: the skill name box has id pageNo * 101 + 0, which is 303 on page 3. The
				// id, type and rate sent come from the match in the parallel found-skill lists.
				method = "POST";
				AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(
						pageNo * 101 + 0);
				// The typed skill must equal an entry of Navigator.foundSkillNames exactly. The
				// same index is read from the parallel foundSkillIds and foundSkillTypes lists.
				Integer index = Navigator.foundSkillNames.indexOf(autoCompleteTextView.getText().toString());
				if (index != -1) {
					String skillId = Navigator.foundSkillIds.get(index);
					String skillType = Navigator.foundSkillTypes.get(index);
					nameValuePairs.add(new BasicNameValuePair("skill_id", skillId));
					nameValuePairs.add(new BasicNameValuePair("skill_type", skillType));
					nameValuePairs.add(new BasicNameValuePair("skill_rate", skillRate));
				} else if (autoCompleteTextView.getText().toString().trim().length() > 2 && !"".equals("")) {
					nameValuePairs.add(new BasicNameValuePair("skill_id", autoCompleteTextView.getText()
							.toString().trim()));
					nameValuePairs.add(new BasicNameValuePair("skill_type", "rz"));
					nameValuePairs.add(new BasicNameValuePair("skill_rate", skillRate));
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.correct_skill_msg),
							Toast.LENGTH_LONG).show();
					autoCompleteTextView.requestFocus();
					formValid = false;
				}
			} else if (pageNo == 4) {
				// Position 0 of either language spinner counts as no choice, and the toast names
				// the language first if both are missing. The language id is Navigator.languageIds
				// at the same position. The level is sent as its position, so the third entry
				// sends lang_level 2.
				method = "POST";
				Spinner langDropDown = (Spinner) this.findViewById(pageNo * 101 + 0);
				Spinner levelDropDown = (Spinner) this.findViewById(pageNo * 101 + 1);
				if (langDropDown.getSelectedItemPosition() <= 0 || levelDropDown.getSelectedItemPosition() <= 0) {
					String msg = "";
					if (langDropDown.getSelectedItemPosition() <= 0) {
						msg = getResources().getString(R.string.language_name);
					} else {
						msg = getResources().getString(R.string.language_level);
					}
					Toast.makeText(getApplicationContext(), msg + " " + requiredMsg, Toast.LENGTH_LONG).show();
					formValid = false;
				} else {
					Integer langIndex = langDropDown.getSelectedItemPosition();
					String langCode = Navigator.languageIds.get(langIndex);
					nameValuePairs.add(new BasicNameValuePair("lang_id", langCode));
					Integer levelIndex = levelDropDown.getSelectedItemPosition();
					nameValuePairs.add(new BasicNameValuePair("lang_level", levelIndex + ""));
				}

			}

		} else {
			// Any type other than add or edit sends DELETE with only the three base pairs and the
			// record id pair. For pages 1 and 2 the route gets no id appended.
			method = "DELETE";
		}

		// Navigator.currentLoadTask holds the started task so the wait dialog's cancel listener,
		// set in onPreExecute, can cancel it. An exception while starting the task only shows the
		// unreachable-server toast.
		if (formValid) {
			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = method;
				request.route = endpoint;
				request.params = nameValuePairs;
				request.json = json;
				Navigator.lastRequestRoute = elementName;
				Navigator.currentLoadTask = new ProfileTask().execute(request);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server for the institutes of one country. finishPage goes into institutesReload,
	 * which tells handleResult whether to build the form or to refill the open form's university
	 * spinner. Without a network only a toast appears, and when finishPage is true the screen
	 * closes, because no form has been built yet.
	 */
	public void loadInstitutes(String countryId, Boolean finishPage) {
		if (Navigator.isNetworkAvailable(this)) {
			institutesReload = finishPage;
			Navigator.dataManager.reset();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
			nameValuePairs.add(new BasicNameValuePair("appId", Navigator.siteId));
			nameValuePairs.add(new BasicNameValuePair("lang", Navigator.languageCode));

			// The request adds the user id and the country id to the three base pairs and is sent
			// as GET.
			nameValuePairs.add(new BasicNameValuePair("user_id", Navigator.userProfile.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("country_id", countryId));

			String endPoint = getResources().getString(R.string.rest_get_institutes);

			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = "GET";
				request.route = endPoint;
				request.params = nameValuePairs;
				request.json = null;
				Navigator.lastRequestRoute = endPoint;
				Navigator.currentLoadTask = new ProfileTask().execute(request);
			} catch (Exception e) {
				Toast.makeText(this.getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available),
					Toast.LENGTH_LONG).show();
			if (finishPage) {
				finish();
			}
		}
	}

	/**
	 * Copies what the views show back into the section's ProfileField list so the model matches a
	 * successful edit. It returns true only for an edit on pages 0 to 2 whose sections.set call
	 * gave back a previous element. Adds and pages 3 and 4 return false.
	 */
	public Boolean storeFormValues(String type, Integer pageNo, Integer sectionNo) {
		Boolean stored = false;

		if (type.equals("edit")) {
			if (pageNo < 3) {
				Navigator.FormSection section = Navigator.userProfile.getNavigationItems().get(pageNo).sections
						.get(sectionNo);
				ArrayList<ProfileField> attrList = section.getItems();
				for (Integer i = 0; i < attrList.size(); i++) {
					ProfileField field = attrList.get(i);
					// Text and textarea fields keep their raw text. Checkboxes keep "Y" or "N".
					if (field.getType().equals("text") || field.getType().equals("textarea")) {
						EditText typeField = (EditText) findViewById(i + (pageNo * 101));
						Navigator.setCursorColor(typeField, getResources().getColor(R.color.black));
						field.setValue(typeField.getText().toString());
					} else if (field.getType().equals("checkbox")) {
						CheckBox checkBox = (CheckBox) findViewById(i + (pageNo * 101));
						if (checkBox.isChecked()) {
							field.setValue("Y");
						} else {
							field.setValue("N");
						}
					} else if (field.getType().equals("mobile")) {
						// Stores the mobile number in the dotted form submitSection sends, except
						// that here the phone code is kept even when no area code is chosen. With
						// code 44 and number 5551234 and the area spinner hidden, the stored value
						// is "44.5551234".
						RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
						Spinner selectDropDown = (Spinner) r.findViewById(1);
						EditText otherField = (EditText) r.findViewById(2);
						otherField.setInputType(InputType.TYPE_CLASS_PHONE);
						String selValue = otherField.getText().toString();
						Spinner countrySpinner = (Spinner) findViewById(Navigator.findItemIndex(pageNo, sectionNo, "country") + (pageNo * 101));
						Integer index = countrySpinner.getSelectedItemPosition();
						String value = "";
						if (index != -1) {
							value = Navigator.getPhoneCode(Navigator.countryIds.get(index));
						}
						if (value.equals("")) {
							value = "";
						}
						if (selectDropDown.isShown() && selectDropDown.getSelectedItemPosition() > 0) {
							String prefix = selectDropDown.getSelectedItem().toString();
							if (!value.equals("")) {
								value = value + "." + prefix;
							} else {
								value = prefix;
							}
						}
						if (!value.equals("")) {
							selValue = value + "." + selValue;
						}
						field.setValue(selValue);
					} else if (field.getType().equals("calendar")) {
						// dob goes through formatDateForDb with "date" and other dates with
						// "month". The text "Present" is kept as it is, and buildForm recognises
						// it in any letter case.
						TextView selectedDate = (TextView) findViewById(i + (pageNo * 101));
						selectedDate.getText().toString();
						String fieldName = field.getName();
						selectedDate.setTextSize(Navigator.scaledTextSize(fieldTextSize));
						selectedDate.setTypeface(Typeface.SERIF);
						if (fieldName.equals("dob")) {
							field.setValue(Navigator.formatDateForDb(selectedDate.getText().toString(), "date"));
						} else {
							if (selectedDate.getText().toString().equals("Present")) {
								field.setValue(selectedDate.getText().toString());
							} else {
								field.setValue(Navigator.formatDateForDb(selectedDate.getText().toString(), "month"));
							}
						}
					} else if (field.getType().equals("dropdown") && formFields.get(i).isVisible() == true) {
						// For dropdowns the visible/hidden decision is read from formFields at the
						// same index. Visible ones store the shown label as value and the option
						// id as defaultValue. Hidden ones are cleared and stay hidden. City takes
						// its id from Navigator.cityIds at the spinner position, the list
						// onSpinnerChanged installed as the city options.
						if (field.getName().equals("city")) {
							RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
							Spinner selectDropDown = (Spinner) r.findViewById(1);
							EditText otherField = (EditText) r.findViewById(2);
							Integer selectedIndex = selectDropDown.getSelectedItemPosition();
							if (selectDropDown.isShown()) {
								if (selectDropDown.getSelectedItemPosition() > 0) {
									String name = selectDropDown.getSelectedItem().toString();
									field.setDefaultValue(Navigator.cityIds.get(selectDropDown.getSelectedItemPosition()));
									field.setValue(name);
								}
							} else if (otherField.isShown()) {
								field.setValue(otherField.getText().toString());
							}
						} else if (field.getName().equals("eduUniversity")) {
							// University positions before the last option store the chosen name
							// and Navigator.instituteIds at that position. The last option, with
							// the text box shown, stores only the typed text as value.
							RelativeLayout r = (RelativeLayout) findViewById(i + (pageNo * 101));
							Spinner selectDropDown = (Spinner) r.findViewById(3);
							EditText otherField = (EditText) r.findViewById(4);
							Integer selectedIndex = selectDropDown.getSelectedItemPosition();
							if (selectDropDown.isShown() && selectedIndex < field.getOptionIds().size() - 1) {
								if (selectDropDown.getSelectedItemPosition() > 0) {
									String name = selectDropDown.getSelectedItem().toString();
									field.setDefaultValue(Navigator.instituteIds.get(selectDropDown.getSelectedItemPosition()));
									field.setValue(name);
								}
							} else if (otherField.isShown() && selectedIndex == field.getOptionIds().size() - 1) {
								field.setValue(otherField.getText().toString());
							}
						} else {
							// Position 0 clears both value and id but keeps the field visible.
							Spinner selectDropDown = (Spinner) findViewById(i + (pageNo * 101));
							if (selectDropDown.getSelectedItemPosition() > 0) {
								String name = selectDropDown.getSelectedItem().toString();
								field.setValue(name);
								field.setDefaultValue(field.getOptionIds().get(selectDropDown.getSelectedItemPosition()));
								field.setVisible(true);
							} else {
								field.setValue("");
								field.setDefaultValue("");
								field.setVisible(true);
							}
						}
					} else if (field.getType().equals("dropdown") && formFields.get(i).isVisible() == false) {
						field.setValue("");
						field.setDefaultValue("");
						field.setVisible(false);
					}

				}
				// sections.set returns the element it replaced, so a section already at sectionNo
				// makes stored true.
				if (Navigator.userProfile.getNavigationItems().get(pageNo).sections.set(sectionNo, section) != null) {
					stored = true;
				}
			}
		} else {
			// Get section items
			if (pageNo < 3) {
				// On add, text fields store their text and dropdowns store the option id at the
				// spinner position (not the label) into the section at sectionNo. The method still
				// returns false.
				Navigator.FormSection section = Navigator.userProfile.getNavigationItems().get(pageNo).sections
						.get(sectionNo);
				ArrayList<ProfileField> sectionItems = section.getItems();
				for (Integer i = 0; i < sectionItems.size(); i++) {
					ProfileField field = sectionItems.get(i);
					if (field.getType().equals("text") || field.getType().equals("textarea")) {
						EditText typeField = (EditText) findViewById(i + (pageNo * 101));
						field.setValue(typeField.getText().toString());
					} else if (field.getType().equals("dropdown")) {
						Spinner selectDropDown = (Spinner) findViewById(i + (pageNo * 101));
						Integer selectedIndex = selectDropDown.getSelectedItemPosition();
						String selectedValue = field.getOptionIds().get(selectedIndex);
						field.setValue(selectedValue);
					}
				}
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.set(sectionNo, section);
			} else {
				if (pageNo == 3) {

				} else if (pageNo == 4) {

				}
			}
		}
		return stored;
	}


	/**
	 * Reads the page, section and action extras, sets up the toolbar, text sizes and buttons, and
	 * wraps a vertical content layout in a ScrollView inside R.id.layout. Page 1 waits for the
	 * institutes answer before buildForm runs. Other pages build at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addeditprofile);

		rtl = Navigator.isArabic(Navigator.languageCode);

		findViewById(R.id.toolbar_animate);
		toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
		// Arabic uses larger text sizes; these values pass through Navigator.scaledTextSize wherever they
		// are applied.
		if (Navigator.languageCode.equals("ar")) {
			fieldTextSize = 9;
			hintTextSize = 12;
			headerTextSize = 14;
			titleTextSize = 15;
		} else {
			fieldTextSize = 7;
			hintTextSize = 9;
			headerTextSize = 11;
			titleTextSize = 12;
		}

		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		// The button row stays hidden. Saving also runs through the Save menu item in
		// onOptionsItemSelected.
		buttonLayout.setVisibility(View.GONE);

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving without a network shows a toast and starts no request.
				if (Navigator.isNetworkAvailable(AddEditProfile.this)) {
					Navigator.dataManager.reset();
					submitSection(actionType, pageNo, sectionNo);
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
				}
			}
		});

		Navigator applicationInstance = (Navigator) getApplication();
		applicationInstance.getTracker(Navigator.TrackerType.APP_TRACKER);

		// pageNo must be read before setupToolbar, because the toolbar title is taken from the
		// navigation item at pageNo.
		pageNo = getIntent().getIntExtra("pageNo", 0);
		sectionNo = getIntent().getIntExtra("sectionNo", 0);
		actionType = getIntent().getStringExtra("type");
		if (actionType == null) {
			actionType = "add";
		}

		// buildForm later adds its sectionsLayout to contentLayout, so the whole form scrolls as
		// one column.
		scrollView = new ScrollView(Navigator.appContext);
		contentLayout = new LinearLayout(Navigator.appContext);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
		setupToolbar();

		LinearLayout view = (LinearLayout) findViewById(R.id.layout);
		view.setVisibility(View.VISIBLE);
		if (view != null) {
			view.addView(scrollView);
		}

		if (pageNo == 1) {
			String countryCode = "";
			// On add the education form starts from Navigator.defaultCountryId. On edit it starts
			// from the stored id (defaultValue) of the record's own country field.
			if (actionType.equals("add")) {
				ArrayList<ProfileField> sectionItems = Navigator.userProfile.getNavigationItems().get(0).sections
						.get(0).getItems();
				Integer value = Navigator.findItemIndex(0, 0, "country");
				countryCode = Navigator.defaultCountryId;
			} else {
				ArrayList<ProfileField> fields = Navigator.userProfile.getNavigationItems().get(pageNo).sections
						.get(sectionNo).getItems();
				Integer index = Navigator.findItemIndex(pageNo, sectionNo, "country");
				countryCode = fields.get(index).getDefaultValue();
			}
			// An empty, "0" or "null" country falls back to Navigator.defaultCountryId.
			if (countryCode.equals("") || countryCode.equals("0") || countryCode.equalsIgnoreCase("null")) {
				countryCode = Navigator.defaultCountryId;
			}
			// true makes the institutes answer build the whole form in handleResult, and a network
			// failure close the screen.
			loadInstitutes(countryCode, true);
			buttonLayout.setVisibility(View.GONE);
		} else {
			buildForm(actionType, pageNo, sectionNo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_info, menu);
		return true;
	}

	/**
	 * Home closes the screen without a result. The save item is recognised by its exact title
	 * "Save". Other items, including Save, then go to the superclass, whose return value is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
			finish();
		} else {
			if (menuItem.getTitle().equals("Save")) {
				if (Navigator.isNetworkAvailable(this)) {
					Navigator.dataManager.reset();
					submitSection(actionType, pageNo, sectionNo);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available),
							Toast.LENGTH_LONG).show();
				}
			}
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * The toolbar becomes the action bar with a back arrow, and the title is the current page's
	 * navigation item title.
	 */
	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(Navigator.userProfile.getNavigationItems().get(pageNo).title);
	}

	/**
	 * Request codes 0 to 4 pass an OK or cancelled result on to this screen's caller and close it.
	 * Other codes and other result codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 0) || (requestCode == 1) || (requestCode == 2) || (requestCode == 3)
				|| (requestCode == 4)) {
			if (resultCode == RESULT_OK) {
				Intent mIntent = new Intent();
				setResult(RESULT_OK, mIntent);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				Intent mIntent = new Intent();
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Runs one Navigator.ApiRequest off the main thread. name is the HTTP method, value the
	 * endpoint, params the form pairs.
	 */
	protected class ProfileTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {
		/**
		 * A fallback with resultCode 0, returned when the request throws. handleResult then treats
		 * it as a failure, because success is code 11.
		 */
		public ApiResponse response;

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			handleResult(result);
		}

		/**
		 * Each exception type is logged and swallowed, so a failed call reaches onPostExecute as
		 * the fallback response, not as an exception.
		 */
		protected ApiResponse sendRequest(Navigator.ApiRequest... params) {
			try {
				response = new ApiResponse(AddEditProfile.this);
				response.resultCode = 0;

				return (new ApiClient()).sendRequest(params[0].method, params[0].route, params[0].params, params[0].json);
			} catch (org.apache.http.ParseException e) {
				Log.e("parse ", e.toString());
			} catch (SocketTimeoutException e) {
				Log.e("SocketTimeoutException ", e.toString());
			} catch (UnknownHostException e) {
				Log.e("UnknownHostException ", e.toString());
			} catch (IOException e) {
				Log.e("IOException ", e.toString());
			} catch (Exception e) {
				Log.e("Exception ", e.toString());
			}
			return response;
		}

		/**
		 * resultCode 11 counts as success. An institutes answer builds the form or refills the
		 * university spinner. Any other route broadcasts "updateProfile" and closes the screen: OK
		 * on add, and on edit OK or cancelled depending on storeFormValues. A failed institutes
		 * load closes with cancelled. Other failures only show the message and leave the form
		 * open.
		 */
		protected void handleResult(ApiResponse result) {
			// Dismisses the shared wait dialog opened in onPreExecute, repeating until it reports
			// that it is no longer showing.
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}

			if (result != null) {
				if (result.resultCode == 11) {
					if (result.apiName.equals("institutes")) {
						// This is the initial load from onCreate. The university field becomes a
						// dropdown filled from Navigator.instituteIds and instituteNames, then the whole
						// form is built.
						if (institutesReload) {
							ArrayList<ProfileField> fields = Navigator.userProfile.getNavigationItems()
									.get(pageNo).sections.get(sectionNo).getItems();
							Integer index = Navigator.findItemIndex(pageNo, sectionNo, "eduUniversity");
							fields.get(index).setType("dropdown");
							fields.get(index).optionIds.clear();
							fields.get(index).optionLabels.clear();
							for (int i = 0; i < Navigator.instituteNames.size(); i++) {
								fields.get(index).addOptionId(Navigator.instituteIds.get(i));
								fields.get(index).addOptionLabel(Navigator.instituteNames.get(i));
							}
							Navigator.userProfile.getNavigationItems().get(pageNo).sections
									.get(sectionNo).items = fields;
							buildForm(actionType, pageNo, sectionNo);
						} else {
							// Country changed on an open form: the university options are replaced
							// and the spinner reset to position 0 without animation. More than two
							// institute names show the spinner. Two or fewer hide it and show only
							// the free-text box.
							Integer index = Navigator.findItemIndex(pageNo, sectionNo, "eduUniversity");
							formFields.get(index).setType("dropdown");
							formFields.get(index).optionIds.clear();
							formFields.get(index).optionLabels.clear();
							for (int i = 0; i < Navigator.instituteNames.size(); i++) {
								formFields.get(index).addOptionId(Navigator.instituteIds.get(i));
								formFields.get(index).addOptionLabel(Navigator.instituteNames.get(i));
							}
							RelativeLayout r = (RelativeLayout) findViewById(index + (pageNo * 101));
							final Spinner selectDropDown = (Spinner) r.findViewById(3);
							otherUniversityText = (EditText) r.findViewById(4);
							Navigator.setCursorColor(otherUniversityText, getResources().getColor(R.color.black));
							selectDropDown.setSelection(0, false);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (Navigator.instituteNames.size() > 2) {
										selectDropDown.setVisibility(View.VISIBLE);
										selectDropDown.setSelection(0, true);
										otherUniversityText.setVisibility(View.GONE);
									} else {
										selectDropDown.setVisibility(View.GONE);
										otherUniversityText.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					} else {
						Toast.makeText(getApplicationContext(), Navigator.dataManager.extraMessage, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("updateProfile");
						sendBroadcast(intent);
						// The edited values are copied into the model before closing, so the
						// caller sees the saved data. A false return from storeFormValues still
						// closes the screen, but with cancelled.
						if (actionType.equals("edit")) {
							if (storeFormValues(actionType, pageNo, sectionNo)) {
								Intent mIntent = new Intent();
								setResult(RESULT_OK, mIntent);
								finish();
							} else {
								Intent mIntent = new Intent();
								setResult(RESULT_CANCELED, mIntent);
								finish();
							}
						} else if (actionType.equals("add")) {
							Toast.makeText(getApplicationContext(), Navigator.dataManager.extraMessage, Toast.LENGTH_SHORT).show();
							Intent mIntent = new Intent();
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}
				} else {
					if (result.apiName.equals("institutes")) {
						Toast.makeText(getApplicationContext(), Navigator.dataManager.extraMessage, Toast.LENGTH_SHORT).show();
						Intent mIntent = new Intent();
						setResult(RESULT_CANCELED, mIntent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), Navigator.dataManager.extraMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Cancelling shuts down the shared Navigator.httpClient.
			Navigator.shutdownClient(Navigator.httpClient);
			if (institutesReload) {

			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Opens the shared wait dialog. Cancelling it cancels the task stored in
			// Navigator.currentLoadTask and closes the screen.
			Navigator.showWaitDialog(AddEditProfile.this, "");
			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Navigator.currentLoadTask.cancel(true);
					finish();
				}
			});
			super.onPreExecute();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop and start are reported to Google Analytics so this screen's visits are tracked.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Field views get the id fieldIndex + pageNo * 101; their labels add 100000 and their rows add 1000.
	void buildForm(String type, Integer pageNo, Integer sectionNo) {
		// sectionsLayout (id 5000) gets every row and is added to contentLayout once, at the end
		// of buildForm.
		sectionsLayout = new LinearLayout(Navigator.appContext);
		sectionsLayout.setId(5000);
		sectionsLayout.setOrientation(LinearLayout.VERTICAL);
		Integer padding1 = Navigator.dpToPx(10);
		Integer padding2 = Navigator.dpToPx(20);
		sectionsLayout.setPadding(padding2, padding1, padding2, padding1);
		TextView txtView = new TextView(Navigator.appContext);
		txtView.setText(Navigator.userProfile.getNavigationItems().get(pageNo).title);
		if (rtl) {
			txtView.setGravity(Gravity.RIGHT);
		} else {
			txtView.setGravity(Gravity.LEFT);
		}
		txtView.setTextSize(Navigator.scaledTextSize(titleTextSize));
		txtView.setTextColor(getResources().getColor(R.color.black));
		txtView.setTextAppearance(Navigator.appContext, R.style.boldText);
		txtView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		// Pages 0 to 2 get one row per ProfileField, built from the field's type. Each row is a
		// label followed by the field's view.
		if (pageNo <= 2) {
			formFields = Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo)
					.getItems();
			for (Integer i = 0; i < formFields.size(); i++) {
				sectionLayout = new LinearLayout(Navigator.appContext);
				sectionLayout.setOrientation(LinearLayout.VERTICAL);
				sectionLayout.setPadding(0, padding1, 0, padding1);
				TextView txtView1 = new TextView(Navigator.appContext);
				// Required fields get "*" after their label.
				if (formFields.get(i).isOptional() == false) {
					txtView1.setText(formFields.get(i).getLabel() + "*");
				} else {
					txtView1.setText(formFields.get(i).getLabel());
				}
				// The label id adds 100000, so field 4 on page 1 gives 100105. onSpinnerChanged
				// uses it to rename the city/state and NIC labels.
				txtView1.setId(i + (pageNo * 101) + 100000);
				txtView1.setTextColor(getResources().getColor(R.color.yellow));
				if (rtl) {
					txtView1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else {
					txtView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				txtView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				txtView1.setTextSize(Navigator.scaledTextSize(fieldTextSize));
				txtView1.setTypeface(Typeface.SERIF);
				txtView1.setPadding(10, 0, 0, 0);
				sectionLayout.addView(txtView1);
				if (formFields.get(i).getType().equals("calendar")) {
					// Date fields are TextViews that open the custom date dialog on tap, not
					// EditTexts.
					String fieldName = formFields.get(i).getName();
					TextView dateView = new TextView(Navigator.appContext);
					if (rtl) {
						dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						dateView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					dateView.setId(i + (pageNo * 101));
					dateView.setInputType(formFields.get(i).inputType);
					dateView.setSingleLine();
					dateView.setHint(formFields.get(i).getHint());
					// On edit the stored value is shown formatted. A stored "present" in any
					// letter case is shown as "Present", which submitSection and storeFormValues
					// recognise.
					if (type.equals("edit")) {
						if (fieldName.equals("dob")) {
							dateView.setText(Navigator.formatDate(formFields.get(i).getValue(), "ddmmyyyy"));
						} else {
							if (formFields.get(i).getValue().toLowerCase().equals("present")) {
								dateView.setText("Present");
							} else {
								dateView.setText(Navigator.formatDate(formFields.get(i).getValue(), "month"));
							}
						}
					}
					dateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_with_bottom_line));
					dateView.setTextColor(getResources().getColor(R.color.black));
					dateView.setTextSize(Navigator.scaledTextSize(fieldTextSize));
					dateView.setTypeface(Typeface.SERIF);
					dateView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
					Integer ph = Navigator.dpToPx(5);
					dateView.setPadding(ph, 0, ph, 0);
					sectionLayout.addView(dateView);
					spinnerAdapters.add(null);
					dateView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The field index is recovered from the view id. The stored date is
							// read from value as dash-separated parts. "0000-00-00" or too
							// few parts opens on today.
							dateTextView = (TextView) findViewById(v.getId());

							ArrayList<ProfileField> sectionAttributes = Navigator.userProfile.getNavigationItems()
									.get(AddEditProfile.this.pageNo).sections.get(AddEditProfile.this.sectionNo).getItems();
							ProfileField profileField = sectionAttributes.get(v.getId() - (AddEditProfile.this.pageNo * 101));
							String date = profileField.value;
							String[] s = date.split("-");
							Integer d = 1, mnth = 1, y = 2014;
							Calendar calendar = Calendar.getInstance(Locale.getDefault());
							// Today is the default date. Calendar months count from 0, so one is
							// added here, and showDatePicker subtracts it again.
							y = calendar.get(Calendar.YEAR);
							mnth = calendar.get(Calendar.MONTH) + 1;
							d = calendar.get(Calendar.DAY_OF_MONTH);
							if (profileField.getName().equals("dob")) {
								if (date.equals("0000-00-00") == false && s.length == 3) {
									y = Integer.valueOf(s[0]);
									mnth = Integer.valueOf(s[1]);
									d = Integer.valueOf(s[2]);
								}
								showDatePicker(false, "date", y, mnth, d);
								dateMode = "date";
							} else {
								// Month-only dates parse just year and month and fix the day at 1.
								// Only the jobEnd field offers the Present checkbox.
								if (date.equals("0000-00-00") == false && s.length > 1) {
									y = Integer.valueOf(s[0]);
									mnth = Integer.valueOf(s[1]);
									d = 1;
								}
								if (profileField.getName().equals("jobEnd")) {
									showDatePicker(true, "month", y, mnth, d);
								} else {
									showDatePicker(false, "month", y, mnth, d);
								}
								dateMode = "month";
							}
						}
					});
				} else if (formFields.get(i).getType().equals("text")) {
					// A plain single-line EditText carrying the field's input type and hint. On
					// edit it also shows the stored value.
					EditText typeField = new EditText(Navigator.appContext);
					Navigator.setCursorColor(typeField, getResources().getColor(R.color.black));
					if (rtl) {
						typeField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						typeField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					typeField.setId(i + (pageNo * 101));
					typeField.setInputType(formFields.get(i).inputType);
					typeField.setTextSize(Navigator.scaledTextSize(fieldTextSize));
					// The NIC field switches to numeric input unless the nationality id is one of
					// the two listed ids.
					if (formFields.get(i).getName().equals("NIC")) {
						Integer nationalityPos = Navigator.findItemIndex(this.pageNo, this.sectionNo, "nationality");
						String value = formFields.get(nationalityPos).getDefaultValue();
						if (!value.equals("79") && !value.equals("86")) {
							typeField.setText("");
							typeField.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					} else if (formFields.get(i).getName().equals("phone")) {
						// Phone numbers are limited to 15 characters and use the phone keyboard.
						typeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
						typeField.setInputType(InputType.TYPE_CLASS_PHONE);
					}
					// When focus leaves a text field other than email, its text is rewritten in
					// title case, so "jOHN  smith" becomes "John Smith".
					typeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View arg0, boolean hasFocus) {
							Integer pos = arg0.getId() - (AddEditProfile.this.pageNo * 101);
							ArrayList<ProfileField> attrList = Navigator.userProfile.getNavigationItems()
									.get(AddEditProfile.this.pageNo).sections.get(AddEditProfile.this.sectionNo).getItems();
							ProfileField attr = attrList.get(pos);
							if (!hasFocus && !attr.getName().equals("email")) {
								EditText t = (EditText) arg0;
								Navigator.setCursorColor(t, getResources().getColor(R.color.black));
								t.setText(toTitleCase(t));
							}
						}
					});
					typeField.setSingleLine();
					typeField.setHint(formFields.get(i).getHint());
					if (type.equals("edit")) {
						typeField.setText(formFields.get(i).getValue());
					}
					typeField.setTextColor(getResources().getColor(R.color.black));
					typeField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
					sectionLayout.addView(typeField);
					spinnerAdapters.add(null);
				} else if (formFields.get(i).getType().equals("checkbox")) {
					// A checkbox controls the field right after it. On edit, "Y" makes field i + 1
					// visible and "N" hides it. Toggling resets that field's spinner to 0 and
					// shows or hides its row, id (i + 1) + pageNo * 101 + 1000. A Spinner must
					// therefore follow each checkbox.
					final CheckBox chkBox = new CheckBox(Navigator.appContext);
					if (rtl) {
						chkBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					} else {
						chkBox.setGravity(Gravity.LEFT);
					}
					chkBox.setId(i + (pageNo * 101));
					if (type.equals("edit")) {
						if (formFields.get(i).getValue().equals("Y")) {
							chkBox.setText(getResources().getString(R.string.yes));
							chkBox.setChecked(true);
							formFields.get(i + 1).setVisible(true);
						} else if (formFields.get(i).getValue().equals("N")) {
							chkBox.setText(getResources().getString(R.string.no));
							chkBox.setChecked(false);
							formFields.get(i + 1).setVisible(false);
						}
					}
					chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
							Integer pos = chkBox.getId() - (AddEditProfile.this.pageNo * 101);
							LinearLayout layout = (LinearLayout) findViewById(
									(pos + 1) + (AddEditProfile.this.pageNo * 101) + 1000);
							Spinner titleSpinner = (Spinner) findViewById(pos + 1 + (AddEditProfile.this.pageNo * 101));
							titleSpinner.setSelection(0);
							if (isChecked) {
								formFields.get(pos + 1).setVisible(true);
								layout.setVisibility(View.VISIBLE);
								chkBox.setText(getResources().getString(R.string.yes));
							} else {
								layout.setVisibility(View.GONE);
								formFields.get(pos + 1).setVisible(false);
								chkBox.setText(getResources().getString(R.string.no));
							}
						}
					});
					chkBox.setTextColor(getResources().getColor(R.color.black));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.weight = 1.0f;
					params.gravity = Gravity.LEFT;
					chkBox.setLayoutParams(params);
					sectionLayout.addView(chkBox);
					spinnerAdapters.add(null);
				} else if (formFields.get(i).getType().equals("textarea")) {
					// A multi-line EditText 140 dp tall with text starting at the top.
					EditText textarea = new EditText(Navigator.appContext);
					textarea.setTypeface(Typeface.SERIF);
					textarea.setTextSize(Navigator.scaledTextSize(fieldTextSize));
					Navigator.setCursorColor(textarea, getResources().getColor(R.color.black));
					if (rtl) {
						textarea.setGravity(Gravity.RIGHT | Gravity.TOP);
					} else {
						textarea.setGravity(Gravity.LEFT | Gravity.TOP);
					}
					textarea.setId(i + (pageNo * 101));
					textarea.setHint(formFields.get(i).getHint());
					if (type.equals("edit")) {
						textarea.setText(formFields.get(i).getValue());
					}
					textarea.setTextColor(getResources().getColor(R.color.black));
					textarea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Navigator.dpToPx(140), 1.0f));
					sectionLayout.addView(textarea);
					spinnerAdapters.add(null);
				} else if (formFields.get(i).getType().equals("mobile")) {
					// A mobile row holds an area code spinner (child id 1) and a number box (child
					// id 2). Its codes are loaded from the country field's stored id, or from the
					// default country when that id is empty.
					Integer index = Navigator.findItemIndex(this.pageNo, this.sectionNo, "country");
					String countryId = formFields.get(index).getDefaultValue();
					// Mobile codes depend on the country field's stored id, falling back to
					// Navigator.defaultCountryId when it is empty.
					if (countryId != null && !countryId.equals("")) {
						Navigator.loadMobileCodes(countryId);
					} else {
						Navigator.loadMobileCodes(Navigator.defaultCountryId);
					}
					RelativeLayout relativeLayout = new RelativeLayout(Navigator.appContext);
					Spinner spinner = new Spinner(this);
					ArrayAdapter<String>  locationAdapter;
					if (!rtl) {
						locationAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg,
								Navigator.mobileCodes);
					} else {
						locationAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg_rtl,
								Navigator.mobileCodes);
					}

					if (Navigator.languageCode.equals("ar")) {
						locationAdapter.setDropDownViewResource(R.layout.spinner_item_withoutbg_rtl_dropdown);
					} else {
						locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					}

					spinner.setAdapter(locationAdapter);
					spinner.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
					// Child ids 1 and 2 repeat in every mobile and city row. Code therefore looks
					// them up through the row, not the activity.
					spinner.setId(1);
					spinner.setOnItemSelectedListener(
							new android.widget.AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									if (pendingSpinnerSync) {
										Integer index = Navigator.findItemIndex(AddEditProfile.this.pageNo,
												AddEditProfile.this.sectionNo, "mobile");
										String mobValue = Navigator.userProfile.getNavigationItems()
												.get(AddEditProfile.this.pageNo).sections.get(AddEditProfile.this.sectionNo)
												.getItems().get(index).getValue();
										// values[1] is the area code part of a stored
										// phoneCode.areaCode.number value. Only three or more
										// parts carry one.
										String[] values = mobValue.split("\\.");
										if (values.length > 2) {
											RelativeLayout rLayout = (RelativeLayout) parent.getParent();
											Spinner spinner = (Spinner) rLayout.findViewById(1);
											Integer countryCodeIndex = Navigator.mobileCodes.indexOf(values[1]);
											if (countryCodeIndex != -1) {
												spinner.setSelection(countryCodeIndex);
											}
										}
										pendingSpinnerSync = false;
									}

								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
					spinner.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							if (arg1 != null) {
								if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
									selectionEnabled = false;
								}
							}
							return false;
						}
					});
					EditText textarea = new EditText(Navigator.appContext);
					textarea.setTextSize(Navigator.scaledTextSize(fieldTextSize));
					textarea.setTypeface(Typeface.SERIF);
					textarea.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 2.0f)));
					Navigator.setCursorColor(textarea, getResources().getColor(R.color.black));
					if (rtl) {
						textarea.setGravity(Gravity.RIGHT);
					} else {
						textarea.setGravity(Gravity.LEFT);
					}
					// With a single code the spinner is hidden and the number may have 13
					// characters. With several codes it is cut to 7 characters, the part after the
					// area code.
					if (Navigator.mobileCodes.size() == 1) {
						spinner.setVisibility(View.GONE);
						textarea.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
					} else {
						textarea.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
						String value = textarea.getText().toString();
						if (value.length() > 7) {
							textarea.setText(value.substring(0, 7));
						}

					}
					textarea.setId(2);
					textarea.setInputType(InputType.TYPE_CLASS_PHONE);
					textarea.setSingleLine();
					textarea.setHint(formFields.get(i).getHint());
					if (type.equals("edit")) {
						// On edit the stored value is split on dots, and the last part goes into
						// the number box. "44.20.5551234" looks up area code "20" and shows
						// "5551234". A value with no dot is shown whole.
						String mobValue = formFields.get(i).getValue();
						String[] values = mobValue.split("\\.");
						if (values.length > 1) {
							Integer index1 = 1;
							String mobNumber = "";
							for (; index1 < values.length; index1++) {
								if (mobNumber.equals("")) {
									mobNumber = values[index1];
								} else {
									mobNumber = mobNumber + "." + values[index1];
								}
							}
						}
						if (values.length > 2) {
							Integer countryCodeIndex = Navigator.mobileCodes.indexOf(values[1]);
							if (countryCodeIndex != -1) {
								pendingSpinnerSync = true;
								spinner.setSelection(countryCodeIndex);
								textarea.setText(values[values.length - 1]);
							} else {
								textarea.setText(values[values.length - 1]);
							}
						} else {
							textarea.setText(values[values.length - 1]);
						}

					}

					android.widget.RelativeLayout.LayoutParams params;
					params = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(Navigator.dpToPx(80),
							LayoutParams.WRAP_CONTENT));
					// The 80 dp code spinner sits at the start side, and the number box is laid
					// out beside it (right of it, or left of it in RTL).
					if (!rtl) {
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
					} else {
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					}
					relativeLayout.addView(spinner, params);
					textarea.setTextColor(getResources().getColor(R.color.black));
					android.widget.RelativeLayout.LayoutParams params1;
					params1 = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f));
					if (!rtl) {
						params1.addRule(RelativeLayout.RIGHT_OF, spinner.getId());
						params1.addRule(RelativeLayout.ALIGN_BASELINE, spinner.getId());
					} else {
						params1.addRule(RelativeLayout.LEFT_OF, spinner.getId());
					}
					relativeLayout.addView(textarea, params1);
					relativeLayout.setId(i + (pageNo * 101));
					sectionLayout.addView(relativeLayout);
					spinnerAdapters.add(locationAdapter);
				} else if (formFields.get(i).getType().equals("dropdown")) {
					// City and university rows pair a spinner with a free-text box, for lists with
					// too few entries to choose from.
					if (formFields.get(i).getName().equals("city") || formFields.get(i).getName().equals("eduUniversity")) {
						if (formFields.get(i).getName().equals("city")) {
							RelativeLayout relativeLayout = new RelativeLayout(Navigator.appContext);
							relativeLayout.setLayoutParams(
									new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT, 1.0f)));
							final Spinner selectDropDown = new Spinner(this);
							ArrayAdapter<String> locationAdapter;
							if (!rtl) {
								locationAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg,
										formFields.get(i).optionLabels);
							} else {
								locationAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg_rtl,
										formFields.get(i).optionLabels);
							}
							locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							selectDropDown.setAdapter(locationAdapter);
							selectDropDown.setBackgroundDrawable(
									getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
							selectDropDown.setId(1);
							selectDropDown
									.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
							EditText otherField = new EditText(Navigator.appContext);
							Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
							if (rtl) {
								otherField.setGravity(Gravity.RIGHT);
							} else {
								otherField.setGravity(Gravity.LEFT);
							}
							otherField.setId(2);
							otherField.setInputType(InputType.TYPE_CLASS_TEXT);
							otherField.setSingleLine();
							otherField.setHint(getResources().getString(R.string.enter) + " "
									+ formFields.get(i).getLabel());
							otherField.setVisibility(View.GONE);
							if (type.equals("edit")) {
								// On edit, more than two labels keep the spinner. The stored label
								// is selected after layout through post, without animation. Two or
								// fewer show the stored value in the text box and hide the
								// spinner.
								if (formFields.get(i).optionLabels.size() > 2) {
									Integer pos = formFields.get(i).optionLabels.indexOf(formFields.get(i).value);
									if (pos.intValue() != -1) {
										final Integer pos1 = pos;
										selectDropDown.post(new Runnable() {
											@Override
											public void run() {
												selectDropDown.setSelection(pos1, false);
											}
										});
									}
									otherField.setVisibility(View.GONE);
								} else {
									String otherValue = formFields.get(i).value;
									otherField.setVisibility(View.VISIBLE);
									otherField.setText(otherValue);
									selectDropDown.setVisibility(View.GONE);
								}
							}
							RelativeLayout.LayoutParams params;
							params = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							relativeLayout.addView(selectDropDown, params);
							otherField.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_with_bottom_line));
							otherField.setTextColor(getResources().getColor(R.color.black));
							android.widget.RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
									new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
							otherField.setPadding(20, 0, 10, 40);
							// The city text box is placed below the spinner, found by its
							// row-local id 1.
							params1.addRule(RelativeLayout.BELOW, selectDropDown.getId());
							relativeLayout.addView(otherField, params1);
							relativeLayout.setId(i + (pageNo * 101));
							sectionLayout.addView(relativeLayout);
							spinnerAdapters.add(locationAdapter);
						} else if (formFields.get(i).getName().equals("eduUniversity")) {
							// The university spinner has the fixed child id 3, so its selection
							// listener passes 3, not the field's id, to onSpinnerChanged.
							RelativeLayout relativeLayout = new RelativeLayout(Navigator.appContext);
							relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f)));
							final Spinner universitySpinner = new Spinner(this);
							ArrayAdapter<String> universityArrayAdapter;
							if (!rtl) {
								universityArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
										R.layout.spinner_item_withoutbg, formFields.get(i).optionLabels);
							} else {
								universityArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
										R.layout.spinner_item_withoutbg_rtl, formFields.get(i).optionLabels);
							}
							universityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							universitySpinner.setAdapter(universityArrayAdapter);
							universitySpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
							universitySpinner.setId(3);
							universitySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									Integer pos = parent.getId();
									onSpinnerChanged(pos, position, false);
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							universitySpinner.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event != null) {
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											selectionEnabled = false;
										}
									}
									return false;
								}
							});
							universitySpinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
							otherUniversityText = new EditText(Navigator.appContext);
							Navigator.setCursorColor(otherUniversityText, getResources().getColor(R.color.black));
							if (rtl) {
								otherUniversityText.setGravity(Gravity.RIGHT);
							} else {
								otherUniversityText.setGravity(Gravity.LEFT);
							}
							otherUniversityText.setId(4);
							otherUniversityText.setInputType(InputType.TYPE_CLASS_TEXT);
							otherUniversityText.setSingleLine();
							otherUniversityText.setHint(getResources().getString(R.string.enter) + " "
									+ formFields.get(i).getLabel());
							if (type.equals("edit")) {
								if (formFields.get(i).optionLabels.size() > 2) {
									// The saved university is matched by option id (defaultValue),
									// while city is matched by label (value).
									Integer pos = formFields.get(i).optionIds.indexOf(formFields.get(i).defaultValue);
									if (pos != -1) {
										final Integer pos1 = pos;
										universitySpinner.post(new Runnable() {
											@Override
											public void run() {
												universitySpinner.setSelection(pos1);
											}
										});
									}
									otherUniversityText.setVisibility(View.GONE);
								} else {
									// With two or fewer options the stored name goes into the text
									// box and the spinner selects position 1.
									String otherValue = formFields.get(i).value;
									otherUniversityText.setText(otherValue);
									universitySpinner.setSelection(1);
									universitySpinner.setVisibility(View.VISIBLE);
								}
							}
							RelativeLayout.LayoutParams params;
							params = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							relativeLayout.addView(universitySpinner, params);
							otherUniversityText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_with_bottom_line));
							otherUniversityText.setTextColor(getResources().getColor(R.color.black));
							android.widget.RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
							otherUniversityText.setPadding(10, 10, 10, 30);
							relativeLayout.addView(otherUniversityText, params1);
							relativeLayout.setId(i + (pageNo * 101));
							sectionLayout.addView(relativeLayout);
							spinnerAdapters.add(universityArrayAdapter);
						}

					} else {
						// The general dropdown is a bare Spinner with the field id. Its row is
						// sectionLayout.
						Integer pos = formFields.get(i).optionLabels.indexOf(formFields.get(i).getValue());
						Spinner selectDropDown = new Spinner(this);
						ArrayAdapter<String> locationAdapter = null;
						if (!rtl) {
							locationAdapter = new ArrayAdapter<String>(getApplicationContext(),
									R.layout.spinner_item_withoutbg, formFields.get(i).optionLabels);
						} else if (rtl) {
							locationAdapter = new ArrayAdapter<String>(getApplicationContext(),
									R.layout.spinner_item_withoutbg_rtl, formFields.get(i).optionLabels);
						}

						// In Arabic the grade dropdowns use the RTL drop-down layout. Other
						// dropdowns use the platform's simple item.
						if ((formFields.get(i).getName().equals("eduGradeVal")
								|| formFields.get(i).getName().equals("eduGradeOutOf")
								|| formFields.get(i).getName().equals("eduGradeType"))
								&& Navigator.languageCode.equals("ar")) {
							locationAdapter.setDropDownViewResource(R.layout.spinner_item_withoutbg_rtl_dropdown);
						} else {
							locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						}

						selectDropDown.setAdapter(locationAdapter);
						selectDropDown.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
						selectDropDown.setId(i + (pageNo * 101));
						selectDropDown.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
						// On add, country starts at Navigator.defaultCountryId. Preselections here call
						// onSpinnerChanged with modelOnly true, so only the model is updated. They run
						// before the selection listener is attached.
						if (formFields.get(i).getName().equals("country") && type.equals("add")) {
							int index = formFields.get(i).optionIds.indexOf(Navigator.defaultCountryId);
							if(index!=-1){
								selectDropDown.setSelection(index,false);
								onSpinnerChanged(selectDropDown.getId(), index, true);
							}
						} else if (formFields.get(i).getName().equals("city")) {

						}
						// On edit the stored option id (defaultValue) picks the position. City is
						// selected only on a match. Others fall back to position 0. Because
						// onSpinnerChanged with modelOnly true rewrites the next fields' options
						// here, those fields' adapters are built from the updated lists when their
						// rows are created later in this loop.
						if (type.equals("edit")) {
							int index = formFields.get(i).optionIds.indexOf(formFields.get(i).defaultValue);
							if (formFields.get(i).getName().equals("city")) {
								if (index != -1) {
									selectDropDown.setSelection(index, false);
									onSpinnerChanged(selectDropDown.getId(), index, true);
								}
							} else {
								if (index == -1) {
									index = 0;
								}
								selectDropDown.setSelection(index, false);
								onSpinnerChanged(selectDropDown.getId(), index, true);
							}
						}
						selectDropDown.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Integer pos = parent.getId();
								onSpinnerChanged(pos, position, false);
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						selectDropDown.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event != null) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										selectionEnabled = false;
									}
								}
								return false;
							}
						});
						sectionLayout.addView(selectDropDown);
						spinnerAdapters.add(locationAdapter);
						// A field hidden in the model starts with its whole row gone.
						if (!formFields.get(i).isVisible()) {
							sectionLayout.setVisibility(View.GONE);
						}
					}
				}
				sectionLayout.setId(i + (pageNo * 101) + 1000);

				// On page 0 the NIC row depends on the stored nationality and country ids. If
				// neither is 86, nationality 79 shows it with the CNIC label and 13 characters,
				// and any other nationality hides it. If either is 86, it shows with the saudiId
				// label and 10 characters, and longer text is cut.
				if (this.pageNo == 0 && formFields.get(i).getName().equals("NIC")) {

					Integer nationalityPos = Navigator.findItemIndex(this.pageNo, this.sectionNo, "nationality");
					Integer countryPos = Navigator.findItemIndex(this.pageNo, this.sectionNo, "country");
					String value = formFields.get(nationalityPos).getDefaultValue();
					String countryVal = formFields.get(countryPos).getDefaultValue();
					if (!value.equals("86") && !countryVal.equals("86")) {
						if (value.equals("79")) {
							sectionLayout.setVisibility(View.VISIBLE);
							formFields.get(i).setVisible(true);
							String labelStr = getResources().getString(R.string.CNIC);
							String hintStr = getResources().getString(R.string.enter);
							formFields.get(i).setLabel(labelStr);
							formFields.get(i).setHint(hintStr + " " + labelStr);
							EditText nicText = (EditText) sectionLayout.findViewById(i + (pageNo * 101));
							Navigator.setCursorColor(nicText, getResources().getColor(R.color.black));
							nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
						} else {
							sectionLayout.setVisibility(View.GONE);
							formFields.get(i).setVisible(false);
						}
					} else {
						sectionLayout.setVisibility(View.VISIBLE);
						EditText nicText = (EditText) sectionLayout.findViewById(i + (pageNo * 101));
						Navigator.setCursorColor(nicText, getResources().getColor(R.color.black));
						nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
						String txt = nicText.getText().toString();
						if (txt.length() > 10) {
							nicText.setText(txt.substring(0, 10));
						}
						String labelStr = getResources().getString(R.string.saudiId);
						String hintStr = getResources().getString(R.string.enter);
						formFields.get(i).setLabel(labelStr);
						formFields.get(i).setHint(hintStr + " " + labelStr);
						formFields.get(i).setVisible(true);
					}
				}
				sectionsLayout.addView(sectionLayout);

				LinearLayout verticalView = null;
				if (verticalView != null) {
					sectionsLayout.addView(verticalView);
				}

				TextView vView = new TextView(Navigator.appContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 2.0f);
				vView.setLayoutParams(params);
				vView.setBackgroundColor(getResources().getColor(R.color.gray));
			}

		} else if (pageNo == 3) {
			//skills
			sectionLayout = new LinearLayout(Navigator.appContext);
			// Page 3 (skills) has a skill name box with suggestions and a skill level seek bar,
			// separated by divider lines.
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setPadding(0, padding1, 0, padding1);
			skillNameView = new TextView(Navigator.appContext);
			skillNameView.setText(getResources().getString(R.string.skill_name));
			skillNameView.setTextColor(getResources().getColor(R.color.profile_values_color));
			if (rtl) {
				skillNameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				skillNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			skillNameView
					.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2.0f));
			skillNameView.setTextSize(Navigator.scaledTextSize(fieldTextSize));
			skillNameView.setTypeface(Typeface.SERIF);
			sectionLayout.addView(skillNameView);
			AutoCompleteTextView editText = new AutoCompleteTextView(this);
			Navigator.setCursorColor(editText, getResources().getColor(R.color.black));
			String[] buffer = Navigator.foundSkillNames.toArray(new String[Navigator.foundSkillNames.size()]);
			editText.setTextColor(getResources().getColor(R.color.black));
			// Suggestions appear from 3 characters. The text watcher searches when the text
			// reaches exactly 2 characters and installs a fresh adapter, so the list is ready
			// before suggestions show.
			editText.setThreshold(3);
			editText.setSingleLine(true);
			if (rtl) {
				editText.setGravity(Gravity.RIGHT);
			} else {
				editText.setGravity(Gravity.LEFT);
			}
			editText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 303 is this box's own id, pageNo * 101 + 0 on page 3.
					AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(303);
					String enteredText = s.toString();
					if (enteredText.length() == 2) {
						Navigator.searchSkills(s.toString());
						String[] buffer = Navigator.foundSkillNames
								.toArray(new String[Navigator.foundSkillNames.size()]);
						if (rtl) {
							skillAdapter = new ArrayAdapter<String>(AddEditProfile.this,
									R.layout.spinner_item_withoutbg_rtl_dropdown, buffer);
						} else {
							skillAdapter = new ArrayAdapter<String>(AddEditProfile.this,
									android.R.layout.simple_dropdown_item_1line, buffer);
						}
						autoCompleteTextView.setAdapter(skillAdapter);
						skillAdapter.notifyDataSetChanged();
					}
				}

			});
			editText.setId(pageNo * 101 + 0);
			editText
					.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			sectionLayout.addView(editText);
			sectionsLayout.addView(sectionLayout);

			TextView vView = new TextView(Navigator.appContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 2.0f);
			vView.setLayoutParams(params);
			vView.setBackgroundColor(getResources().getColor(R.color.gray));
			sectionsLayout.addView(vView);

			sectionLayout = new LinearLayout(Navigator.appContext);
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setPadding(0, padding1, 0, padding1);
			final TextView skillValue;
			TextView txtView1 = new TextView(Navigator.appContext);
			if ("Lumora".equalsIgnoreCase("Veltrix")) {
				txtView1.setText(getResources().getString(R.string.years_of_experience));
			} else {
				txtView1.setText(getResources().getString(R.string.skill_level));
			}
			txtView1.setTextColor(getResources().getColor(R.color.yellow));
			if (rtl) {
				txtView1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				txtView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			txtView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2.0f));
			txtView1.setTextSize(Navigator.scaledTextSize(fieldTextSize));
			skillValue = txtView1;
			LinearLayout relativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.skillslevel, null);
			SeekBar seekBar = (SeekBar) relativeLayout.findViewById(R.id.seekBar1);
			seekBar.setProgress(0);
			// Moving the bar sets skillRate to progress plus one, so progress 3 sends "4". The
			// label reads the skill_level text, then the digits through Navigator.toArabicDigits
			// ("5+" above 5), then " Year" or " Years". Progress 0 leaves the label unchanged.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
					skillRate = String.valueOf(progress + 1);
					skillLevelProgress = progress;
					if (skillLevelProgress > 0) {
						skillValue.setVisibility(View.VISIBLE);
						String label = getResources().getString(R.string.skill_level);
						String value = "";
						if (skillLevelProgress > 5) {
							value = getResources().getString(R.string.skill_level) + " "
									+ Navigator.toArabicDigits("5+");
						} else {
							value = getResources().getString(R.string.skill_level) + " "
									+ Navigator.toArabicDigits(String.valueOf(skillLevelProgress));
						}
						ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.black));
						SpannableStringBuilder builder;
						if (skillLevelProgress > 4)
							builder = new SpannableStringBuilder(value);
						else {
							builder = new SpannableStringBuilder(getResources().getString(R.string.skill_level) + " "
									+ Navigator.toArabicDigits(String.valueOf(skillLevelProgress)));
						}
						// The span runs from the end of the label text to the end of the value, so
						// only the number part is coloured black.
						int start = label.length();
						int end = value.length();
						if (start >= 0) {
							builder.setSpan(foregroundSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							if (skillLevelProgress > 1) {
								skillValue.setText(builder.append(" Years"));
							} else {
								skillValue.setText(builder.append(" Year"));
							}
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

			});
			sectionLayout.addView(skillValue);
			sectionLayout.addView(relativeLayout);
			sectionsLayout.addView(sectionLayout);

			vView = new TextView(Navigator.appContext);
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 2.0f);
			vView.setLayoutParams(params);
			vView.setBackgroundColor(getResources().getColor(R.color.gray));
			sectionsLayout.addView(vView);
		} else if (pageNo == 4) {
			//languages
			// Section 1
			sectionLayout = new LinearLayout(Navigator.appContext);
			// Page 4 (languages) has two spinners, with ids 404 and 405, filled from Navigator's
			// language and level labels. In both, position 0 means no choice in submitSection.
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setPadding(0, padding1, 0, padding1);
			TextView txtView1 = new TextView(Navigator.appContext);
			txtView1.setText(getResources().getString(R.string.language_name));
			txtView1.setTextColor(getResources().getColor(R.color.yellow));
			if (rtl) {
				txtView1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				txtView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			txtView1.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2.0f));
			txtView1.setTextSize(Navigator.scaledTextSize(fieldTextSize));
			sectionLayout.addView(txtView1);

			Spinner selectDropDown = new Spinner(this);
			ArrayAdapter<String> locationAdapter1;
			if (!rtl) {
				locationAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg,
						Navigator.languageLabels);
			} else {
				locationAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg_rtl,
						Navigator.languageLabels);
			}
			locationAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectDropDown.setAdapter(locationAdapter1);
			selectDropDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
			selectDropDown.setId((pageNo * 101) + 0);
			selectDropDown.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			sectionLayout.addView(selectDropDown);
			sectionsLayout.addView(sectionLayout);

			// Divider line
			TextView vView = new TextView(Navigator.appContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 2.0f);
			vView.setLayoutParams(params);
			vView.setBackgroundColor(getResources().getColor(R.color.gray));
			sectionsLayout.addView(vView);

			// Section 2
			sectionLayout = new LinearLayout(Navigator.appContext);
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setPadding(0, padding1, 0, padding1);
			TextView txtView2 = new TextView(Navigator.appContext);
			txtView2.setText(getResources().getString(R.string.language_level));
			txtView2.setTextColor(getResources().getColor(R.color.yellow));
			if (rtl) {
				txtView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				txtView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			txtView2.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2.0f));
			txtView2.setTextSize(Navigator.scaledTextSize(fieldTextSize));
			sectionLayout.addView(txtView2);
			Spinner selectDropDown1 = new Spinner(this);
			ArrayAdapter<String> locationAdapter2;
			if (!rtl) {
				locationAdapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg,
						Navigator.languageLevelLabels);
			} else {
				locationAdapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_withoutbg_rtl,
						Navigator.languageLevelLabels);
			}
			locationAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectDropDown1.setAdapter(locationAdapter2);
			selectDropDown1.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_dropdown_with_bottom_line));
			selectDropDown1.setId((pageNo * 101) + 1);
			selectDropDown1.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			sectionLayout.addView(selectDropDown1);
			sectionsLayout.addView(sectionLayout);

			vView = new TextView(Navigator.appContext);
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 2.0f);
			vView.setLayoutParams(params);
			vView.setBackgroundColor(getResources().getColor(R.color.gray));
			sectionsLayout.addView(vView);
		}
		// sectionsLayout is added once, after the page's rows are built.
		contentLayout.addView(sectionsLayout);
	}

	/**
	 * Trims the text, splits it on runs of whitespace and joins the words with single spaces. Each
	 * word gets an upper-case first letter and lower-case rest, so "mcDONALD" becomes "Mcdonald".
	 * Blank text gives "", because its only word is empty.
	 */
	public String toTitleCase(EditText editText) {

		String s = editText.getText().toString().trim();
		String[] words = s.split("\\s+");
		StringBuilder sb = new StringBuilder();
		Navigator.setCursorColor(editText, getResources().getColor(R.color.black));
		if (words[0].length() > 0) {
			sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase() + "");
			for (int i = 1; i < words.length; i++) {
				sb.append(" ");
				sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase() + "");
			}
		}
		return sb.toString();
	}

	/**
	 * Updates the fields that depend on a dropdown choice. With modelOnly true the call comes from
	 * buildForm: the model changes but the views are left alone. With modelOnly false the user picked
	 * the value and the rows are shown, hidden and reset as well. Dependents are found by
	 * position, so the field order is fixed. City comes right after country, and on page 0 the
	 * mobile row comes two after country. Out-of and value come right after grade type.
	 */
	void onSpinnerChanged(Integer viewId, Integer position, Boolean modelOnly) {
		ArrayList<ProfileField> fields = Navigator.userProfile.getNavigationItems().get(pageNo).sections
				.get(sectionNo).getItems();
		// The field index is recovered from the view id. On page 0 the id 7 is field 7, and on
		// page 2 the id 205 is field 3.
		Integer index = viewId - (pageNo * 101);
		// The university spinner's id 3 on page 1 gives 3 - 101 = -98, so the field is found by
		// the name eduUniversity instead.
		if (!(index >= -1) && viewId == 3) {
			index = Navigator.findItemIndex(pageNo, sectionNo, "eduUniversity");
		}
		ProfileField attribute = fields.get(index);
		// A country choice refills the next field (city or state) and the mobile codes. "-100"
		// means no country and hides the city row.
		if (attribute.getName().equals("country")) {
			String country = Navigator.countryIds.get(position);
			if (!country.equals("-100")) {
				// Only a user's choice on page 1 reloads institutes for the new country, into the
				// open form (finishPage false).
				if (!modelOnly && pageNo == 1) {
					loadInstitutes(country, false);
				}
				Navigator.loadCities(country);
				Navigator.loadMobileCodes(country);
				TextView statusText = (TextView) findViewById(index + 1 + (pageNo * 101) + 100000);
				// Country id 114 relabels the next field with the state string. Other countries
				// use the city string. The label view changes only for user choices.
				if (country.equals("114")) {
					String label = getResources().getString(R.string.state);
					fields.get(index + 1).setLabel(label);
					if (!modelOnly) {
						statusText.setText(label);
					}
				} else {
					String label = getResources().getString(R.string.city);
					fields.get(index + 1).setLabel(label);
					if (!modelOnly) {
						statusText.setText(label);
					}
				}
				// The new city lists become the options of the field after country, and that field
				// is marked visible.
				fields.get(index + 1).setOptionIds(Navigator.cityIds);
				fields.get(index + 1).setOptionLabels(Navigator.cityLabels);
				fields.get(index + 1).setVisible(true);
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);

				if (!modelOnly) {
					RelativeLayout r = (RelativeLayout) findViewById(viewId + 1);
					Spinner selectDropDown = (Spinner) r.findViewById(1);
					EditText otherField = (EditText) r.findViewById(2);
					Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
					otherField.setVisibility(View.GONE);
					// More than two city labels show the spinner, reset to 0, and refresh its
					// adapter. Otherwise the city is typed in the text box.
					if (Navigator.cityLabels.size() > 2) {
						otherField.setVisibility(View.GONE);
						selectDropDown.setVisibility(View.VISIBLE);
						selectDropDown.setSelection(0, false);
						spinnerAdapters.get(index + 1).notifyDataSetChanged();
					} else {
						otherField.setVisibility(View.VISIBLE);
						selectDropDown.setVisibility(View.GONE);
					}
					// On page 0 the mobile row is two places after country. For user choices it is
					// refreshed for the new codes. With several codes the number keeps only the
					// part after its last dot, cut to 7 characters, e.g. "44.20.5551234" becomes
					// "5551234". One code hides the spinner and allows 13 characters.
					if (viewId < 100 && pageNo == 0) {
						spinnerAdapters.get(index + 2).notifyDataSetChanged();
						r = (RelativeLayout) findViewById(viewId + 2);
						if (r != null) {
							selectDropDown = (Spinner) r.findViewById(1);
							otherField = (EditText) r.findViewById(2);
							otherField.setInputType(InputType.TYPE_CLASS_NUMBER);
							Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
							if (Navigator.mobileCodes.size() > 1) {
								String[] vals = otherField.getText().toString().split("\\.");
								otherField.setText(vals[vals.length - 1]);
								selectDropDown.setSelection(0);
								selectDropDown.setVisibility(View.VISIBLE);
								otherField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
								String mobNo = otherField.getText().toString();
								if (mobNo.length() > 7) {
									otherField.setText(mobNo.substring(0, 7));
								}
							} else {
								selectDropDown.setVisibility(View.GONE);
								otherField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
							}
						}
					}
					LinearLayout layout = (LinearLayout) findViewById(
							index + 1 + (pageNo * 101) + 1000);
					layout.setVisibility(View.VISIBLE);
				}
			} else {
				// With no country chosen, page 0 also hides the mobile code spinner two rows down.
				// The city field is then hidden in the model and in its row.
				if (!modelOnly && pageNo == 0) {
					RelativeLayout r = (RelativeLayout) findViewById(viewId + 2);
					if (r != null) {
						Spinner selectDropDown = (Spinner) r.findViewById(1);
						selectDropDown.setVisibility(View.GONE);
					}
				}
				fields.get(index + 1).setVisible(false);
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);
				LinearLayout layout = (LinearLayout) findViewById(index + 1 + (pageNo * 101) + 1000);
				if (layout != null) {
					layout.setVisibility(View.GONE);
				}

				if (!modelOnly && pageNo == 0) {
					// On page 0 a user's country choice also drives the iqamastatus and NIC
					// fields. iqamastatus is marked visible only when the nationality spinner's id
					// is not 86 and the chosen country id is 86.
					Integer index1 = Navigator.findItemIndex(pageNo, sectionNo, "nationality");
					Integer index2 = Navigator.findItemIndex(pageNo, sectionNo, "iqamastatus");

					LinearLayout ql = (LinearLayout) findViewById(
							index2 + (pageNo * 101) + 1000);
					Spinner dropDown = (Spinner) findViewById(index1 + (pageNo * 101));
					String value1 = fields.get(index1).optionIds.get(dropDown.getSelectedItemPosition());
					String value2 = fields.get(index).optionIds.get(position);
					if (!value1.equals("86") && value2.equals("86")) {
						fields.get(index2).setVisible(true);
					} else {
						fields.get(index2).setVisible(false);
					}

					index1 = Navigator.findItemIndex(pageNo, sectionNo, "NIC");
					String labelStr = "";
					ql = (LinearLayout) findViewById(index1 + (pageNo * 101) + 1000);
					TextView txtView = (TextView) findViewById(index1 + (pageNo * 101) + 100000);
					EditText nicText = (EditText) findViewById(index1 + (pageNo * 101));
					Navigator.setCursorColor(nicText, getResources().getColor(R.color.black));
					dropDown = (Spinner) findViewById(Navigator.findItemIndex(pageNo, sectionNo, "country") + (pageNo * 101));
					// If either id is 86, NIC shows with the saudiId label and 10 characters, and
					// longer text is cut. If the chosen id is 79, NIC shows with the CNIC label
					// and 13 characters. Otherwise the row is hidden and its text cleared.
					if (value2.equals("86") || value1.equals("86")) {
						ql.setVisibility(View.VISIBLE);
						fields.get(index1).setVisible(true);
						labelStr = getResources().getString(R.string.saudiId);
						String hintStr = getResources().getString(R.string.enter);
						fields.get(index1).setLabel(labelStr);
						fields.get(index1).setHint(hintStr + " " + labelStr);
						txtView.setText(labelStr);
						nicText.setHint(hintStr + " " + labelStr);
						nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
						String txt = nicText.getText().toString();
						if (txt.length() > 10) {
							nicText.setText(txt.substring(0, 10));
						}
					} else {
						if (fields.get(index).optionIds.get(position).equals("79")) {
							labelStr = getResources().getString(R.string.CNIC);
							String hintStr = getResources().getString(R.string.enter);
							ql.setVisibility(View.VISIBLE);
							fields.get(index1).setVisible(true);
							fields.get(index1).setLabel(labelStr);
							fields.get(index1).setHint(hintStr + " " + labelStr);
							nicText.setHint(hintStr + " " + labelStr);
							txtView.setText(labelStr);
							nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
						} else {
							if (!value2.equals("86")) {
								ql.setVisibility(View.GONE);
								fields.get(index1).setVisible(false);
								nicText.setText("");
							}
						}
					}
				}
			}
		} else if (attribute.getName().equals("eduGradeType")) {
			String resultType = Navigator.resultTypeIds.get(position);
			// The grade type's two following fields are the out-of scale and the grade value.
			// "-100" hides both.
			if (!resultType.equals("-100")) {
				Navigator.loadResultValues(resultType, 5);
				// GPA shows the out-of list. If the stored out-of label is among the options, the
				// value list is loaded for it, e.g. a label "4" loads values on a scale of 4. This
				// needs out-of labels that parse as integers.
				if (resultType.equals("GPA")) {
					fields.get(index + 1).setOptionIds(Navigator.resultOutOfIds);
					fields.get(index + 1).setOptionLabels(Navigator.resultOutOfLabels);
					fields.get(index + 1).setVisible(true);
					String dropDownVal = fields.get(index + 1).getValue();
					Integer val = Integer.valueOf(fields.get(index + 1).getOptionLabels().indexOf(dropDownVal));
					if (val != -1) {
						Navigator.loadResultValues(resultType, Integer.valueOf(dropDownVal));
						fields.get(index + 2).setOptionIds(Navigator.resultValueIds);
						fields.get(index + 2).setOptionLabels(Navigator.resultValueLabels);
						fields.get(index + 2).setVisible(true);
						dropDownVal = fields.get(index + 2).getValue();
						val = Integer.valueOf(fields.get(index + 2).getOptionLabels().indexOf(dropDownVal));
					}
				} else if (!resultType.equals("GPA")) {
					// Other grade types skip the out-of field and fill the value list directly.
					Navigator.loadResultValues(resultType, 0);
					fields.get(index + 1).setVisible(false);
					fields.get(index + 2).setOptionIds(Navigator.resultValueIds);
					fields.get(index + 2).setOptionLabels(Navigator.resultValueLabels);
					fields.get(index + 2).setVisible(true);
				}
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);

				if (!modelOnly) {
					// For user choices, GPA resets the out-of spinner to 0 and hides the value row
					// until an out-of is picked. Other types reset and show the value row instead.
					if (resultType.equals("GPA")) {
						LinearLayout layout = (LinearLayout) findViewById(
								index + 1 + (pageNo * 101) + 1000);
						Spinner dropDown = (Spinner) findViewById(index + 1 + (pageNo * 101));
						dropDown.setSelection(0);
						layout.setVisibility(View.VISIBLE);
						layout = (LinearLayout) findViewById(index + 2 + (pageNo * 101) + 1000);
						layout.setVisibility(View.GONE);
					} else {
						LinearLayout layout = (LinearLayout) findViewById(
								index + 1 + (pageNo * 101) + 1000);
						layout.setVisibility(View.GONE);
						layout = (LinearLayout) findViewById(index + 2 + (pageNo * 101) + 1000);
						Spinner dropDown = (Spinner) findViewById(index + 2 + (pageNo * 101));
						dropDown.setSelection(0);
						spinnerAdapters.get(index + 2).notifyDataSetChanged();
						layout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				fields.get(index + 1).setVisible(false);
				fields.get(index + 2).setVisible(false);
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);
				if (!modelOnly) {
					LinearLayout layout = (LinearLayout) findViewById(index + 1 + (pageNo * 101) + 1000);
					layout.setVisibility(View.GONE);
					layout = (LinearLayout) findViewById(index + 2 + (pageNo * 101) + 1000);
					layout.setVisibility(View.GONE);
				}
			}
		} else if (attribute.getName().equals("eduGradeOutOf") && attribute.isVisible() == true) {
			// An out-of choice loads the GPA values for that scale, its id parsed as an integer,
			// into the next field. For a user choice that field's spinner is reset to 0 and its
			// row shown.
			String outOffId = Navigator.resultOutOfIds.get(position);
			if (!outOffId.equals("-100")) {
				Navigator.loadResultValues("GPA", Integer.valueOf(outOffId));
				fields.get(index + 1).setOptionIds(Navigator.resultValueIds);
				fields.get(index + 1).setOptionLabels(Navigator.resultValueLabels);
				fields.get(index + 1).setVisible(true);
				Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);
				if (!modelOnly) {
					LinearLayout layout = (LinearLayout) findViewById(
							index + 1 + (pageNo * 101) + 1000);
					Spinner dropDown = (Spinner) findViewById(index + 1 + (pageNo * 101));
					dropDown.setSelection(0);
					layout.setVisibility(View.VISIBLE);
					spinnerAdapters.get(index + 1).notifyDataSetChanged();
				}
			} else {
				// With modelOnly true, a "-100" choice leaves both the model and the views as they
				// are.
				if (!modelOnly) {
					fields.get(index + 1).setVisible(false);
					Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo).setItems(fields);
					LinearLayout layout = (LinearLayout) findViewById(
							index + 1 + (pageNo * 101) + 1000);
					layout.setVisibility(View.GONE);
				}
			}
		} else if (attribute.getName().equals("nationality")) {
			// Nationality choices on page 0 follow the same iqamastatus and NIC rules as the
			// country branch. They compare the nationality spinner's current id with the chosen
			// id. Here the iqamastatus row itself is also shown or hidden.
			if (pageNo == 0) {
				if (!modelOnly) {
					Integer index1 = Navigator.findItemIndex(pageNo, sectionNo, "nationality");
					Integer index2 = Navigator.findItemIndex(pageNo, sectionNo, "iqamastatus");
					LinearLayout ql = (LinearLayout) findViewById(
							index2 + (pageNo * 101) + 1000);
					Spinner dropDown = (Spinner) findViewById(index1 + (pageNo * 101));
					String value1 = fields.get(index1).optionIds.get(dropDown.getSelectedItemPosition());
					String value2 = fields.get(index).optionIds.get(position);
					if (!value1.equals("86") && value2.equals("86")) {
						ql.setVisibility(View.VISIBLE);
						fields.get(index2).setVisible(true);
					} else {
						ql.setVisibility(View.GONE);
						fields.get(index2).setVisible(false);
					}

					index1 = Navigator.findItemIndex(pageNo, sectionNo, "NIC");
					String labelStr = "";
					ql = (LinearLayout) findViewById(index1 + (pageNo * 101) + 1000);
					TextView txtView = (TextView) findViewById(index1 + (pageNo * 101) + 100000);
					EditText nicText = (EditText) findViewById(index1 + (pageNo * 101));
					Navigator.setCursorColor(nicText, getResources().getColor(R.color.black));
					dropDown = (Spinner) findViewById(Navigator.findItemIndex(pageNo, sectionNo, "country") + (pageNo * 101));
					if (value2.equals("86") || value1.equals("86")) {
						ql.setVisibility(View.VISIBLE);
						fields.get(index1).setVisible(true);
						labelStr = getResources().getString(R.string.saudiId);
						String hintStr = getResources().getString(R.string.enter);
						fields.get(index1).setLabel(labelStr);
						fields.get(index1).setHint(hintStr + " " + labelStr);
						txtView.setText(labelStr);
						nicText.setHint(hintStr + " " + labelStr);
						nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
						String txt = nicText.getText().toString();
						if (txt.length() > 10) {
							nicText.setText(txt.substring(0, 10));
						}
					} else {
						if (fields.get(index).optionIds.get(position).equals("79")) {
							labelStr = getResources().getString(R.string.CNIC);
							String hintStr = getResources().getString(R.string.enter);
							ql.setVisibility(View.VISIBLE);
							fields.get(index1).setVisible(true);
							fields.get(index1).setLabel(labelStr);
							fields.get(index1).setHint(hintStr + " " + labelStr);
							nicText.setHint(hintStr + " " + labelStr);
							txtView.setText(labelStr);
							nicText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
						} else {
							if (!value2.equals("86")) {
								ql.setVisibility(View.GONE);
								fields.get(index1).setVisible(false);
								nicText.setText("");
							}
						}
					}
				}
			}
		} else if (attribute.getName().equals("eduUniversity")) {
			if (pageNo == 1) {
				if (!modelOnly) {
					// The text box is moved below the spinner with margins. Choosing the last
					// institute shows it. On edit, position 0 with a stored value puts that value
					// in the box and selects the last entry when it is labelled "Other". Other
					// choices hide the box.
					universityIndex = Navigator.findItemIndex(pageNo, sectionNo, "eduUniversity");
					RelativeLayout r = (RelativeLayout) findViewById(universityIndex+(pageNo*101));
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					Spinner selectDropDown = (Spinner) r.findViewById(3);
					final EditText otherField = (EditText) r.findViewById(4);
					params.addRule(RelativeLayout.BELOW, selectDropDown.getId());
					params.setMargins(0, 15, 0, 10);
					otherField.setLayoutParams(params);
					Navigator.setCursorColor(otherField, getResources().getColor(R.color.black));
					if (position == Navigator.instituteNames.size()-1) {
						otherField.setVisibility(View.VISIBLE);
						selectDropDown.setVisibility(View.VISIBLE);
					} else if (attribute.getValue() != null && !attribute.getValue().equals("") && position == 0
							&& !actionType.equalsIgnoreCase("add")) {
						otherField.setVisibility(View.VISIBLE);
						selectDropDown.setVisibility(View.VISIBLE);
						otherField.setText(attribute.getValue().toString());
						if (Navigator.instituteNames.size() > 1
								&& Navigator.instituteNames.get(Navigator.instituteNames.size() - 1).equalsIgnoreCase("Other")) {
							selectDropDown.setSelection(Integer.valueOf(Navigator.instituteNames.size() - 1));
						}
					} else {
						otherField.setVisibility(View.GONE);
						selectDropDown.setVisibility(View.VISIBLE);
					}

					// On edit, each change of the typed university text is copied into both the
					// value and the default value of the field. The add form is built on record 0,
					// so there it writes nothing: saving reads the typed text from the view.
					otherField.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (actionType.equals("add")) return;
							Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo)
									.getItems().get(universityIndex).setDefaultValue(otherField.getText().toString());
							Navigator.userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo)
									.getItems().get(universityIndex).setValue(otherField.getText().toString());
						}
					});
				}
			}
		}

	}

	/**
	 * Parses yyyy-MM-dd and returns whole years, counting a year as 365 days and truncating. A
	 * date 4745 days ago gives 4745 / 365 = 13. One 4744 days ago gives 12.
	 */
	public int calculateAge(String selectedDob) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		Date currentTime = calendar.getTime();
		Log.e("Bismillah", "Current time => " + calendar.getTime());
		Date dob = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(selectedDob);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long diff = 0;
		if (selectedDob != null && !selectedDob.equals("")) {
			dob.setTime(d.getTime());
		} else {
			dob.setTime(currentTime.getDate());
		}
		diff = dob.getTime() - currentTime.getTime();
		// The difference is negative for past dates. Integer division truncates toward zero, and
		// the result is negated afterward.
		diff = diff / (1000L * 60 * 60 * 24) / 365;
		return (int) diff * -1;
	}

	/**
	 * Opens the custom date dialog for dateTextView. showPresent shows the Present checkbox. Any type
	 * other than "date" hides the day column. y, mnth and d set the starting date.
	 */
	public void showDatePicker(Boolean showPresent, String type, Integer y, Integer mnth, Integer d) {
		// A new dialog is built on every call, with no title and no closing by an outside touch.
		datePickerDialog = new Dialog(this);
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.setContentView(R.layout.datepicker);
		datePickerDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = datePickerDialog.getWindow().getAttributes();
		params.y = 10;

		presentJobCheckBox = (CheckBox) datePickerDialog.findViewById(R.id.myDatePicker_isPresentJob);
		if ("Lumora".equalsIgnoreCase("veltrix")) {
			presentJobCheckBox.setText(getResources().getString(R.string.till_now));
		}
		// Checking Present disables the picker and moves it to today. Unchecking enables it again.
		presentJobCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					datePicker.setEnabled(false);
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				} else {
					datePicker.setEnabled(true);
				}
			}
		});

		if (showPresent) {
			presentJobCheckBox.setVisibility(View.VISIBLE);
		} else {
			presentJobCheckBox.setVisibility(View.GONE);
		}

		datePicker = (DatePicker) datePickerDialog.findViewById(R.id.myDatePicker);
		// Month and year modes hide the day column by reading DatePicker's private mDaySpinner
		// field through reflection. If no field has that name, nothing is hidden. Reflection
		// errors are only logged.
		if (!type.equals("date")) {
			LinearLayout linearLayout = (LinearLayout) datePicker.getChildAt(0);
			LinearLayout viewGroup = (LinearLayout) linearLayout.getChildAt(0);
			try {
				Field[] dpfields = datePicker.getClass().getDeclaredFields();
				for (Field datePickerField : dpfields) {
					if ("mDaySpinner".equals(datePickerField.getName())) {
						datePickerField.setAccessible(true);
						Object dayPicker = datePickerField.get(datePicker);
						((View) dayPicker).setVisibility(View.GONE);
					}
				}
			} catch (SecurityException e) {
				Log.d("ERROR", e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.d("ERROR", e.getMessage());
			} catch (IllegalAccessException e) {
				Log.d("ERROR", e.getMessage());
			}
		}
		// mnth is one-based (a stored 07, or today's month plus one); updateDate takes a zero-based
		// month, so 07 opens on index 6 (July).
		datePicker.updateDate(y, mnth - 1, d);
		Button okButton = (Button) datePickerDialog.findViewById(R.id.myDatePicker_okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Present is written only when its checkbox is both shown and checked. Otherwise
				// the picked date is formatted by dateMode, with the zero-based month plus one, so
				// July 2015 becomes "2015-7-1" before formatting.
				if (presentJobCheckBox.isShown() && presentJobCheckBox.isChecked()) {
					dateTextView.setText("Present");
				} else {
					String dateString = "";
					Integer yr = datePicker.getYear();
					Integer mth = datePicker.getMonth();
					Integer dt = datePicker.getDayOfMonth();
					if (dateMode.equals("date")) {
						dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "date");
					} else if (dateMode.equals("month")) {
						dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "month");
					} else if (dateMode.equals("year")) {
						dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "year");
					}

					dateTextView.setText(dateString);
					dateTextView.setTypeface(Typeface.SERIF);
					dateTextView.setTextSize(Navigator.scaledTextSize(fieldTextSize));
				}
				datePickerDialog.dismiss();

			}
		});
		Button cancelButton = (Button) datePickerDialog
				.findViewById(R.id.myDatePicker_cancel);
		// Cancel closes the dialog and leaves the date field unchanged.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

	/**
	 * Formats a date set through a DatePickerDialog the same way as the custom dialog's OK button,
	 * writing it into dateTextView by dateMode.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			String dateString = "";
			Integer yr = year;
			Integer mth = month;
			Integer dt = day;
			if (dateMode.equals("date")) {
				dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "date");
			} else if (dateMode.equals("month")) {
				dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "month");
			} else if (dateMode.equals("year")) {
				dateString = Navigator.formatDate(yr + "-" + (mth + 1) + "-" + dt, "year");
			}

			dateTextView.setText(dateString);
			dateTextView.setTypeface(Typeface.SERIF);
			dateTextView.setTextSize(Navigator.scaledTextSize(fieldTextSize));

		}
	};

}
