/*
 * Reads values from an XML config document through simple slash-separated paths, and answers JSON
 * batches of such lookups. The document is one passed in, a file parsed at construction, or, on
 * the first lookup by an instance without one, the app config file. Paths are normalized, split
 * into a root tag and a final tag, then walked tag by tag with getElementsByTagName. When
 * Build.VERSION.SDK is "7", five sync, PIN and security paths are answered from the SETTING_PREF
 * shared preferences instead of the XML.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigReader {
  /**
   * Shared by all instances; set by getInstance on first creation and by the Context constructor,
   * and read only in the SDK "7" branch of getXmlValueByXpath.
   */
  private static Context context;
  private static ConfigReader instance = null;
  /**
   * SharedPreferences file for the CONF_ keys below; those keys are the normalized paths with a
   * leading slash put back.
   */
  public static final String SETTING_PREF = "SETTING_PREF";
  private static final String CONF_SYNC_CONTROL = "/Sync/SyncControl";
  private static final String CONF_NEWPIN_REQUIRED = "/Miscellan/NewMasterPasswordRequired";
  private static final String CONF_LASTSYNCTIME = "/Sync/LastSyncTime";
  private static final String CONF_LASTSYNCTIMEFORUI = "/Sync/LastSyncTimeForUi";
  private static final String CONF_SECURITY_LEVEL = "/Mobile/SecurityLevel";
  /**
   * Parsed XML; stays null until a constructor or the first lookup fills it.
   */
  Document doc = null;
  String LOG_TAG = getClass().getSimpleName();

  /**
   * XPath checker. Example, check exist of xpath "//Set_1/KM_7_3".
   * 
   * @param xpath
   * @return boolean
   * @throws Exception
   */
  private boolean checkNoteByXpath(String xpath) throws Exception {
    boolean ret = false;
    String rootName = null;
    String nodeName = null;

    // Strips one leading "//" or "/" and one trailing "/", then takes the first segment as the
    // root tag and the last as the target, e.g. "//Set_1/KM_7_3" becomes "Set_1/KM_7_3" with root
    // Set_1 and target KM_7_3.
    try {
      if (xpath.startsWith("//")) {
        xpath = xpath.substring(2);
      } else if (xpath.startsWith("/")) {
        xpath = xpath.substring(1);
      }

      if (xpath.endsWith("/")) {
        xpath = xpath.substring(0, xpath.length() - 1);
      }
      String[] xpathArr = (String[]) xpath.split("/");

      if (xpathArr.length > 0) {
        rootName = xpathArr[0].trim();
        nodeName = xpathArr[xpathArr.length - 1].trim();
      }
    } catch (Exception e1) {
      // Any exception while normalizing, such as one from a null xpath, is reported as
      // TrendException code 10401.
      throw new TrendException("Input format invalid", e1, 10401);
    }

    // The instance from getInstance has no document of its own: it reads the app's config file.
    if (doc == null)
      initDocument(Initializer.STORAGE_APP_CONFIG_FILEPATH);
    NodeList rootList = doc.getElementsByTagName(rootName);
    ret = findNode(rootList, xpath, nodeName);
    return ret;
  }

  /**
   * Walks only the first match at each level. For "Set_1/KM_7_3" it searches the first Set_1
   * element for KM_7_3 tags at any depth, then recurses with "KM_7_3", and reports found when that
   * list is non-empty. A one-segment path such as "Set_1" is found when any Set_1 element exists.
   */
  private boolean findNode(NodeList currentNodeList, String xpath, String nodeName) {
    boolean ret = false;

    try {
      // A null list throws here and counts as not found through the catch below.
      currentNodeList.getLength();
      if (!xpath.contains("/")) {
        if (currentNodeList.item(0) != null) {
          String finalNode = xpath;
          if (finalNode.equals(nodeName)) {
            ret = true;
          }
        }
      } else {
        String newXpath = xpath.substring(xpath.indexOf("/") + 1, xpath.length());
        if (xpath.split("/").length > 0) {
          String currentNode = xpath.split("/")[1];
          NodeList nextNode = ((Element) currentNodeList.item(0)).getElementsByTagName(currentNode);
          ret = findNode(nextNode, newXpath, nodeName);
        }
      }
    } catch (NullPointerException e1) {
      // a missing node along the path means the xpath was not found
    }
    return ret;
  }

  /**
   * XPath parser. Example, find value of xpath "//Set_1/KM_7_3".
   * 
   * @param xpath
   * @return nodeValue, null if the specified xpath not found.
   */
  private Object findNodeValue(NodeList currentNodeList, String xpath, String nodeName) {

    // Unlike findNode, this tries every element at each level and keeps the first non-null result.
    // For "A/B/C" it checks B under each A, then C under each B, and returns the first C's first
    // child node, normally its text.
    Object nodeValue = null;
    boolean bFound = false;
    int n = currentNodeList.getLength();
    if (!xpath.contains("/")) {
      if (currentNodeList.item(0) != null) {
        String finalNode = xpath;
        if (finalNode.equals(nodeName)) {
          bFound = true;
        }
        if (bFound && (currentNodeList.item(0).getNodeName().equals(nodeName))) {
          nodeValue = currentNodeList.item(0).getFirstChild();
        }
      }
    } else {
      String newXpath = xpath.substring(xpath.indexOf("/") + 1, xpath.length());
      String currentNode = xpath.split("/")[1];
      for (int i = 0; i < n; i++) {
        NodeList nextNode = ((Element) currentNodeList.item(i)).getElementsByTagName(currentNode);
        Object nodeValueDB = findNodeValue(nextNode, newXpath, nodeName);
        if (nodeValueDB != null) {
          nodeValue = nodeValueDB;
          break;
        }
      }
    }

    return nodeValue;
  }

  /**
   * Returns null for a null context; otherwise the one shared instance, which loads the app config
   * file on its first lookup. Only the context from the first non-null call is stored.
   */
  public static ConfigReader getInstance(Context con) {
    if (con == null) {
      return null;
    }
    if (instance == null) {
      synchronized (ConfigReader.class) {
        if (instance == null) {
          instance = new ConfigReader();
          context = con;
        }
      }
    }

    return instance;
  }

  public ConfigReader(Context con) {
    context = con;
  }

  public ConfigReader() {

  }

  /**
   * Wraps an already parsed document; a null document throws TrendException code 10402.
   */
  public ConfigReader(Document document) throws Exception {
    if (document != null) {
      doc = document;
    } else {
      throw new TrendException("XmlReader initialization failed: doc is null.", 10402);

    }
  }

  private String getXmlValueByXpath(String xpath) throws Exception {
    Object result = null;
    String nodeName = null;
    String rootName = null;

    try {
      // ignore "//"
      if (xpath.startsWith("//")) {
        xpath = xpath.substring(2);
      } else if (xpath.startsWith("/")) {
        xpath = xpath.substring(1);
      }

      if (xpath.endsWith("/")) {
        xpath = xpath.substring(0, xpath.length() - 1);
      }

      String[] xpathArr = (String[]) xpath.split("/");

      if (xpathArr.length > 0) {
        rootName = xpathArr[0].trim();
        nodeName = xpathArr[xpathArr.length - 1].trim();
      }

    } catch (Exception e1) {

      throw new TrendException("Input format invalid", e1, 10401);
    }

    if (doc == null)
      initDocument(Initializer.STORAGE_APP_CONFIG_FILEPATH);
    NodeList rootList = doc.getElementsByTagName(rootName);

    result = findNodeValue(rootList, xpath, nodeName);

    // On SDK "7" the five CONF_ paths come from SETTING_PREF with their own defaults, e.g.
    // "/Sync/SyncControl" gives "1" when unset. Other paths use the XML text, and an empty result
    // becomes null in this branch only.
    if (Build.VERSION.SDK.equals("7")) {
      // Puts back the leading slash stripped above so the path can match the CONF_ constants.
      xpath = "/" + xpath;
      SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREF,
          Context.MODE_PRIVATE);
      String str = null;
      if(xpath.equals(CONF_LASTSYNCTIMEFORUI)){
        str = sharedPreferences.getString(CONF_LASTSYNCTIMEFORUI, "");
      }else if(xpath.equals(CONF_NEWPIN_REQUIRED)){
        str = sharedPreferences.getString(CONF_NEWPIN_REQUIRED, "0");
      }else if(xpath.equals(CONF_LASTSYNCTIME)){
        str = sharedPreferences.getString(CONF_LASTSYNCTIME, "");
      }else if(xpath.equals(CONF_SYNC_CONTROL)){
        str = sharedPreferences.getString(CONF_SYNC_CONTROL, "1");
      }else if(xpath.equals(CONF_SECURITY_LEVEL)){
        str = sharedPreferences.getString(CONF_SECURITY_LEVEL, "1");
      }else{

        if(result != null){
          str = ((Node) result).getNodeValue();
        }

      }
      if (!TextUtils.isEmpty(str)) {
        return str;
      }

      return null;
    } else {
      return result != null ? ((Node) result).getNodeValue() : null;
    }

  }

  /**
   * Rejects a null or empty path (10001) and a missing file or a directory (10000) before any
   * parsing.
   */
  private void initDocument(String filePath) throws Exception {
    if (filePath == null || filePath.length() == 0) {
      throw new TrendException("File path is invalid", 10001);
    }

    File testFile = new File(filePath);

    if (!testFile.exists() || testFile.isDirectory()) {
      throw new TrendException("File not found", 10000);
    }

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    // keep external entities from being resolved where the parser allows it
    try {
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser
    }

    try {
      DocumentBuilder builder = dbf.newDocumentBuilder();
      doc = builder.parse(testFile);
    } catch (ParserConfigurationException e) {
      throw new TrendException(e);
    } catch (SAXException e) {
      throw new TrendException(e);
    } catch (IOException e) {
      throw new TrendException("File can not be accessed", e, 10002);
    } catch (Exception e) {
      // Other runtime failures go to ExceptionHandler rather than being wrapped in TrendException,
      // and doc keeps its previous value.
      ExceptionHandler.handleUnCheckedException(e);
    }
  }

  /**
   * Parses the file at construction; a null path throws TrendException code 10402.
   */
  public ConfigReader(String filePath) throws Exception {
    if (filePath != null) {
      initDocument(filePath);
    } else {

      throw new TrendException("XmlReader initialization failed: doc is null.", 10402);
    }
  }

  /**
   * xpath check
   */
  public boolean isFindXmlNode(String xpath) throws Exception {
    return checkNoteByXpath(xpath);
  }

  /**
   * xpath parser
   */
  public Object getXmlNodeValue(String xpath) throws Exception {
    return getXmlValueByXpath(xpath);
  }

  /**
   * True only for a non-empty string made entirely of digits, so "42" passes while "-1", "4.2" or
   * " 42" do not.
   */
  private boolean isDigit(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }

    char[] chars = str.toCharArray();
    for (char c : chars) {
      if (!Character.isDigit(c)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Uses only the keys of the request JSON object, each as a path, and returns a JSON object with
   * the same keys. A missing value becomes "", an all-digit value a long, and anything else a
   * trimmed string. For example, {"/Sync/SyncControl":0} yields {"/Sync/SyncControl":1} where the
   * XML holds "1".
   */
  public String getXmlValue(String request, String snResponse) throws Exception {
    JSONObject jsonObj;
    Long longVal = (long) 0;

    try {
      jsonObj = new JSONObject(request);
    } catch (JSONException e) {
      throw new TrendException(e);
    }

    JSONObject retVals = new JSONObject();
    Iterator<?> it = jsonObj.keys();
    while (it.hasNext()) {
      String key = (String) it.next();
      try {
        String value = getXmlValueByXpath(key);
        if (value == null) {
          retVals.put(key, "");
        } else {
          if (isDigit(value)) {
            if(!TextUtils.isEmpty(value.trim())){
              // A digit string beyond the long range makes parseLong throw NumberFormatException,
              // which is not caught here.
              longVal = Long.parseLong(value.trim());
            }
            retVals.put(key, longVal);
          } else {
            retVals.put(key, value.trim());
          }
        }


      } catch (JSONException e) {
        throw new TrendException(e);
      }
    }

    return retVals.toString();
  }

}
