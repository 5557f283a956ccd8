/*
 * Builds the settings screen and wires its controls. It shows or hides the tutorial and offline
 * rows according to flags on the MyApp singleton, shows the app version and the cache size, and
 * handles cache clearing and the auto-clean toggle. Turning offline mode on opens showOfflineList,
 * which builds a checklist from the daily sections and saves the checked states to the
 * "checkBoxStatus" preferences. It saves the chosen section and category pairs to the
 * "offlineModeStatus" preferences, then restarts through WelcomePageActivity. The offlineModeOn
 * and offlineModeReady fields on MyApp are written next to the matching preference keys, so the
 * two stay in step.
 */
package com.soldezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soldezo.R;
import com.soldezo.activities.MainActivity;
import com.soldezo.activities.Tutorial;
import com.soldezo.activities.WelcomePageActivity;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Views, preferences and editors are kept in fields because the click listeners and dialog
 * callbacks created in onCreateView and showOfflineList read them later.
 */
public class Setting extends Fragment {

    public RelativeLayout rootView, tutorial, offline;

    /**
     * Maps checklist keys to checked states. Keys containing "_" are read as
     * "groupIndex_childIndex" on confirm; other keys are stored but skipped when categories are
     * collected.
     */
    public Map<String, Boolean> checkBoxStatus;
    /**
     * Names of the daily sections, in the order they become list groups; their positions are the
     * group indexes used in checkbox keys.
     */
    public List<String> listDataHeader;
    /**
     * Maps each daily section name to its category list, giving the children of that group.
     */
    public Map<String, List<Category>> listDataChild;
    public View dialogLayout, tutorialDivider, offlineDivider;
    public ExpandableListView expandableListView;
    public ExpandableListAdapter expandableListAdapter;
    public ToggleButton modeBtn;
    public Button readTutorial, offlineListBtn;
    /**
     * modePrefs is the "offlineModeStatus" file and checkBoxStatusPrefs is the "checkBoxStatus"
     * file; both are set only when offline mode is enabled.
     */
    public SharedPreferences modePrefs, checkBoxStatusPrefs;
    public SharedPreferences.Editor modeEditor, checkBoxStatusEditor, cfgEditor;
    /**
     * The "globalCfg" file, which holds the "auto_clean" flag.
     */
    public SharedPreferences cfgPrefs;

    public ToggleButton autoCleanBtn;

    public TextView version;

    /**
     * Filled on confirm with "sectionID_categoryID" strings for each checked category.
     */
    public ArrayList<String> checkedCat;

    public ArrayList<File> folderToRemove;
    /**
     * Total size of folderToRemove as summed by Utility.dirSize, used for the cache label.
     */
    public Long removeFileSize;

