/*
 * Settings screen built from a preference XML that toggles offline mode and auto-clean, shows the
 * app version, and frees space taken by outdated downloaded folders. State lives in three private
 * preference files (global config, per-checkbox status, offline mode), mirrored in fields on the
 * MyApp singleton that other code reads. Turning the offline switch on opens a non-cancelable
 * dialog listing the categories of the "daily" sections. Confirming stores the chosen section and
 * category ids and restarts through the welcome page so offline content can be prepared, while
 * cancelling switches offline mode back off. The cleanup row's summary is recomputed from folder
 * sizes after each change.
 */
package com.soldezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Toast;

import com.soldezo.R;
import com.soldezo.activities.MainActivity;
import com.soldezo.activities.WelcomePageActivity;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.model.Category;
import com.soldezo.model.Section;
import com.soldezo.utils.ExpandableListAdapter;
import com.soldezo.utils.Utility;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingFragment extends PreferenceFragment {
	public SwitchPreference offlineOn;
	public SharedPreferences cfgPrefs,modePrefs,checkBoxStatusPrefs;
    public SharedPreferences.Editor cfgEditor,modeEditor,checkBoxStatusEditor;
    public Button offlineListBtn;
    /**
     * Checkbox states keyed by list position; only keys of the form group_child are turned into
     * categories on confirm.
     */
    public Map<String, Boolean> checkBoxStatus;
    /**
     * Built on confirm as "sectionId_categoryId" strings.
     */
    public ArrayList<String> checkedCat;
    public ArrayList<File> folderToRemove;
    /**
     * Built once by iterateSectionMap and reused by later dialogs; group indices in saved checkbox
     * keys refer to positions in this list.
     */
    public List<String> listDataHeader;
	public Map<String, List<Category>> listDataChild;
	public ExpandableListAdapter expandableListAdapter;
	public ExpandableListView expandableListView;
	/**
	 * Non-null once a dialog has been built; the switch listener checks isShown() on it so a
	 * second selection dialog is not opened.
	 */
	public View dialogLayout;
	public Preference cleanOutdatedFile;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		cfgPrefs = getActivity().getSharedPreferences("globalCfg", Activity.MODE_PRIVATE);
        cfgEditor = cfgPrefs.edit();
        
        // Read whole with getAll() to seed the dialog's checkbox states.
        checkBoxStatusPrefs = getActivity().getSharedPreferences("checkBoxStatus", Activity.MODE_PRIVATE);
        checkBoxStatusEditor = checkBoxStatusPrefs.edit();
        
        modePrefs = getActivity().getSharedPreferences("offlineModeStatus", Activity.MODE_PRIVATE);
        modeEditor = modePrefs.edit();
        addPreferencesFromResource(R.xml.settingpage);
        Log.i("", "addpreferences ");
        
        // Calls destoryHobmob on the fragment held in Constant; the cast requires it to be a
        // WebFragment.
        if(Constant.staticFragment != null) {
            ((WebFragment)Constant.staticFragment).destoryHobmob();
        }
        
        // Stays null if the package lookup fails, so the version summary is then set to null.
        String versionStr = null;
		try {
			versionStr = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		findPreference("pref_key_version_no").setSummary(versionStr);
		Log.i("", "versionStr "+versionStr);
		
		offlineOn = (SwitchPreference) findPreference("pref_key_offline_mode_on");
		// The initial state comes from the MyApp flag, not from the switch's own persisted value.
		offlineOn.setChecked(MyApp.getInstance().offlineModeOn);
		offlineOn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Switching on only acts when no selection dialog is on screen; every other
				// change, including switching on while one is shown, takes the branch that saves
				// offline mode as off.
				if (Boolean.parseBoolean(newValue.toString())
						&& (dialogLayout == null || !dialogLayout.isShown())) {
					modeEditor.putBoolean("offlineModeOn", true);
					modeEditor.commit();
					MyApp.getInstance().offlineModeOn = true;
					((MainActivity) getActivity()).toggleOfflineLogo();
					// offlineModeOn is already true here, so the confirm path of this dialog
					// offers only Restart, with no Cancel button.
					showOfflineList();
					// cleanOutdatedFile is assigned later in onCreate, but this listener only runs
					// after onCreate returns, so the field is set by then.
					cleanOutdatedFile.setSummary(getCleanFileSize());
				} else {
					modeEditor.putBoolean("offlineModeOn", false);
					modeEditor.commit();
					MyApp.getInstance().offlineModeOn = false;
					((MainActivity) getActivity()).toggleOfflineLogo();
					cleanOutdatedFile.setSummary(getCleanFileSize());
				}
				// Returning true lets the switch persist the new value in its own preference
				// store, which the cleanup summary check below reads.
				return true;
			}
		});
		
		
        SwitchPreference enableAutoClean = (SwitchPreference) findPreference("pref_key_auto_clean");
        // MyApp keeps this flag as the string "1" or "0"; any other value shows the switch off.
        enableAutoClean.setChecked(MyApp.getInstance().enableAutoClean.equals("1"));
        enableAutoClean.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// Stored as a boolean in globalCfg, while MyApp gets the matching string.
            	cfgEditor.putBoolean("auto_clean", Boolean.parseBoolean(newValue.toString())).commit();
                if(Boolean.parseBoolean(newValue.toString())){
                    MyApp.getInstance().enableAutoClean = "1";
                } else {
                	MyApp.getInstance().enableAutoClean = "0";
                }
                return true;
            }
        });
        
        
        //Clear outdated folders
        cleanOutdatedFile = findPreference("pref_key_clean_outdated_file");
        // Reads the value the switch persisted in its own preference store, defaulting to false,
        // rather than modePrefs; when it is on, the summary shows a fixed text instead of a size.
        Boolean offlinemode = offlineOn.getSharedPreferences().getBoolean("pref_key_offline_mode_on", false);
        if(offlinemode){
        	cleanOutdatedFile.setSummary(getActivity().getResources().getString(R.string.setting_clean_outdated_file_summaryOff));
        }
        else{
        	cleanOutdatedFile.setSummary(getCleanFileSize());	
        }
        
        cleanOutdatedFile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	
            	folderToRemove = Utility.getfolderToRemove(getActivity());
            	// Deletes each folder Utility returns, then recomputes the summary, which calls
            	// getfolderToRemove again.
            	for (File path : folderToRemove){
					Utility.deleteRecursive(path);
            	}
		        cleanOutdatedFile.setSummary(getCleanFileSize());
            	Utility.clearImageVC(getActivity());
            	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
                // Returning false reports the click as not handled, leaving the preference's
                // default click handling in place.
                return false;
            }
        });
        
       
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	/**
	 * Adds Utility.dirSize over the folders getfolderToRemove returns and formats the total in MB
	 * with two decimals by dividing by 1024 twice: 1,572,864 bytes gives "1.50MB", and no folders
	 * give "0.00MB". It also overwrites the folderToRemove field.
	 */
	public String getCleanFileSize(){
		Long fileSize = 0L;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
    	folderToRemove = Utility.getfolderToRemove(getActivity());
    	for (File path : folderToRemove){
			fileSize+= (Utility.dirSize(path));
    	}
    	
		return decimalFormat.format((fileSize.doubleValue()/1024/1024))+"MB";
	}
	public void showOfflineList(){
		// A new layout is inflated on each call, so reopening after the warning starts from a
		// fresh view but the cached list data.
		dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.offline_setting_dialog, null); 
		expandableListView = (ExpandableListView) dialogLayout.findViewById(R.id.lvExpd);

	    // Header and child lists are built only once per fragment instance, so later changes to
	    // sectionMap are not shown.
	    if(listDataHeader==null||listDataChild==null){
	        iterateSectionMap(MyApp.getInstance().sectionMap);    	
	    }
		 
		//Store the option of check box
		checkBoxStatus = new HashMap<String,Boolean>();
			
		if(checkBoxStatusPrefs.getAll()!=null){
			// The unchecked cast requires every entry in the file to be a Boolean, as the confirm
			// handler writes them.
			checkBoxStatus = (Map<String, Boolean>) checkBoxStatusPrefs.getAll();
		}
		expandableListAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild,checkBoxStatus);
		
		// setting list adapter
		expandableListView.setAdapter(expandableListAdapter);
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter keeps the toggled state itself; nothing is saved until Confirm.
				expandableListAdapter.updateCheckBoxStatus(groupPosition, childPosition);
				return true;
			}
		});
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(dialogLayout); 
		// Not cancelable, so the user must leave through Confirm or Cancel, each of which settles
		// the offline flags.
		builder.setCancelable(false);
		
		builder.setTitle(getResources().getString(R.string.choose_offline_title));

		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						checkedCat = new ArrayList<String>();
						// Takes the adapter's states and writes each to the checkBoxStatus file so
						// the next dialog restores them; keys already in the file but absent from
						// the adapter map stay as they are.
						checkBoxStatus = expandableListAdapter.getCheckBoxStatus();
						
						//update to shared preferences 
						for (String key : checkBoxStatus.keySet()) {
							checkBoxStatusEditor.putBoolean(key, checkBoxStatus.get(key));
						}
						checkBoxStatusEditor.commit();
						
						int checkedCount = 0;
						for (Map.Entry<String, Boolean> entry : checkBoxStatus.entrySet()) {
							String k = entry.getKey();
							Boolean v = entry.getValue();
						
							// Only ticked group_child keys count: for "1_3", group 1's header name
							// is mapped through sectionNameIDMap to its section id, and child 3's
							// Category id is appended after an underscore.
							if (v && k.contains("_")) {
								String[] parts = k.split("_");
								String headerName = (String) expandableListAdapter.getGroup(Integer.valueOf(parts[0]));
								
								String groupName = MyApp.getInstance().sectionNameIDMap.get(headerName);
								Category category = (Category)expandableListAdapter.getChild(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
							
								checkedCat.add(groupName+"_"+category.id);
								checkedCount++;
							}
							
						}
						// With nothing ticked, a toast and a warning appear; the warning's OK
						// turns offline mode off only when it is neither on nor ready, then
						// reopens the selection dialog.
						if (checkedCount==0) {
							Toast.makeText(getActivity(), getResources().getString(R.string.offline_toast_atleaseone), Toast.LENGTH_LONG).show();
							
							AlertDialog.Builder warningBuilder = new AlertDialog.Builder(getActivity());
				    		warningBuilder.setTitle(getResources().getString(R.string.system_info));
				    		warningBuilder.setMessage(getResources().getString(R.string.offline_toast_atleaseone));

				    		warningBuilder.setPositiveButton(getResources().getString(R.string.confirm),
				    				new OnClickListener() {
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) { 
				    						if (!MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady) {
				    							offlineOn.setChecked(false);
				    							modeEditor.putBoolean("offlineModeOn", false);
				    							MyApp.getInstance().offlineModeOn=false;
				    							modeEditor.putBoolean("offlineModeReady", false);
				    							MyApp.getInstance().offlineModeReady=false;
				    							
				    							modeEditor.commit();
				    						}
				    					showOfflineList();
				    					}
				    				});
				    		
				    		warningBuilder.show();
				    		
						}else{

							// Saved as a set, so duplicate entries collapse; offlineModeReady is
							// cleared so the content is prepared again after the restart.
							Set<String> mySet = new HashSet<String>();
							mySet.addAll(checkedCat);
							modeEditor.putStringSet("checkedCat", mySet);
							
							modeEditor.putBoolean("offlineModeReady", false);
							MyApp.getInstance().offlineModeReady=false;
						
							modeEditor.commit();
							
				    		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
				    		confirmBuilder.setCancelable(false);
				    		confirmBuilder.setTitle(getResources().getString(R.string.system_info));
				    		// While offline mode is on, the message leaves out the refusal note,
				    		// and no Cancel button is added below.
				    		if (MyApp.getInstance().offlineModeOn) {
				    			confirmBuilder.setMessage(getResources().getString(R.string.to_offline_setting));
							}else {
								confirmBuilder.setMessage(getResources().getString(R.string.to_offline_setting)+getResources().getString(R.string.to_offline_refuse));
							}

				    		// Restart the app so the offline content is prepared
				    		confirmBuilder.setPositiveButton(getResources().getString(R.string.restart),
				    				new OnClickListener() {
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    						// Flags are committed before finishing, so
				    						// WelcomePageActivity, started with isRestart true,
				    						// sees offline mode as on and not ready.
				    						modeEditor.putBoolean("offlineModeOn", true);
				    						MyApp.getInstance().offlineModeOn=true;
				    						modeEditor.putBoolean("offlineModeReady", false);
				    						MyApp.getInstance().offlineModeReady=false;
				    						modeEditor.commit();
				    						Intent i = new Intent(getActivity(), WelcomePageActivity.class);
				    						i.putExtra("isRestart", true);
				    						startActivity(i);
				    						getActivity().finish();
				    					}
				    				});
				    		
				    		if (!MyApp.getInstance().offlineModeOn) {
				    			confirmBuilder.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// setChecked does not call the change listener, so the
										// flags are reset here by hand.
										offlineOn.setChecked(false);
										modeEditor.putBoolean("offlineModeOn", false);
										MyApp.getInstance().offlineModeOn=false;
										modeEditor.putBoolean("offlineModeReady", false);
										MyApp.getInstance().offlineModeReady=false;
										modeEditor.commit();
									}
								});
							}
				    		
				    		confirmBuilder.show();
						}
						
					}
				});
        
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns the switch and both flags off and refreshes the logo, which the
						// confirm path's Cancel does not do.
						offlineOn.setChecked(false);
						modeEditor.putBoolean("offlineModeOn", false);
						MyApp.getInstance().offlineModeOn=false;
						((MainActivity) getActivity()).toggleOfflineLogo();
						modeEditor.putBoolean("offlineModeReady", false);
						MyApp.getInstance().offlineModeReady=false;
						
						modeEditor.commit();
					}
				});
		
		
		builder.show();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The default preference view gets a white background.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }
	
	/**
	 * Keeps only entries whose key contains "daily" in any case, using each Section's name as a
	 * header and its catList as children. Header order follows the map's iteration order, and
	 * saved checkbox keys store positions in that order, so they match only while it holds. Two
	 * sections with the same name add two headers but share one child list.
	 */
	private void iterateSectionMap(Map inputMap) {
		 	listDataHeader = new ArrayList<String>();
		    listDataChild = new HashMap<String, List<Category>>();
		    String sectionName = "";
		    
			Iterator it = inputMap.entrySet().iterator();
			
			String key ;
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				
				key = pairs.getKey()+"";
				
				if (key.toLowerCase().contains("daily")) {
					
					Section sec = (Section) pairs.getValue();
					sectionName = sec.name;
				   listDataHeader.add(sectionName);
				   listDataChild.put(sectionName, sec.catList);
				}
				
			}
	}
	@Override
	public void onResume() {
		super.onResume();
	}


}
