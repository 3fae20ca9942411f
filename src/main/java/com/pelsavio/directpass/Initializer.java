/*
 * Builds the app's file-system and asset path strings and publishes them as static fields that
 * other code reads directly. A caller gets the one instance through getSingleInstance, which keeps
 * the first context in the static context field. It then calls applicationInit, which records the
 * package name and runs initGlobalVariable. Until that has run, every path field stays null, so a
 * reader that copies a path when its own class loads, as SQLWrapper does with the root path, sees
 * null if it loads first. Paths are composed from an internal root under the app's data directory,
 * and the localization directory is chosen from the display locale.
 */
package com.pelsavio.directpass;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.pelsavio.directpass.utils.CommonUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Initializer {
    static final Logger Log = LoggerFactory.getLogger(Initializer.class);

    private static Initializer initializer = null;
    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Shared by the whole class: set by the constructor, then used to read the package name and
     * the display locale.
     */
    public  static Context context = null;
    /**
     * These asset folder names stay null until initGlobalVariable assigns them; the WebModule and
     * FormFilling names are built as subfolders of the version_uncheck name.
     */
    public  static String  ASSET_VERSION_CHECK_DIRECTORY_NAME = null;
    public  static String  ASSET_VERSION_UNCHECK_DIRECTORY_NAME = null;
    public  static String  ASSET_VERSION_UNCHECK_DIRECTORY_WEBMODULE_JS_NAME = null;
    public  static String  ASSET_VERSION_UNCHECK_DIRECTORY_WEBMODULE_JS_PRELOAD_NAME = null;
    public  static String  ASSET_VERSION_UNCHECK_DIRECTORY_FORMFILLING_CONF_ROOT_PATH_NAME = null;
    public  static String  ASSET_VERSION_UNCHECK_DIRECTORY_FORMFILLING_CONF_PRELOAD_NAME = null;


    public static String  TEMP_FOLDER = null;

    /**
     * Private parts of the root path; only the composed paths below are public.
     */
    private static String STORAGE_APP_ROOT_DIRECTORY_NAME = null;
    private static String STORAGE_APP_EXTERNAL_DIRECTORY_NAME = null;
	private static String STORAGE_APP_INTERNAL_DIRECTORY_NAME = null;
	public static String  STORAGE_IDSAFE_ROOT_DIRECTORY_PATH = null;

    public  static String  STORAGE_APP_OPERATIONDB_DIR_PATH = null;
    public  static String  STORAGE_APP_OPERATIONDB_FILE_NAME = null;
    public  static String  STORAGE_APP_OPERATIONDB_FILE_PATH = null;
	public  static String  STORAGE_IDSAFE_ICON_DIRECTORY_PATH = null;
	public  static String  STORAGE_IDSAFE_SNAPSHOT_TAILNAME = null;
    public  static String  STORAGE_APP_DOMAINENC_DIRPATH = null;
    public  static String  STORAGE_APP_DOMAINENC_FILENAME = null;
    public  static String  STORAGE_APP_DOMAINENC_FILEPATH = null;
    public  static String  STORAGE_APP_CONFIG_DIRPATH = null;
    public  static String  STORAGE_APP_CONFIG_FILENAME = null;
    public  static String  STORAGE_APP_CONFIG_FILEPATH = null;
    public  static String  STORAGE_APP_ENGINE_DIRPATH = null;
    public  static String  STORAGE_APP_ENGINE_FILENAME = null;
    public  static String  STORAGE_APP_ENGINE_FILEPATH = null;
    public  static String  STORAGE_APP_UPDATEINFO_DIRPATH = null;
    public  static String  STORAGE_APP_UPDATEINFO_FILENAME = null;
    public  static String  STORAGE_APP_UPDATEINFO_FILEPATH = null;
    public  static String  STORAGE_APP_VERSION_DIRPATH = null;

    /**
     * URL prefix for the app's assets folder; appending an asset-relative path such as
     * L10N_WELCOME_PAGE_FILE_PATH gives a URL to that asset.
     */
    public static String ASSET_ROOT_PATH = "file:///android_asset/";

    public static String L10N_LOCALIZATION_DIR_NAME_DEFAULT = "localization";
    /**
     * Starts as the default name; initGlobalVariable may append a locale suffix to it.
     */
    public static String L10N_LOCALIZATION_DIR_NAME = L10N_LOCALIZATION_DIR_NAME_DEFAULT;
    public static String L10N_COUNTRY_LIST_FILE_NAME = "country_list.txt";
    public static String L10N_EULA_FILE_NAME = "eula.html";
    public static String L10N_ONLINE_HELP_FILE_NAME = "DirectPass_AndroidPad_Help.html";
    public static String L10N_WELCOME_PAGE_FILE_NAME = "welcome.html";
    public static String L10N_WELCOME_PAGE_PAD_FILE_NAME = "welcome_pad.html";
    public static String L10N_PHONE_ONLINE_HELP_FILE_NAME = "DirectPass_AndroidPhone_Help.html";
    public static String L10N_TUTORIAL_PAGE_FILE_NAME = "tutorial.html";
    public static String L10N_TUTORIAL_PAD_PAGE_FILE_NAME = "tutorial_pad.html";
    public static String L10N_WELCOME_PAGE_FILE_PATH = null;
    public static String L10N_ADDPASSWORDS_PAGE_FILE_PATH = null;

    public static int DomainDBVersion = 0;
    public static String DomainMD5 = "";

    private String PACKAGE_NAME;
    private AssetManager assetManager;
    private String[] versionCheckFiles;
    private String[] versionUnCheckFiles;
    protected long formFillerInstance = 0;

    /**
     * Private, so the only way to get an instance is getSingleInstance.
     */
    private Initializer(Context context) {
        Initializer.context = context;
    }

    /**
     * Creates the instance on the first call only; a context passed on a later call is ignored,
     * and the static context keeps the first one.
     */
    public static Initializer getSingleInstance(Context context) {
        if (initializer == null)
            initializer = new Initializer(context);
        return initializer;
    }

    /**
     * Stores the package name and sets up the global path variables.
     */
    public void applicationInit()
    {
        Log.debug("Initializng application...");
        Log.debug("Copy assets files to storage.");

        // Get package name
        this.PACKAGE_NAME = context.getPackageName();

        // Set global veriable
        this.initGlobalVariable();
    }

    /**
     * Assigns the fields in dependency order, because each composed path reads fields set earlier
     * in this method; moving a line above the one it reads gives a path that begins with "null".
     * Calling this again recomputes every field, including the locale choice.
     */
    public void initGlobalVariable(){
        Initializer.ASSET_VERSION_CHECK_DIRECTORY_NAME      = "version_check";
        Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_NAME    = "version_uncheck";
        Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_WEBMODULE_JS_NAME = Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_NAME + "/WebModule";
        Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_WEBMODULE_JS_PRELOAD_NAME = Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_NAME + "/WebModule/Preload";
        Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_FORMFILLING_CONF_ROOT_PATH_NAME = Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_NAME + "/FormFilling";
        Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_FORMFILLING_CONF_PRELOAD_NAME = Initializer.ASSET_VERSION_UNCHECK_DIRECTORY_NAME + "/FormFilling/Preload";

        Initializer.TEMP_FOLDER = "/data/local";

        Initializer.STORAGE_APP_ROOT_DIRECTORY_NAME         = "/idsafe/";
        Initializer.STORAGE_APP_EXTERNAL_DIRECTORY_NAME     = Environment.getExternalStorageDirectory().getPath();
        // For example, with a data directory of "/data" and a package of "com.example.app", this
        // is "/data/data/com.example.app".
        Initializer.STORAGE_APP_INTERNAL_DIRECTORY_NAME     = Environment.getDataDirectory().getPath() + "/data/"+this.PACKAGE_NAME;
        // The root name begins and ends with "/", so later paths append names without a separator.
        // Continuing the example, the root is "/data/data/com.example.app/idsafe/" and the
        // operation database is ".../idsafe/Pattern/Operation/operation.db".
        Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH      = Initializer.STORAGE_APP_INTERNAL_DIRECTORY_NAME + Initializer.STORAGE_APP_ROOT_DIRECTORY_NAME;
        Initializer.STORAGE_APP_OPERATIONDB_DIR_PATH        = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH + "Pattern/Operation/";
        Initializer.STORAGE_APP_OPERATIONDB_FILE_NAME       = "operation.db";
        Initializer.STORAGE_APP_OPERATIONDB_FILE_PATH       = Initializer.STORAGE_APP_OPERATIONDB_DIR_PATH + Initializer.STORAGE_APP_OPERATIONDB_FILE_NAME;
        Initializer.STORAGE_IDSAFE_ICON_DIRECTORY_PATH      = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH + "favicon/";
        Initializer.STORAGE_IDSAFE_SNAPSHOT_TAILNAME        = ".snapshot";

        Initializer.STORAGE_APP_DOMAINENC_DIRPATH           = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH + "Pattern/Domain/Preload/";
        Initializer.STORAGE_APP_DOMAINENC_FILENAME          = "domain.enc";
        Initializer.STORAGE_APP_DOMAINENC_FILEPATH          = Initializer.STORAGE_APP_DOMAINENC_DIRPATH + Initializer.STORAGE_APP_DOMAINENC_FILENAME;

        Initializer.STORAGE_APP_CONFIG_DIRPATH              = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH;
        Initializer.STORAGE_APP_CONFIG_FILENAME             = "config.xml";
        Initializer.STORAGE_APP_CONFIG_FILEPATH             = Initializer.STORAGE_APP_CONFIG_DIRPATH + Initializer.STORAGE_APP_CONFIG_FILENAME;


        Initializer.STORAGE_APP_ENGINE_DIRPATH              = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH;
        Initializer.STORAGE_APP_ENGINE_FILENAME             = "engine.js";
        Initializer.STORAGE_APP_ENGINE_FILEPATH             = Initializer.STORAGE_APP_ENGINE_DIRPATH + Initializer.STORAGE_APP_ENGINE_FILENAME;

        Initializer.STORAGE_APP_UPDATEINFO_DIRPATH          = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH;
        Initializer.STORAGE_APP_UPDATEINFO_FILENAME         = "UpdateInfo.ini";
        // The engine and update-info directories are both the root, so this gives root +
        // "UpdateInfo.ini".
        Initializer.STORAGE_APP_UPDATEINFO_FILEPATH         = Initializer.STORAGE_APP_ENGINE_DIRPATH + Initializer.STORAGE_APP_UPDATEINFO_FILENAME;

        Initializer.STORAGE_APP_VERSION_DIRPATH             = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH + "version/";

        // Pick the localization directory from the display locale
        String dispLocale = CommonUtils.getDispLocale(context);
        // Resets to the default name first, so repeated calls don't stack suffixes such as
        // "-zh-rTW-zh-rTW".
        Initializer.L10N_LOCALIZATION_DIR_NAME = Initializer.L10N_LOCALIZATION_DIR_NAME_DEFAULT;

        // The tests are substring matches and Taiwan is checked first. "zh-TW" or "zh_tw" gives
        // "localization-zh-rTW", "ja-JP" gives "localization-ja", and anything else, such as
        // "en-US", keeps "localization".
        if(dispLocale.indexOf("TW")!=-1 || dispLocale.indexOf("tw")!=-1)
            Initializer.L10N_LOCALIZATION_DIR_NAME += "-zh-rTW";
        else if(dispLocale.indexOf("ja-JP")!=-1)
            Initializer.L10N_LOCALIZATION_DIR_NAME += "-ja";

        Log.debug("L10n Localization Directory Name:" + Initializer.L10N_LOCALIZATION_DIR_NAME);

        // For example, this gives "localization-ja/welcome.html", since File.separator is "/" on
        // Android.
        Initializer.L10N_WELCOME_PAGE_FILE_PATH = Initializer.L10N_LOCALIZATION_DIR_NAME
                + File.separator + Initializer.L10N_WELCOME_PAGE_FILE_NAME;

        // This page path uses the tutorial file name, so for the default locale it is
        // "localization/tutorial.html".
        Initializer.L10N_ADDPASSWORDS_PAGE_FILE_PATH = Initializer.L10N_LOCALIZATION_DIR_NAME
                + File.separator + Initializer.L10N_TUTORIAL_PAGE_FILE_NAME;
    }
}