    public TextView clearTitle;
    public DecimalFormat dec;
    public int roundRemoveFileSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.setting, container, false);

        clearTitle = (TextView) rootView.findViewById(R.id.btn_clear_cache_title);

        version = (TextView) rootView.findViewById(R.id.version_no);

        tutorial = (RelativeLayout) rootView.findViewById(R.id.setting_tutorial);
        tutorialDivider = rootView.findViewById(R.id.setting_tutorial_divider);

        offline = (RelativeLayout) rootView.findViewById(R.id.setting_offline);
        offlineDivider = rootView.findViewById(R.id.setting_offline_divider);

        autoCleanBtn = (ToggleButton) rootView.findViewById(R.id.toggle_auto_clean);
        // MyApp keeps the auto-clean flag as the string "1" for on; any other value shows the
        // toggle off.
        autoCleanBtn.setChecked(MyApp.getInstance().enableAutoClean.equals("1"));


        // With the intro flag off, the tutorial row and its divider are hidden, and the button
        // listener is never set.
        if (MyApp.getInstance().enableIntro.equals("1")) {
            readTutorial = (Button) rootView.findViewById(R.id.btn_read_tutorial);
            readTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), Tutorial.class));
                }
            });
        } else {
            tutorial.setVisibility(View.GONE);
            tutorialDivider.setVisibility(View.GONE);
        }


        cfgPrefs = getActivity().getSharedPreferences("globalCfg", Context.MODE_PRIVATE);
        cfgEditor = cfgPrefs.edit();

        // The offline mode prefs, their editors and the offline buttons are initialised only inside this branch.
        if (MyApp.getInstance().enableOfflineMode.equals("1")) {
            checkBoxStatusPrefs = getActivity().getSharedPreferences("checkBoxStatus", Context.MODE_PRIVATE);
            checkBoxStatusEditor = checkBoxStatusPrefs.edit();
            modePrefs = getActivity().getSharedPreferences("offlineModeStatus", Context.MODE_PRIVATE);
            modeEditor = modePrefs.edit();

            modeBtn = (ToggleButton) rootView.findViewById(R.id.togglebutton);
            offlineListBtn = (Button) rootView.findViewById(R.id.open_offline_list);

            //setting the offline button and offline list button
            if (MyApp.getInstance().offlineModeOn) {
                offlineListBtn.setVisibility(View.VISIBLE);
                modeBtn.setChecked(true);
            } else {
                offlineListBtn.setVisibility(View.GONE);
                modeBtn.setChecked(false);
            }

            modeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A ToggleButton flips its checked state before onClick runs, so isChecked
                    // here is the state the user just chose.
                    if (modeBtn.isChecked()) {
                        modeBtn.setChecked(true);
                        offlineListBtn.setVisibility(View.VISIBLE);
                        // This value is not committed here; the commit at the end of the listener
                        // writes it. MyApp.offlineModeOn stays false on this path until the
                        // restart button in showOfflineList sets it.
                        modeEditor.putBoolean("offlineModeOn", true);
                        ((MainActivity) getActivity()).toggleOfflineLogo();
                        showOfflineList();
                    } else {
                        // The toggle already shows unchecked at this point; a cancel sets it back
                        // to checked, and only a confirm saves the change.
                        AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
                        builder.setMessage(getActivity().getResources().getString(R.string.to_online_warning));
                        builder.setTitle(getActivity().getResources().getString(R.string.system_info));
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                modeBtn.setChecked(false);
                                offlineListBtn.setVisibility(View.GONE);
                                modeEditor.putBoolean("offlineModeOn", false);
                                MyApp.getInstance().offlineModeOn = false;
                                ((MainActivity) getActivity()).toggleOfflineLogo();
                                modeEditor.putBoolean("offlineModeReady", false);
                                MyApp.getInstance().offlineModeReady = false;
                                // The commit must happen before the restart, because
                                // WelcomePageActivity is started with "isRestart" and the current
                                // activity is finished right after.
                                modeEditor.commit();
                                Intent intent = new Intent(getActivity(), WelcomePageActivity.class);
                                intent.putExtra("isRestart", true);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                modeBtn.setChecked(true);
                            }
                        });
                        builder.create().show();
                    }
                    // Turning offline mode on clears readiness at once; going online clears it
                    // only when the warning is confirmed, so a cancel keeps it.
                    if (modeBtn.isChecked()) {
                        modeEditor.putBoolean("offlineModeReady", false);
                        MyApp.getInstance().offlineModeReady = false;
                        modeEditor.commit();
                    }
                }
            });


            offlineListBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showOfflineList();
                }
            });
        } else {
            offline.setVisibility(View.GONE);
            offlineDivider.setVisibility(View.GONE);
        }

        // Get the package information
        try {
            // Flag 0 asks for no extra package data. If the lookup fails, the version text keeps
            // whatever the layout set.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // calculating the cache size
        removeFileSize = 0L;
        dec = new DecimalFormat("0.00");
        //check which folder need to remove and calculate folder
        folderToRemove = Utility.getfolderToRemove(getActivity());
        for (File dir_f : folderToRemove) {
            removeFileSize = removeFileSize + Utility.dirSize(dir_f);
        }

        // Example: 3145728 bytes / 1024 / 1024 = 3.0, which the "0.00" pattern shows as
        // "(3.00MB)"; with no folders the sum stays 0 and the label shows "(0.00MB)".
        clearTitle.setText(getActivity().getResources().getString(R.string.clear_cache) + "(" + dec.format(removeFileSize / 1024.0 / 1024.0) + "MB)");

        Button clearBtn = (Button) rootView.findViewById(R.id.btn_clear_cache);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the folders listed when the view was created; the list is not worked out
                // again on click.
                for (File dir_f : folderToRemove) {
                    Utility.deleteRecursive(dir_f);
                }
                // The label is set to zero directly rather than by measuring the folders again.
                clearTitle.setText(getActivity().getResources().getString(R.string.clear_cache) + "(0.00MB)");
                Utility.clearImageVC(getActivity());
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
            }
        });

        autoCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the toggle's new state is written; the preference stores a boolean while
                // MyApp keeps "1" or "0".
                if (autoCleanBtn.isChecked()) {
                    cfgEditor.putBoolean("auto_clean", true);
                    autoCleanBtn.setChecked(true);
                    MyApp.getInstance().enableAutoClean = "1";
                } else {
                    cfgEditor.putBoolean("auto_clean", false);
                    autoCleanBtn.setChecked(false);
                    MyApp.getInstance().enableAutoClean = "0";
                }
                cfgEditor.commit();
            }
        });

        return rootView;
    }

    /**
     * Opens the offline category dialog. Each call inflates a new layout and builds a new adapter
     * from the cached section lists and the saved checked states. On confirm it saves the states
     * and either asks again when nothing is checked or stores the chosen categories and offers a
     * restart. It reads checkBoxStatusPrefs, modePrefs and the offline buttons, so it needs the
     * offline-mode setup in onCreateView to have run.
     */
    public void showOfflineList() {
        //offline list dialog generation
        LayoutInflater li = this.getActivity().getLayoutInflater();
        dialogLayout = li.inflate(R.layout.offline_setting_dialog, null);
        expandableListView = (ExpandableListView) dialogLayout.findViewById(R.id.lvExpd);

        // The section lists are built once per fragment instance, and later calls reuse them.
        if (listDataHeader == null || listDataChild == null) {
            iterateSectionMap(MyApp.getInstance().sectionMap);
        }

        checkBoxStatus = new HashMap<>();
        // The map returned by getAll is passed to the adapter as the starting checked states, so
        // saved choices appear ticked when the dialog opens again.
        if (checkBoxStatusPrefs.getAll() != null) {
            checkBoxStatus = (Map<String, Boolean>) checkBoxStatusPrefs.getAll();
        }

        expandableListAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, checkBoxStatus);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter flips the state for this child. Returning true marks the click as
                // handled.
                expandableListAdapter.updateCheckBoxStatus(groupPosition, childPosition);
                return true;
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLayout);
        // The dialog cannot be dismissed without its button, so every close goes through the
        // confirm handler.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getResources().getString(R.string.choose_offline_title));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                checkedCat = new ArrayList<>();

                checkBoxStatus = expandableListAdapter.getCheckBoxStatus();

                //Save the checkbox statuses
                for (String key : checkBoxStatus.keySet()) {
                    // Every entry is written, false ones included, so unticking a category is
                    // saved too.
                    checkBoxStatusEditor.putBoolean(key, checkBoxStatus.get(key));
                }
                checkBoxStatusEditor.commit();

                //make sure at least 1 category selected for the offline mode
                int atLeastOne = 0;

                for (Map.Entry<String, Boolean> entry : checkBoxStatus.entrySet()) {
                    String key = entry.getKey();
                    // For example, key "1_3" means group 1, child 3. Group 1's name is looked up
                    // in sectionNameIDMap for the section ID, child 3 gives the Category, and
                    // "sectionID_categoryID" is added.
                    if (entry.getValue() && key.contains("_")) {
                        atLeastOne++;

                        String[] spiltKey = key.split("_");
                        String sectName = (String) expandableListAdapter.getGroup(Integer.valueOf(spiltKey[0]));
                        String sectionID = MyApp.getInstance().sectionNameIDMap.get(sectName);
                        Category category_obj = (Category) expandableListAdapter.getChild(Integer.valueOf(spiltKey[0]), Integer.valueOf(spiltKey[1]));

                        checkedCat.add(sectionID + "_" + category_obj.id);
                    }
                }

                // Nothing checked: the user is warned and the list reopens, so the dialog keeps
                // coming back until at least one category is chosen.
                if (atLeastOne == 0) {
                    //Ask again if there is no selected category
                    Toast.makeText(getActivity(), getResources().getString(R.string.offline_toast_atleaseone), Toast.LENGTH_LONG).show();

                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity());
                    errorBuilder.setTitle(getResources().getString(R.string.system_info));
                    errorBuilder.setMessage(getResources().getString(R.string.offline_toast_atleaseone));
                    errorBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // This holds right after the toggle was switched on, since that path
                            // leaves offlineModeOn false and clears readiness. The toggle, button,
                            // logo and stored flags are then reset to online before the list
                            // reopens.
                            if (!MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady) {
                                modeBtn.setChecked(false);
                                offlineListBtn.setVisibility(View.GONE);
                                modeEditor.putBoolean("offlineModeOn", false);
                                MyApp.getInstance().offlineModeOn = false;
                                ((MainActivity) getActivity()).toggleOfflineLogo();
                                modeEditor.putBoolean("offlineModeReady", false);
                                MyApp.getInstance().offlineModeReady = false;
                                modeEditor.commit();
                            }
                            showOfflineList();
                        }
                    });
                    errorBuilder.show();
                } else {
                    // putStringSet needs a Set, and the HashSet drops any duplicate strings.
                    Set<String> set = new HashSet<String>();
                    set.addAll(checkedCat);

                    modeEditor.putStringSet("checkedCat", set);
                    // Readiness is cleared because the category choice has changed.
                    modeEditor.putBoolean("offlineModeReady", false);
                    MyApp.getInstance().offlineModeReady = false;
                    modeEditor.commit();

                    //Dialog generation

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.system_info));

                    // When offline mode is not already on, the message gets the extra refuse text
                    // appended; otherwise only the base setting text is shown.
                    String msg = !MyApp.getInstance().offlineModeOn ? getResources().getString(R.string.to_offline_setting) + getResources().getString(R.string.to_offline_refuse) : getResources().getString(R.string.to_offline_setting);

                    alertDialog.setMessage(msg);
                    alertDialog.setPositiveButton(getResources().getString(R.string.restart), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stored here as well: after the "at least one" warning the stored
                            // "offlineModeOn" is false, though the toggle click had put true.
                            modeEditor.putBoolean("offlineModeOn", true);
                            // Committed before the restart so the new session reads offline mode
                            // as on.
                            modeEditor.commit();
                            MyApp.getInstance().offlineModeOn = true;
                            Intent intent = new Intent(getActivity(), WelcomePageActivity.class);
                            intent.putExtra("isRestart", true);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                    // Cancel is offered only when switching offline mode on for the first time.
                    // When offline mode is already on, a new category choice can only be applied
                    // by restarting.
                    if (!MyApp.getInstance().offlineModeOn) {
                        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling puts everything back to online, both the stored flags
                                // and the toggle, button and logo.
                                modeBtn.setChecked(false);
                                offlineListBtn.setVisibility(View.GONE);
                                modeEditor.putBoolean("offlineModeOn", false);
                                MyApp.getInstance().offlineModeOn = false;
                                ((MainActivity) getActivity()).toggleOfflineLogo();
                                modeEditor.putBoolean("offlineModeReady", false);
                                MyApp.getInstance().offlineModeReady = false;
                                modeEditor.commit();
                            }
                        });
                    }

                    alertDialog.show();
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Fills the two list fields from the raw section map. Only entries whose key contains "daily",
     * ignoring case, are taken, in the map's iteration order. That order sets the group indexes
     * saved in checkbox keys, so a different order would match saved keys to different sections.
     */
    private void iterateSectionMap(Map map) {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Appending "" turns the key into a string even when it is null, which then reads as
            // "null".
            String key = entry.getKey() + "";
            if (key.toLowerCase().contains("daily")) { // only iterate the daily sections
                Section section = (Section) entry.getValue();
                listDataHeader.add(section.name);
                listDataChild.put(section.name, section.catList);
            }
        }
    }

    /**
     * An inner Activity subclass whose overrides each only call the superclass method, so it adds
     * no behaviour of its own.
     */
    public class BaseActivity extends Activity {

        @Override
        protected void onStart() {
            super.onStart();
        }

        protected void onStop() {
            super.onStop();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

    }

}
