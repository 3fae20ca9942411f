/*
 * Loads setting values into an in-memory XML DOM and writes that DOM back to the app's config.xml.
 * Each value is addressed by a slash path such as "/Sync/LastSyncTime". setValue either updates
 * the matching element or creates it under its section. domToMapTransformer flattens the document
 * into sorted section maps, and domToXmlFile serializes those maps to a file.
 * writeConfigByJsonString drives the process from a JSON object of path-to-value pairs. On API
 * level 7 it stores a fixed set of keys in SharedPreferences instead of the XML file.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ConfigWriter {
	Document doc = null;
	ConfigReader reader=null;
	String LOG_TAG=getClass().getSimpleName();
	private static Context context;
	private static ConfigWriter instance;
	/**
	 * These path strings are compared against the JSON keys in the API-level-7 branch and reused
	 * as SharedPreferences keys.
	 */
	private static final String CONF_SECURITY_LEVEL = "/Mobile/SecurityLevel";
	private static final String CONF_SYNC_CONTROL = "/Sync/SyncControl";
	private static final String CONF_LASTSYNCTIME = "/Sync/LastSyncTime";
	private static final String CONF_NEWPIN_REQUIRED = "/Miscellan/NewMasterPasswordRequired";
	private static final String CONF_LASTSYNCTIMEFORUI = "/Sync/LastSyncTimeForUi";
	public static final String SETTING_PREF = "SETTING_PREF";

   	/**
   	 * Every write from writeConfigByJsonString overwrites the file at this path.
   	 */
   	String configFilePath=Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH+"config.xml";
	
   	/**
   	 * Returns null for a null context. Otherwise the first caller's context is kept in the static
   	 * field, and later calls return the same instance without replacing that context.
   	 */
   	public static ConfigWriter getInstance(Context context) {
   		if(context == null){
   			return null;
   		}
   		if (instance == null) {
			synchronized (ConfigWriter.class) {				
				if (instance == null){
					instance = new ConfigWriter();
					ConfigWriter.context = context;
				}
			}
		}
 		return instance;
   	}
   	
   	public ConfigWriter(){
   		
   	}
	
	/**
	 * Constructor function
	 * Param: context {@link Context}
	 */
	public ConfigWriter(Context context){
		ConfigWriter.context = context;
	}
	
	/**
	 * Fails with code 10402 on a null document. The reader built here is what setValue uses to
	 * decide whether a path already exists.
	 */
	public ConfigWriter(Document doc) throws Exception{
		if(doc==null)
			throw new TrendException("XmlWriter initialization failed: doc is null.", 10402);
		this.doc=doc;
		reader = new ConfigReader(doc);
	}

	private void setValue(String Path,String value) throws Exception{	
		String rootName;
		String nodeName;
		try{
			// Only the first and last path segments are used, so middle segments never take part
			// in creating a node. For example, "/Sync/LastSyncTime" becomes "Sync/LastSyncTime",
			// which gives rootName "Sync" and nodeName "LastSyncTime". Any failure while splitting
			// is rethrown with code 10401.
			Path=Path.startsWith("//")?Path.substring(2):Path.startsWith("/")?Path.substring(1):Path;
			Path=Path.endsWith("/")?Path.substring(0,Path.length()-1):Path;
			String[] nodes = Path.split("/");
			rootName = nodes[0];
			nodeName = nodes[nodes.length - 1].trim();
		} catch (Exception e) {
			throw new TrendException("Input format invalid", e, 10401);
		} 
		
		if (!reader.isFindXmlNode(Path)) {
			Node childNote = doc.createElement(nodeName);
			Node textNode = doc.createTextNode(value);
			childNote.appendChild(textNode);
			NodeList rootList = doc.getElementsByTagName(rootName);
			if (rootList.getLength() == 0) {				
				Element fatherNote = doc.createElement(rootName);
				// A new section element is added as the last child of the document's first node,
				// and the new value element goes inside it.
				doc.getFirstChild().appendChild(fatherNote)
						.appendChild(childNote);
			} else if (rootList.getLength() == 1) {
				Node fatherNote = rootList.item(0);
				// appendChild on a node that already has a parent moves it. The existing section
				// therefore becomes the last child of the document's first node, and the new value
				// element is added to it.
				doc.getFirstChild().appendChild(fatherNote)
						.appendChild(childNote);
			} else {
				rootList.getLength();
			}
			
		} else {
			// Updates the first element with this name under a section named rootName, falling
			// back to the first one anywhere in the document.
			Node element = null;
			NodeList rootList = doc.getElementsByTagName(rootName);
			for (int i = 0; element == null && i < rootList.getLength(); i++)
				element = ((Element) rootList.item(i)).getElementsByTagName(nodeName).item(0);
			if (element == null)
				element = doc.getElementsByTagName(nodeName).item(0);
			// setNodeValue below needs an existing first child, so an empty element first receives
			// a text node.
			if(element.getFirstChild()==null)	
				element.appendChild(doc.createTextNode(value));
			element.getFirstChild().setNodeValue(value);
		}		
	}
	
	/**
	 * Only element children are read, at two levels: sections, then the entries in each section.
	 * An entry maps to the value of its first child, or "" when it has none. Both maps are
	 * TreeMaps, so keys come out in alphabetical order. A repeated name keeps only the last value
	 * seen.
	 */
	public Map<String, Map<String, String>> domToMapTransformer(Document doc) throws Exception {
		Map<String, Map<String, String>> prettyXml = new TreeMap<String, Map<String, String>>();	
		
		NodeList root = doc.getFirstChild().getChildNodes();
		Node node;
		for (int i = 0; i < root.getLength(); i++) {
			Map<String, String> sections = new TreeMap<String, String>();
			if ((node = root.item(i)).getNodeType() == Node.ELEMENT_NODE) {
				String key = node.getNodeName();
				NodeList sectionTlv = node.getChildNodes();
				int sectionLength = sectionTlv.getLength();
				for (int j = 0; j < sectionLength; j++) {
					node = sectionTlv.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE)
						sections.put(node.getNodeName(),node.getFirstChild()==null?"":node.getFirstChild().getNodeValue());
				}
				prettyXml.put(key, sections);
			}
		}

		return prettyXml;
	}


	/**
	 * Anything the two-level map cannot hold, such as attributes or deeper nesting, is not
	 * written. Sections and entries come out alphabetically under the document's root name, and
	 * any existing file at the path is replaced.
	 */
	public void domToXmlFile(Document doc,String path) throws Exception {
		Map<String, Map<String, String>> prettyXml=domToMapTransformer(doc);
		String rootName = doc.getFirstChild().getNodeName();
		File file = new File(path);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new TrendException("File not found",e,10000);
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, rootName);
			for(String key:prettyXml.keySet()){
				serializer.startTag(null, key);
				
				Map<String, String> keyMap=prettyXml.get(key);
				for(String k:keyMap.keySet())	{
					serializer.startTag(null, k);
					serializer.text(keyMap.get(k));
					serializer.endTag(null, k);
				}
				serializer.endTag(null, key);	
			}
			serializer.endDocument();
			serializer.flush();
			fos.close();
		} catch (IllegalArgumentException e) {
			throw new TrendException(e);
		} catch (IllegalStateException e) {
			throw new TrendException(e);
		} catch (IOException e) {
			throw new TrendException(e);
		} catch (Exception e) {
			// Other exceptions are wrapped and thrown as well, and the stream stays
			// open.
			throw new TrendException(e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public Document writeConfigByJsonString(String json) throws Exception{
		// A null input returns null before any storage is touched.
		if(null == json){
			return null;
		}
		// On API level 7, only keys equal to one of the five path constants are stored; other keys
		// are ignored. The preferences go into SETTING_PREF, one commit per key, and the method
		// returns null.
		if (Build.VERSION.SDK.equals("7")) {
			try {
				JSONObject jsonObj = new JSONObject(json);

				Iterator<String> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					SharedPreferences sp = context.getSharedPreferences(
							SETTING_PREF, 0);
					SharedPreferences.Editor editor = sp.edit();
					if (key.equals(CONF_LASTSYNCTIMEFORUI)) {
						editor.putString(CONF_LASTSYNCTIMEFORUI, jsonObj.getString(key));						
					} else if (key.equals(CONF_NEWPIN_REQUIRED)) {
						// "true" is stored as "1"; any other value is stored as "0".
						editor.putString(CONF_NEWPIN_REQUIRED, jsonObj.getString(key).equals(Boolean.toString(true)) ? "1" : "0");						
					} else if (key.equals(CONF_LASTSYNCTIME)) {
						editor.putString(CONF_LASTSYNCTIME, jsonObj.getString(key));
					} else if (key.equals(CONF_SYNC_CONTROL)) {
						editor.putString(CONF_SYNC_CONTROL, jsonObj.getString(key));
					} else if (key.equals(CONF_SECURITY_LEVEL)) {
						editor.putString(CONF_SECURITY_LEVEL, jsonObj.getString(key));
					}
					editor.commit();
				}
			} catch (Exception e) {
				ExceptionHandler.handleUnCheckedException(e);
			}
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				Iterator<String> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					String value = "";
					Object obj = jsonObj.get(key);
					// Boolean values are converted to "1" or "0". For example,
					// {"/Miscellan/NewMasterPasswordRequired": true} calls setValue with "1".
					// Every other value is passed in its string form.
					if (obj instanceof Boolean) {
						value = jsonObj.getString(key).equals(
								Boolean.toString(true)) ? "1" : "0";
					} else
						value = jsonObj.getString(key);
					setValue(key, value);
				}
				
				// The file is rewritten only after all keys are applied. An exception skips the
				// remaining keys and this write, and is passed to ExceptionHandler; the document
				// is still returned.
				domToXmlFile(doc, configFilePath);
			} catch (Exception e) {
				ExceptionHandler.handleUnCheckedException(e);
			}
			return doc;
		}
		return null;
	}

}
