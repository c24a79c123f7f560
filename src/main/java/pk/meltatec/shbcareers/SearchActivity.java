/*
 * Shows a job search form and, on request, opens the job list for the chosen filters. onCreate
 * picks the English layout for "en" and the Arabic one for any other language. It then wires a
 * seek bar for years of experience to a label, fills a city spinner from Navigator's city data,
 * and sets up the keyword field. The seek bar listener stores its position in selectedYears, which
 * searchJob reads later. searchJob checks the keyword, turns the years and city position into
 * extras, starts ShowJobs and closes this screen.
 */
package pk.meltatec.shbcareers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pk.meltatec.finja.R;

public class SearchActivity extends BaseActivity{
	
	SeekBar seekBar;
	TextView yearsLabel;
	TextView numLabel0;
	TextView numLabel2;
	TextView numLabel4;
	TextView numLabel6;
	TextView numLabel8;
	TextView numLabel10;
	TextView numLabel12;
	TextView numLabel14;
	
	/**
	 * Set in onCreate from Navigator.isArabic; it picks the left-to-right or right-to-left spinner
	 * item layout.
	 */
	Boolean rtl;
	
	
	private Spinner citySpinner;
	EditText keyword;
	/**
	 * Holds the seek bar's last progress. It starts at 0 to match setProgress(0), and searchJob
	 * reads it one position further into the experience lists.
	 */
	Integer selectedYears = 0;
	private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        rtl=Navigator.isArabic(Navigator.languageCode);
	       




        	// Only "en" gets the English layout, so any other code, even one isArabic rejects,
        	// gets the Arabic layout.
        	if(Navigator.languageCode.equals("en")){
        		setContentView(R.layout.search);
        	}
        			else{
        				setContentView(R.layout.search_ar);
        			}
        
        
		getIntent();
		seekBar=(SeekBar)findViewById(R.id.seekBar1);
		yearsLabel = (TextView) findViewById(R.id.tv_no_years);

        findViewById(R.id.toolbar_animate);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);

        // Needs toolbar assigned on the line above, because setupToolbar passes it to
        // setSupportActionBar.
        setupToolbar();

		numLabel0 = (TextView) findViewById(R.id.tvNum0);
		numLabel2 = (TextView) findViewById(R.id.tvNum2);
		numLabel4 = (TextView) findViewById(R.id.tvNum4);
		numLabel6 = (TextView) findViewById(R.id.tvNum6);
		numLabel8 = (TextView) findViewById(R.id.tvNum8);
		numLabel10 = (TextView) findViewById(R.id.tvNum10);
		numLabel12 = (TextView) findViewById(R.id.tvNum12);
		numLabel14 = (TextView) findViewById(R.id.tvNum14);

		// The tick labels keep the digits from the layout for "en"; every other language rewrites
		// them through Navigator.toArabicDigits.
		if(!Navigator.languageCode.equals("en"))
		{
			numLabel0.setText(Navigator.toArabicDigits(numLabel0.getText().toString()));
			numLabel2.setText(Navigator.toArabicDigits(numLabel2.getText().toString()));
			numLabel4.setText(Navigator.toArabicDigits(numLabel4.getText().toString()));
			numLabel6.setText(Navigator.toArabicDigits(numLabel6.getText().toString()));
			numLabel8.setText(Navigator.toArabicDigits(numLabel8.getText().toString()));
			numLabel10.setText(Navigator.toArabicDigits(numLabel10.getText().toString()));
			numLabel12.setText(Navigator.toArabicDigits(numLabel12.getText().toString()));
			numLabel14.setText(Navigator.toArabicDigits(numLabel14.getText().toString()));
		}
		
		// Runs before the listener is attached, so the label keeps its layout visibility until the
		// user moves the bar.
		seekBar.setProgress(0);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 hides the label with INVISIBLE, which keeps its space. Progress 1
				// uses the singular year string, and 2 to 15 use years, so 5 reads "( 5 years )"
				// after digit conversion.
				selectedYears = progress;

				if(selectedYears > 0)
				{
					yearsLabel.setVisibility(View.VISIBLE);
					if(selectedYears > 1)
					{
						// the last position stands for the fifteen-plus level
						if(selectedYears == 16)
							yearsLabel.setText("( "+getResources().getString(R.string.skill_level_fifteen_plus)+" "+ getResources().getString(R.string.years)+" )");
						else
						yearsLabel.setText("( "+Navigator.toArabicDigits(String.valueOf(selectedYears))+" "+ getResources().getString(R.string.years)+" )");
					}
					else
						yearsLabel.setText("( "+Navigator.toArabicDigits(String.valueOf(selectedYears))+" "+ getResources().getString(R.string.year)+" )");
				}
				else
					yearsLabel.setVisibility(View.INVISIBLE);
			}
		});
		
		
		
		citySpinner = (Spinner) findViewById(R.id.city);

		ArrayAdapter<String> adapter;
		// Must run before the adapter is built, since the adapter is given Navigator.cityLabels
		// directly.
		Navigator.loadCities(Navigator.defaultCountryId);
		if(!rtl)
			 adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_item_withoutbg , Navigator.cityLabels);
		else
			adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_item_withoutbg_rtl , Navigator.cityLabels);
		

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	
		citySpinner.setAdapter(adapter); // this will set list of values to
												// spinner
		citySpinner.setSelection(0);
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				citySpinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		keyword =  (EditText) findViewById(R.id.keyword); 
		Navigator.setCursorColor(keyword, getResources().getColor(R.color.black));
		keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
    }

    /**
     * Sets the toolbar as the action bar with a back arrow. Pressing the arrow reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		setTitle("Search");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean optionSelected = true;
        // The home arrow closes the screen; every other item goes to the base class.
        if(item!=null && item.getItemId() == android.R.id.home){
            finish();
            return optionSelected;
        }

        optionSelected = super.onOptionsItemSelected(item);
        return optionSelected;
    }



    public void searchJob(View view){
		
		
		// The lists are read at selectedYears+1, so progress 3 reads index 4. Only the label is
		// sent to ShowJobs.
		String workExperience = Navigator.experienceIds.get(selectedYears+1);
		String workExperienceLabel = Navigator.experienceLabels.get(selectedYears+1);
		Integer cityPos = citySpinner.getSelectedItemPosition();
		String cityId="";
		
		// Position 0 leaves cityId empty, and position 2 sends cityIds at index 2.
		if(cityPos > 0)
		{
			cityId = Navigator.cityIds.get(cityPos);
		}
		Intent myIntent = new Intent(SearchActivity.this, ShowJobs.class);
		myIntent.putExtra("typeOfJobs", "searchedJobs");
		
		
		// A keyword of only spaces counts as empty, so the screen stays with a toast and focus.
		// Otherwise the untrimmed text is sent as "kw".
		if(keyword.getText().toString().trim().equals("")){
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.keyword_require), Toast.LENGTH_LONG).show();
			keyword.requestFocus();
		}else{
			myIntent.putExtra("kw", keyword.getText().toString());
			myIntent.putExtra("cityId", cityId);
			myIntent.putExtra("we", workExperienceLabel);
			startActivity(myIntent);
			// Closing here means that going back from the results skips this form.
			finish();
		}
		
	}
	
	public void close(View view){
		finish();
	}
}
