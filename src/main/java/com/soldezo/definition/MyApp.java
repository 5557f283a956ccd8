/*
 * Process-wide singleton holding mutable app state such as ad settings, section lists and
 * offline-mode flags. Only the instance reference is guarded by the class lock; the public fields
 * themselves are read and written without synchronization. The ad flags start false and the ad
 * type lists empty, while the other object fields stay null until some caller assigns them.
 */
package com.soldezo.definition;

import com.soldezo.model.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MyApp {

    private static MyApp instance = null;
    public int notifino;
    public Boolean adsEnable = false;
    public Boolean adsListEnable = false;
    public ArrayList<String> adsListType = new ArrayList<>();
    public Boolean adsDetailEnable = false;
    public ArrayList<String> adsDetailType = new ArrayList<>();

    public ArrayList<String> onlineCatList;
    public ArrayList<String> offlineCatList;

    private MyApp() {
    }

    // Return the instance
    public static MyApp getInstance(){
        // Lazily creates the instance under the lock so concurrent first calls share one object.
        synchronized(MyApp.class){
            if(instance==null){
                instance = new MyApp();
            }
            return instance;
        }
    }

    public String configStartPostition;
    public String coreFilePath;
    public boolean offlineModeReady;

    public Set<String> offlineIDList;

    // Setter method
    public static void setInstance(MyApp app){
        synchronized(MyApp.class){
            // Replaces the shared instance; passing null makes the next getInstance create a fresh
            // one.
            MyApp.instance = app;
        }
    }
    public boolean offlineModeOn;

    public boolean isAppRunning;
    public int downloadProgress;

    public ArrayList<String> sectionIDList;
    public ArrayList<String> sectionNameList;
    public HashMap<String, String> sectionNameIDMap;
    public HashMap<String, Section> sectionMap;
    public HashMap<String, Section> leftSectionMap;
    public ArrayList<String> leftSectionNameList;
    public ArrayList<String> leftSectionIDList;

    public HashMap<String, String> adobeCatMap;

    public ArrayList<String> mustExistFileList;

    public String enableIntro;
    public String enableAutoClean;
    public String enableOfflineMode;

    public String couponApiAddr;
}
