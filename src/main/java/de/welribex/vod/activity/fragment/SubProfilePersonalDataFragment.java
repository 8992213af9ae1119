/*
 * Shows and edits a sub-profile's personal data (display name, birthday, gender and profile image)
 * and mirrors each change into a PersonalData object that getData hands out. onCreateView finds
 * the views, builds an empty PersonalData and runs the init methods, which set defaults (today's
 * date, male, no image) and attach listeners. setDataFromParentFragment then takes the
 * ProfileV2Item from the parent screen, and setData rebuilds PersonalData and the form from it.
 * The name field's watcher and focus listener drive the border colour and error box, while
 * birthday and image changes return from their dialogs through onActivityResult and a selection
 * callback.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.DatePickerDialogFragment;
import de.welribex.vod.activity.fragment.dialogs.ProfileImageSelectionDialogFragment;
import de.welribex.vod.datamodel.ProfileImageURLGenerator;
import de.welribex.vod.uiHelpers.SrtlTextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SubProfilePersonalDataFragment extends BaseFragment
{
	final static public String TAG = "SubProfilePersonalDataFragment";
	final static public String KEY_PROFILE_PERSONAL_DATA = "profile_person_data";
	final static public String KEY_PROFILE_IMAGE_INDEX = "profile_image_index";
	final static public String KEY_PROFILE_IMAGE_CHANGE = "profile_image_change";
	
	private static String GENDER_MALE = "male";
	private static String GENDER_FEMALE = "female";
	
	private View mRoot;
	
	private Button mBtnMale;
	private Button mBtnFemale;

	private EditText mEditTextName;
	private TextView mErrorBox;

	private ImageView mProfileImageView;
	private Button mBtnImageChange;
	
	/**
	 * Holds the current form values. setData swaps in a new instance, and every listener reads
	 * this field at call time, so later edits land in the newest instance.
	 */
	private PersonalData mPersonalData;

	private FragmentNavigationManager mNavigationManager;
	
	private TextView mTextDayView;
	private TextView mTextMonthView;
	private TextView mTextYearView;
	private ProfileV2Item mProfV2Item;

	/**
	 * Set by the name watcher or by setAlreadyEditedProfileName. It decides whether an empty name
	 * shows the error box in the background methods, so a name that was never touched is not
	 * flagged.
	 */
	private Boolean mAlreadyEdited = false;
	
	/**
	 * Pattern for today's date in createDate. initBirthdayBtns cuts it by fixed character
	 * positions, so changing it breaks those substrings.
	 */
	private static final String _format_convert_day4_key = "dd.MM.yyyy";
	
	//
	// standard fragment callbacks
	// 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Logger.log(TAG, "onCreateView " + this);

		mRoot = inflater.inflate(R.layout.fragment_subprofile_personal_data, container, false);
		mUnbindableView = mRoot;
		// The cast requires the hosting activity to be a MainActivity; any other host throws
		// ClassCastException here.
		mNavigationManager = ((MainActivity) getActivity())
				.getNavigationManager();

		mEditTextName = (EditText)mRoot.findViewById(R.id.subprofileEditTextFieldProfileName);
		
		mTextDayView = (TextView)mRoot.findViewById(R.id.subprofileEditTextFieldDay);
		mTextMonthView = (TextView)mRoot.findViewById(R.id.subprofileEditTextFieldMonth);
		mTextYearView = (TextView)mRoot.findViewById(R.id.subprofileEditTextFieldYear);		
		
		mBtnMale = (Button)mRoot.findViewById(R.id.subprofileBtnSexMale);
		mBtnFemale = (Button)mRoot.findViewById(R.id.subprofileBtnSexFemale);

		mBtnImageChange = (Button)mRoot.findViewById(R.id.btnChangeImage);
		mProfileImageView = (ImageView) mRoot.findViewById(R.id.subprofileImageUser);
		
		mErrorBox = (TextView)mRoot.findViewById(R.id.check_pin_error);
		
		// Must exist before the init calls below, because each of them writes its default into
		// this object.
		mPersonalData = new PersonalData();

		initEditTextProfileName();
		initBirthdayBtns();
		initGenderBtns();
		initProfileImage();
		initBtnImageChange();
		
		// Runs last so that profile values overwrite the defaults the init methods just set. If no
		// parent data is found, the form keeps today's date, male and no image.
		setDataFromParentFragment();		
		Logger.log(TAG, "onCreateView()" + mPersonalData.toString());
		
		return mRoot;
	}
	
	//
	// public interface
	//
	
	@Override
	public PersonalData getData()
	{
		Logger.log(TAG, "getData()");
		
		// Returns the live instance, not a copy, so later edits in the form keep changing what the
		// caller holds.
		return mPersonalData;
	}
	
	public void setAlreadyEditedProfileName()
	{
		mAlreadyEdited = true;
	}
	
	/**
	 * True only when the name field exists and holds at least one character. A name of only spaces
	 * still counts as filled.
	 */
	public Boolean isDataFilled()
	{
		Boolean isNameSet=false;
		
		if(mEditTextName != null && mEditTextName.getText()!=null && (mEditTextName.getText().toString().equals("") == false))
		{
			isNameSet=true;
		}		
		
		return isNameSet;
		
	}
	
	public void focusTextNameEdit()
	{
		if(mEditTextName != null)
		{
			mEditTextName.requestFocus();
		}
	}
	
	//
	// setting data into the form
	//
	
	private void setDataFromParentFragment()
	{
		Logger.i(TAG, "setDataFromParentFragment()");
		
		// On a tablet the profile comes from the parent SubProfileFragment. On a phone it comes
		// from the fragment registered under the tag "TabsFragmentForSubprofile".
		if (mNavigationManager.isOnTablet() == true)
		{
			SubProfileFragment fragmentForSubprofile = (SubProfileFragment)getParentFragment();
			
			if(fragmentForSubprofile != null)
			{
				Logger.log(TAG, "setData() tablet");
				mProfV2Item = fragmentForSubprofile.mProfileV2;
				setData(mProfV2Item);
			}
		}
		else
		{
			TabsFragmentForSubprofile tabsFragmentForSubprofile = (TabsFragmentForSubprofile)getFragmentManager().findFragmentByTag("TabsFragmentForSubprofile");
			
			if(tabsFragmentForSubprofile != null)
			{
				Logger.log(TAG, "setData() phone");
				mProfV2Item = tabsFragmentForSubprofile.mProfileV2;
				setData(mProfV2Item);
			}
		}
	}
	
	/**
	 * Ignores a null item. Otherwise it replaces mPersonalData and pushes each field into its
	 * view; those setters also write back into mPersonalData, so gender and image end up as the
	 * view normalised them.
	 */
	public void setData(ProfileV2Item profileV2Item)
	{
		Logger.log(TAG, "setData()");

		if(profileV2Item!=null)
		{
			mProfV2Item = profileV2Item;
			
			mPersonalData = new PersonalData(profileV2Item);
			
			Logger.log(TAG, "setData()" + mPersonalData.toString());
			
			setEditTextProfileName(mPersonalData.getUserDispName());
			setBirthdayBtns(mPersonalData.getBirthday());
			setGenderBtns(mPersonalData.getGen());
			setImage(mPersonalData.getImage());
		}
		else
		{
			Logger.log(TAG, "setData() profileV2Item is null!!!");
		}
	}
	
	private void setEditTextProfileName(String userDispName)
	{
		Logger.log(TAG, "setEditTextProfileName()");
		// setText fires the TextWatcher, so loading a profile also sets mAlreadyEdited to true and
		// updates the error box and border.
		mEditTextName.setText(userDispName);
	}
	
	private void setBirthdayBtns(String birthday)
	{
		Logger.log(TAG, "setBirthdayBtns()");
		
		//expected date format yyyy-MM-dd
		String[] seperatedDate = birthday.split("-");

		if (seperatedDate.length >= 3)
		{

			String day = seperatedDate[2];
			String month = seperatedDate[1];
			String year = seperatedDate[0];

			setDateToEditTextViews(year, month, day);
		}
		else
		{
			// With fewer than three parts the views and stored birthday keep their previous
			// values.
			Logger.e(TAG, "setBirthdayBtns() - wrong date format, date="+birthday);
		}
	}
	private void setGenderBtns(String gen)
	{
		Logger.log(TAG, "setGenderBtns()");

		// gen must not be null. Any value other than "male" selects female, and setBtnFemale then
		// stores "female".
		if(gen.equals(GENDER_MALE))
		{
			setBtnMale();
		} 
		else 
		{
			setBtnFemale();
		}
	}
	
	//
	// fragment callbacks
	//
	
	@Override
	public void onResume() 
	{
		Logger.log(TAG, "onResume()");
		super.onResume();
	}

	
	@Override
	public void onDataUpdated() 
	{
		Logger.log(TAG, "onDataUpdated()");
		
	}
	
	//
	// profile name
	// 
	
	@SuppressLint("NewApi")
	private void initEditTextProfileName()
	{
		Logger.log(TAG, "initEditTextProfileName()");
		
		// The mandatory-field label is made visible only on phones; on tablets it keeps its layout
		// visibility.
		if(mNavigationManager.isOnTablet() == false)
		{
			SrtlTextView labelMandatory = (SrtlTextView)mRoot.findViewById(R.id.labelMandatory);
			labelMandatory.setVisibility(View.VISIBLE);
		}
		

		mEditTextName.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{

			}

			// Keeps PersonalData's name in step with every keystroke. An empty result shows the
			// error box right away, whatever the earlier state of mAlreadyEdited.
			public void afterTextChanged(Editable s) 
			{
				mPersonalData.setUserDispName(s.toString());
				
				mAlreadyEdited = true;
				
				setEditTextProfileNameBackground();
	        	
        		if (s.length()==0)
        		{
        			mErrorBox.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			mErrorBox.setVisibility(View.GONE);
        		}
			}
		});

		mEditTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View arg0, boolean arg1) 
			{
				setEditTextProfileNameBackground();
			}
		});
		
		// Copies the field's initial text into PersonalData so that getData has a name even before
		// the user types.
		mPersonalData.setUserDispName(getProfileName());
	}
	
	public boolean isEditTextProfileNameFilled()
	{
		return !mEditTextName.getText().toString().equals("");
	}
	
	public void setEditTextProfileNameBackground()
	{
		Logger.log(TAG, "setEditTextProfileNameBackground()");

		// While focused the border is blue, unless the field is empty, in which case the red
		// border replaces the blue one. Unfocused, it is gray when filled and red when empty.
		if (mEditTextName.isFocused()) 
		{
			setEditTextProfileNameBgEditing();
			
			if (!isEditTextProfileNameFilled()) 
			{
				setEditTextProfileNameBgEmpty();
			}
		} 
		else 
		{
			if (isEditTextProfileNameFilled()) 
			{
				setEditTextProfileNameBgFilled();
			} 
			else 
			{				
				setEditTextProfileNameBgEmpty();
			}
		}
	}

	@SuppressLint("NewApi")
	private void setEditTextProfileNameBgEmpty()
	{
		// The error box appears only for an empty name the user has already edited. A fresh,
		// untouched empty field gets the red border without the message.
		if(mEditTextName.getText().length()==0 && mAlreadyEdited)
		{
			mErrorBox.setVisibility(View.VISIBLE);
		}
		else
		{
			mErrorBox.setVisibility(View.GONE);
		}
		// setBackground exists from API 16. Older devices use the deprecated setBackgroundDrawable
		// to set the same drawable.
		if (Build.VERSION.SDK_INT >= 16) 
		{
			mEditTextName.setBackground(getResources().getDrawable(R.drawable.edittext_border_red));
		}
		else
		{
			mEditTextName.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_border_red));
		}
	}
	
	@SuppressLint("NewApi")
	private void setEditTextProfileNameBgFilled()
	{
		// Only reached for a non-empty name, so this check normally hides the error box.
		if(mEditTextName.getText().length()==0 && mAlreadyEdited)
		{
			mErrorBox.setVisibility(View.VISIBLE);
		}
		else
		{
			mErrorBox.setVisibility(View.GONE);
		}
		if (Build.VERSION.SDK_INT >= 16) 
		{
			mEditTextName.setBackground(getResources().getDrawable(R.drawable.edittext_border_gray));
		}
		else
		{
			mEditTextName.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_border_gray));
		}
	}
	
	@SuppressLint("NewApi")
	private void setEditTextProfileNameBgEditing()
	{
		if (Build.VERSION.SDK_INT >= 16) 
		{
			mEditTextName.setBackground(getResources().getDrawable(R.drawable.edittext_border_blue));
		}
		else
		{
			mEditTextName.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_border_blue));
		}		
	}
	
	//
	// image
	//

	private void initProfileImage()
	{
		Logger.log(TAG, "initProfileImage()");
		
		if(mProfileImageView!=null)
		{
			boolean isOnTablet = getNavigationManager().isOnTablet();
			
			// On a first onCreateView mProfV2Item has not been set yet, so the last branch runs
			// and the stored image is cleared. setData later sets the real image.
			if(mProfV2Item != null && (mProfV2Item.getImage().equals("") == false))
			{
				String subprofileImageUrl = ProfileImageURLGenerator.getProfileImageURL(mProfV2Item,isOnTablet);
				
				BitmapManager.getInstance().asyncLoadToImageView(subprofileImageUrl, mProfileImageView);		
			}
			else if(mProfV2Item != null && mProfV2Item.getUserGroups()!=null)
			{
				// Each group is checked in turn and a later match replaces an earlier icon. An
				// unrecognised group clears the stored image but leaves any icon already set.
				for (String group : mProfV2Item.getUserGroups())
				{
					if (group.equals("pre-school-child")) 
					{
						mProfileImageView.setImageResource(R.drawable.ico_vorschulkind);						
					}
					else if(group.equals("school-child"))
					{
						mProfileImageView.setImageResource(R.drawable.ico_schulkind);
					}
					else
					{
						Logger.log(TAG, "initProfileImage() - empty usergroup set no image !!");
						mPersonalData.setImage("");
					}
				}
			}
			else
			{
				Logger.log(TAG, "initProfileImage() - empty profile or user group set no image !!");
				mPersonalData.setImage("");
			}
			
			Logger.log(TAG, "initProfileImage() - end !!");
		}
	}
	
	/**
	 * Turns a dialog selection index into the same string form that ProfileV2Item images use; for
	 * example, index 3 becomes "3".
	 */
	private void setImage(int profileImageIndex)
	{
		String index = Integer.toString(profileImageIndex);
		setImage(index);
	}

	private void setImage(String profileImageIndexUrl)
	{
		Logger.log(TAG, "setImage()");

		if (mProfileImageView != null) 
		{
			boolean isOnTablet = getNavigationManager().isOnTablet();
			
			// A non-empty value is turned into a URL by ProfileImageURLGenerator and loaded
			// without blocking. Otherwise the user-group icon is shown, as in initProfileImage.
			if ((profileImageIndexUrl != null) && (profileImageIndexUrl.equals("") == false))
			{

				String subprofileImageUrl = ProfileImageURLGenerator
						.getProfileImageURL(profileImageIndexUrl, isOnTablet);

				BitmapManager.getInstance().asyncLoadToImageView(
						subprofileImageUrl, mProfileImageView);
			}
			else if (mProfV2Item != null && mProfV2Item.getUserGroups() != null) 
			{
				for (String group : mProfV2Item.getUserGroups()) 
				{
					if (group.equals("pre-school-child")) 
					{
						mProfileImageView
								.setImageResource(R.drawable.ico_vorschulkind);
					} else if (group.equals("school-child")) 
					{
						mProfileImageView
								.setImageResource(R.drawable.ico_schulkind);
					} else {
						mPersonalData.setImage("");
					}
				}
			}
			else
			{
				mPersonalData.setImage("");
			}
		}
		else
		{
			Logger.log(TAG, "setImage() - view is null");
		}
		
		// Whatever branch ran above, the stored image ends up as the argument itself, even a null
		// or empty one.
		mPersonalData.setImage(profileImageIndexUrl);
		
		// Registers the click listener again; setOnClickListener replaces the earlier one, so the
		// button keeps a single listener.
		initBtnImageChange();
	}
	
	private void initBtnImageChange()
	{
		Logger.log(TAG, "initBtnImageChange()");

		mBtnImageChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log(TAG, "mBtnImageChange.setOnClickListener");

				// The callback routes the chosen index back into setImage(int), which updates both
				// the view and PersonalData.
				ProfileImageSelectionDialogFragment.OnProfileImageChangeListener callback = new ProfileImageSelectionDialogFragment.OnProfileImageChangeListener() {
					private static final long serialVersionUID = -2037845093297731643L;

					@Override
					public void onProfileImageChangeSubmit(
							int selectedProfileImageIndex) 
					{
						setImage(selectedProfileImageIndex);
					}
				};
				
				String imageIndexString = "";
				int imageIndexInt;
				
				if(mPersonalData!=null)
				{
					imageIndexString = mPersonalData.getImage();
				}
				// A stored image that is not a decimal integer, such as a URL, is treated like
				// no stored index.
				if(imageIndexString!=null && imageIndexString.isEmpty()==false && imageIndexString.equals("")==false)
				{		
					try
					{
						imageIndexInt = Integer.parseInt(imageIndexString); 
					}
					catch (NumberFormatException e)
					{
						// The dialog gets 9999 both for a non-numeric stored image and, in the
						// else branch, for no stored image at all.
						imageIndexInt = Integer.parseInt("9999");
					}
					mNavigationManager.openProfileImageSelectionDialog(callback,imageIndexInt);		
				}
				else
				{
					mNavigationManager.openProfileImageSelectionDialog(callback,Integer.parseInt("9999"));
				}
			}
		});
	}

	//
	// gender 
	//
	
	private void initGenderBtns()
	{
		Logger.log(TAG, "initGenderBtns()");
		
		// Male is the default until setData applies the profile's gender.
		setBtnMale();
		
		mBtnMale.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Logger.log(TAG, "mBtnMale.setOnClickListener");
				setBtnMale();
			}
		});
		
		mBtnFemale.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Logger.log(TAG, "mBtnFemale.setOnClickListener");
				setBtnFemale();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setBtnMale()
	{
		//TODO Refactor the state with custom stateful Button with MaleStates and FemaleStates
		//TODO Use StateListDrawable in xml layout
		
		if (Build.VERSION.SDK_INT >= 16) 
        {
			// The selected button gets the orange background with white text and the other one
			// gray with black text. The "no_right" and "no_left" variants make the two buttons
			// meet as one switch.
			mBtnMale.setBackground(this.getResources().getDrawable(R.drawable.border_gray_bg_orange_no_right));	
			mBtnFemale.setBackground(this.getResources().getDrawable(R.drawable.edittext_border_gray_no_left));	
        }
		else
		{
			mBtnMale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.border_gray_bg_orange_no_right));	
			mBtnFemale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edittext_border_gray_no_left));	
		}
		
		mBtnMale.setTextColor(getResources().getColor(R.color.libsrtl_white));
		mBtnFemale.setTextColor(getResources().getColor(R.color.libsrtl_black));
		
		// Padding is applied after the backgrounds because assigning a background drawable can
		// replace a view's padding with the drawable's own.
		int padding = (int)getResources().getDimension(R.dimen.subprofile_switchbtn_padding);

		mBtnMale.setPadding(padding, 0, padding, 0);
		mBtnFemale.setPadding(padding, 0, padding, 0);
		
		mPersonalData.setGen(GENDER_MALE);
	}
	
	@SuppressLint("NewApi")
	private void setBtnFemale()
	{
		if (Build.VERSION.SDK_INT >= 16) 
        {
			mBtnFemale.setBackground(this.getResources().getDrawable(R.drawable.border_gray_bg_orange_no_left));	
			mBtnMale.setBackground(this.getResources().getDrawable(R.drawable.edittext_border_gray_no_right));	
        }
		else
		{
			mBtnFemale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.border_gray_bg_orange_no_left));	
			mBtnMale.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edittext_border_gray_no_right));	
		}
			
		mBtnFemale.setTextColor(getResources().getColor(R.color.libsrtl_white));
		mBtnMale.setTextColor(getResources().getColor(R.color.libsrtl_black));

		int padding = (int)getResources().getDimension(R.dimen.subprofile_switchbtn_padding);

		mBtnMale.setPadding(padding, 0, padding, 0);
		mBtnFemale.setPadding(padding, 0, padding, 0);

		mPersonalData.setGen(GENDER_FEMALE);
	}

	//
	//	birthday
	//
	
	private int getBirthdayDayFromData()
	{
		// Expects birthday as "yyyy-MM-dd": characters 8-9 are the day, 5-6 the month and 0-3 the
		// year. A shorter string throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		Logger.log(TAG, "day" + mPersonalData.getBirthday().substring(8, 10));
		return Integer.parseInt(mPersonalData.getBirthday().substring(8, 10));
	}
	
	private int getBirthdayMonthFromData()
	{
		Logger.log(TAG, "month " + mPersonalData.getBirthday().substring(5, 7));
		Logger.log(TAG, "month " + mPersonalData.getBirthday());
		return Integer.parseInt(mPersonalData.getBirthday().substring(5, 7));
	}
	
	private int getBirthdayYearFromData()
	{
		Logger.log(TAG, "year" + mPersonalData.getBirthday().substring(0, 4));
		return Integer.parseInt(mPersonalData.getBirthday().substring(0, 4));
	}
	
	private void initBirthdayBtns()
	{
		Logger.log(TAG, "initBirthdayBtns()");
		
		if(mTextDayView != null)
		{
			// createDate returns "dd.MM.yyyy", so positions 0-1, 3-4 and 6-9 give today's day,
			// month and year as zero-padded strings.
			String day = this.createDate().substring(0,2);
			String month = this.createDate().substring(3,5);
			String year =  this.createDate().substring(6,10);
			
			// On the fresh PersonalData built in onCreateView the birthday is still null, so
			// today's date is shown until setData loads the profile.
			if (mPersonalData.getBirthday() != null) 
			{
				day = mPersonalData.getBirthday().substring(8, 10);
				month = mPersonalData.getBirthday().substring(5, 7);
				year = mPersonalData.getBirthday().substring(0, 4);
			}

			mTextDayView.setText(day);
			mTextDayView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Logger.log(TAG, "personalBirthdayBtn.onClick!!!!");
					// Each click reads the date from PersonalData rather than from the views, so
					// the picker opens on the date stored last.
					showDatePickerDialog(v, getBirthdayYearFromData(),getBirthdayMonthFromData(),getBirthdayDayFromData());
				}
			});
			
			mTextMonthView.setText(month);
			mTextMonthView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Logger.log(TAG, "personalBirthdayBtn.onClick!!!!");
					showDatePickerDialog(v, getBirthdayYearFromData(),getBirthdayMonthFromData(),getBirthdayDayFromData());
				}
			});
			
			mTextYearView.setText(year);
			mTextYearView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Logger.log(TAG, "personalBirthdayBtn.onClick!!!!");
					showDatePickerDialog(v, getBirthdayYearFromData(),getBirthdayMonthFromData(),getBirthdayDayFromData());
				}
			});
	
			LinearLayout personalBirthdayBtn = (LinearLayout) mRoot.findViewById(R.id.datePickerContainer);
	
			personalBirthdayBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Logger.log(TAG, "personalBirthdayLinearLayout.onClick!!!!");
					showDatePickerDialog(v, getBirthdayYearFromData(),getBirthdayMonthFromData(),getBirthdayDayFromData());
				}
			});
	
			// Stores the shown date as "year-month-day", the same shape the birthday getters
			// parse.
			mPersonalData.setBirthday(getDateFromForm());
		}
	}

	/**
	 * Opens the picker without arguments, so its starting date is left to
	 * DatePickerDialogFragment.
	 */
	private void showDatePickerDialog(View v)
	{
		DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
		newFragment.setTargetFragment(this, DatePickerDialogFragment.RESULT_CODE);
		newFragment.show(getFragmentManager(), "datePicker");
	}
	
	private void showDatePickerDialog(View v, int year,int month,int day)
	{
		DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
		
	    Bundle bdl = new Bundle(3);
	    bdl.putInt("YEAR", year);
	    // The picker's month is zero-based. For example, a stored month of 03 is sent as 2, and
	    // onActivityResult adds the 1 back.
	    bdl.putInt("MONTH", month - 1);
	    bdl.putInt("DAY", day);
	    // Set Fragment Arguments
	    newFragment.setArguments(bdl);
	    // Makes this fragment the target with RESULT_CODE, the result code that onActivityResult
	    // below checks for.
	    newFragment.setTargetFragment(this, DatePickerDialogFragment.RESULT_CODE);
	    newFragment.show(getFragmentManager(), "datePicker");
	}

	
	public void setDateToEditTextViewsFromDatePicker(int year, int month, int day)
	{
		// Pads to the "yyyy-MM-dd" widths: day 5 and month 3 show as "05" and "03", and the year
		// is padded to four digits. The fixed-position birthday getters rely on this.
		mTextDayView.setText(String.format("%02d", day));
		mTextMonthView.setText(String.format("%02d",month));
		mTextYearView.setText(String.format("%04d", year));	
		
		mPersonalData.setBirthday(getDateFromForm());
	}
	
	public void setDateToEditTextViews(String year,String month,String day)
	{
		mTextDayView.setText(day);
		mTextMonthView.setText(month);
		mTextYearView.setText(year);	
		
		// Stores the parts exactly as given, with no padding, so single-digit parts would break
		// the fixed-position getters.
		mPersonalData.setBirthday(year+"-"+month+"-"+day);
	}
	
	private String getDateFromForm()
	{
		String day = mTextDayView.getText().toString();
		String month = mTextMonthView.getText().toString();
		String year = mTextYearView.getText().toString();
		
		Logger.log(TAG, "getDateFromForm  " + year + "-" + month +"-" + day);
		
		return year+"-"+month+"-"+day;
	}
	
    // Receives the date chosen in the date picker dialog (month is zero-based there)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == DatePickerDialogFragment.RESULT_CODE) {

			// Missing extras default to 0, which would then show as day "00" and year "0000".
			int year = data.getIntExtra(	DatePickerDialogFragment.DATA_YEAR, 0);
			int month =	data.getIntExtra(DatePickerDialogFragment.DATA_MONTH, 0);
			int day = data.getIntExtra(DatePickerDialogFragment.DATA_DAY, 0);
			Logger.log(TAG, "onActivityResult " + year + " " + month + "1 " + day);
	        // Converts the zero-based month back to 1-12 before it is shown and stored.
	        setDateToEditTextViewsFromDatePicker(year, month+1, day);
        }
    }
	
	@SuppressLint("SimpleDateFormat")
	private String createDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(_format_convert_day4_key);
		Calendar cal = Calendar.getInstance();
		// Uses the device's default time zone and locale through Calendar.getInstance.
		return dateFormat.format(cal.getTime());
	}
	
	//
	// helpers
	//
	
	private String getProfileName()
	{
		Logger.log(TAG, "getProfileName()");

		String s;
		
		// Looks up the field again from mRoot instead of using mEditTextName. PersonalData's
		// stored name is only the fallback when the view or its text is missing.
		EditText profileNameEditText = (EditText)mRoot.findViewById(R.id.subprofileEditTextFieldProfileName);
		
		if(profileNameEditText!=null && profileNameEditText.getText()!=null)
		{
			s = profileNameEditText.getText().toString();
		}
		else
		{
			Logger.log(TAG, "setImage() - view is null");
			s = mPersonalData.getUserDispName();
		}
		
		return s;
	}
	
	//
	// Data class
	//
	
	public static class PersonalData implements Serializable
	{
		private static final long serialVersionUID = 348036738179844830L;

		private String userDispName;

		private String birthday;
		private String gen;
		private String image;

		public PersonalData()
		{
			
		}
		
		/**
		 * Copies the four fields straight from the profile item; a null item throws
		 * NullPointerException.
		 */
		public PersonalData(ProfileV2Item profileV2Item)
		{
			this.userDispName = profileV2Item.getUserDispName();

			this.birthday = profileV2Item.getBirthday();
			this.gen = profileV2Item.getGen();
			this.image = profileV2Item.getImage();
		}

		public String getUserDispName() 
		{
			return userDispName;
		}
		
		public void setUserDispName(String userDispName) 
		{
			this.userDispName = userDispName;
		}

		public String getBirthday() 
		{
			return birthday;
		}
		
		public void setBirthday(String birthday) 
		{
			this.birthday = birthday;
		}

		public String getGen() 
		{
			return gen;
		}
		
		public void setGen(String gen) 
		{
			this.gen = gen;
		}

		public String getImage() 
		{
			return image;
		}
		
		public void setImage(String image) 
		{
			this.image = image;
		}		
		
		@Override
		public String toString()
		{
			// Joins the four values with spaces, as used in the fragment's log messages; null
			// fields appear as "null".
			return userDispName +" "+birthday+" "+gen+" "+image;
		}
	}
}
