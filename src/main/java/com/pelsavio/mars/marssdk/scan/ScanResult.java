/*
 * Holds the outcome of scanning one file. A bit set in scanStatus records which scans ran and
 * which errors occurred, while a string map holds package details, error codes, local detection
 * names and any other key/value results. Predicates such as isLocalScanned and marsScanSuccess
 * test those bits, and toJson builds a text report from a mars section, a local section and a
 * summary. Every setter is private, so other classes can only read; the string getters return null
 * for anything never set. ScanDetail entries collect in a lazily created list that getInfected
 * exposes as an iterator.
 */
package com.pelsavio.mars.marssdk.scan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScanResult {

    private String path;
    /**
     * A bit set built from the long constants below; 0 means no scan ran and no error was
     * recorded.
     */
    private long scanStatus = 0;
    private String key = null;
    private String eMsg = null;
    private String elapse = null;
    private String cloudQueryErrorMsg = null;
    private long cloudQueryTime = 0;
    /**
     * Stays null until the first addInfected call.
     */
    private List<ScanDetail> infected = null;
    /**
     * Shared store for package name, version code, label, error codes, local names and other
     * result keys; toJson decides which of them go in each section.
     */
    private Map<String, String> resultMap = null;

    /**
     * Each constant is a single bit; for example, 4 | 128 = 132 means both scans ran with no error
     * bits set.
     */
    public static final long SCAN_CANCELLED = 1;
    public static final long SCAN_EXCEPTION = 2;

    public static final long LOCAL_SCANNED = 4;
    public static final long LOCAL_EREADFILE = 8;
    public static final long LOCAL_EEXTRACT = 16;
    public static final long LOCAl_EUNKNOWFILE = 32;
    public static final long MARS_ETIMEOUT = 64;
    public static final long MARS_SCANNED = 128;

    public static final long MARS_ECONTEXT = 256;
    public static final long MARS_EPARAMS = 512;
    public static final long MARS_ENETWORK = 1024;
    public static final long MARS_EMISSINGSAMPLE = 2048;

    public static final long MARS_ERESPONSECODE = 4096;
    public static final long MARS_EPARSERESULT = 8192;
    public static final long MARS_INVALIDAPK = 16384;

    private static final String KEY_PKGNAME = "pkgname";
    private static final String KEY_VERSIONCODE = "versioncode";
    private static final String KEY_LABEL = "label";
    private static final String KEY_ENGINE_ERROR = "engine_error";
    private static final String KEY_SAMPLE_ERROR = "sample_error";
    /**
     * Public so callers can pass these keys to getValueByKey.
     */
    public static final String KEY_LOCAL_VIRUSNAME = "localvirusname";
    public static final String KEY_LOCAL_MAJORTYPE = "localmajortype";
    public static final String KEY_LOCAL_MINORTYPE = "localminortype";

    public ScanResult(){
        resultMap = new HashMap<String, String>();
    }

    private void addInfected(ScanDetail infectObj) {
        if (infected == null) {
            infected = new ArrayList<>();
        }

        infected.add(infectObj);
    }

    /**
     * Both codes go into the map even when null, and toJson then prints them as null.
     */
    private void setErrorCode(String engineErrorCode, String sampleErrorCode) {
        resultMap.put(KEY_ENGINE_ERROR, engineErrorCode);
        resultMap.put(KEY_SAMPLE_ERROR, sampleErrorCode);
    }

    /**
     * Splits on ":" into name, major type and minor types. For example, "A:B:C:D" gives name A,
     * major B and minor "C,D", while "A:" splits to ["A"] and stores only the name. A bare ":"
     * splits to an empty array and stores nothing. The name must be non-null.
     */
    private void setLocalVirusName(String name){
        if (name.contains(":")){
            String [] array = name.split(":");
            if (array.length == 2) {
                resultMap.put(KEY_LOCAL_VIRUSNAME, array[0]);
                resultMap.put(KEY_LOCAL_MAJORTYPE, array[1]);
            }else if(array.length >= 3) {
                resultMap.put(KEY_LOCAL_VIRUSNAME, array[0]);
                resultMap.put(KEY_LOCAL_MAJORTYPE, array[1]);
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < array.length; ++i){
                    if (i > 2) sb.append(",");
                    sb.append(array[i]);
                }
                resultMap.put(KEY_LOCAL_MINORTYPE, sb.toString());
            }else if (array.length == 1){
                resultMap.put(KEY_LOCAL_VIRUSNAME, array[0]);
            }
        }else{
            resultMap.put(KEY_LOCAL_VIRUSNAME, name);
        }
    }

    /**
     * Returns null, not an empty iterator, when no detail was added.
     */
    public Iterator<ScanDetail> getInfected() {
        if (infected != null) {
            return infected.iterator();
        }

        return null;
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public String getValueByKey(String key) {
        if (resultMap.containsKey(key)) {
            return resultMap.get(key);
        }

        return null;
    }

    /**
     * Gives -1 when the version is missing or is not a valid integer.
     */
    public int getVersionCode() {
        String value = resultMap.get(KEY_VERSIONCODE);
        int versionCode = -1;
        if (value != null) {
            try {
                versionCode = Integer.parseInt(value);
            }catch (Exception ex){
                versionCode = -1;
            }
        }

        return versionCode;
    }

    /**
     * A cancelled scan returns only path and elapsed time; otherwise the mars and local sections
     * are built and placed into one summary object.
     */
    public String toJson() {
        String mars = null;
        String local = null;

        if ((scanStatus & SCAN_CANCELLED) != 0) {
            String result = "{\"%s\" : { \"elapse\" : \"%sns\", \"result\" : \"cancelled\"}}";
            return String.format(result, path, elapse);
        }

        if (isMarsScanned()) {
            if (marsScanSuccess()) {
                StringBuilder b = new StringBuilder();
                b.append("[");
                if (resultMap.size() > 0) {
                    int counter = 0;
                    for (String key : resultMap.keySet()) {
                        // These keys are reported in the local section or the summary instead;
                        // endsWith also skips any other key ending in "label". The error-code keys
                        // are not skipped, so they also appear here.
                        if ((key.equals(KEY_LOCAL_MAJORTYPE)) ||
                                (key.equals(KEY_LOCAL_MINORTYPE)) ||
                                (key.equals(KEY_LOCAL_VIRUSNAME)) ||
                                (key.endsWith(KEY_LABEL)) ||
                                (key.equals(KEY_PKGNAME)) ||
                                (key.equals(KEY_VERSIONCODE))) {
                            continue;
                        }

                        if (counter > 0) {
                            b.append(", ");
                        }

                        // This key's value goes inside braces without quotes, so it is inserted as
                        // raw text rather than as a string.
                        if (key.equals("a230")) {
                            b.append(String.format("{\"%s\" : {%s}}", key, resultMap.get(key)));
                        } else {
                            b.append(String.format("{\"%s\" : \"%s\"}", key, resultMap.get(key)));
                        }
                        counter++;
                    }

                    // Every key was skipped, so the section still gets a placeholder entry.
                    if (counter == 0) {
                        b.append("{\"result\" : \"N/A\"}");
                    }
                } else {
                    b.append("{\"result\" : \"N/A\"}");
                }
                if (key != null) {
                    b.append(String.format(", {\"key\" : \"%s\"}", key));
                }
                // Locale.US keeps the digits in ASCII whatever the device locale is.
                b.append(String.format(Locale.US, ", {\"time\" : %d}", cloudQueryTime));
                b.append("]");

                mars = b.toString();
            } else {
                String format = "[{\"result\" : \"fail\"}, {\"error msg\" : \"%s\"}]";
                mars = String.format(format, cloudQueryErrorMsg);
            }
        }

        if (isLocalScanned()) {
            if (localScanSuccess()) {
                StringBuilder b = new StringBuilder();
                b.append("[");
                // A stored local virus name means a detection; without one, the section reports
                // normal.
                if (resultMap.containsKey(KEY_LOCAL_VIRUSNAME)) {
                    b.append("{\"virus name\" : \"");
                    b.append(resultMap.get(KEY_LOCAL_VIRUSNAME));
                    b.append("\"}");

                    if (resultMap.containsKey(KEY_LOCAL_MAJORTYPE)) {
                        b.append(", {\"major type\" : \"");
                        b.append(resultMap.get(KEY_LOCAL_MAJORTYPE));
                        b.append("\"}");
                    }

                    if (resultMap.containsKey(KEY_LOCAL_MINORTYPE)) {
                        b.append(", {\"minor type\" : \"");
                        b.append(resultMap.get(KEY_LOCAL_MINORTYPE));
                        b.append("\"}");
                    }

                    // Each entry contributes its own toJson text, grouped under the local virus
                    // name.
                    if (infected != null) {
                        b.append(", {\"detection\" : { ");
                        b.append(String.format("\"%s\" : [", getLocalVirusName()));
                        for (int i = 0; i < infected.size(); ++i) {
                            if (i > 0) {
                                b.append(",");
                            }
                            b.append(infected.get(i).toJson());
                        }

                        b.append("]}}");
                    }
                } else {
                    b.append("{\"result\" : \"normal\"}");
                }
                b.append("]");

                local = b.toString();
            } else {
                local = "[{\"result\" : \"fail\"}]";
            }

        } else {
            // The local scan did not run, as opposed to running and failing.
            local = "[{\"result\" : \"N/A\"}]";
        }

        // When the mars scan did not run, mars is still null and String.format prints it as null.
        String mainFormat = "{\"%s\" : {\"engine_error\" : \"%s\", \"sample_error\" :\" %s\", \"mars\" : %s, \"local\" : %s, " +
                "\"status\" : %d, \"missing sample\" : \"%s\", \"exception\" : \"%s\", " +
                "\"scan msg\" : \"%s\", \"pkgname\" : \"%s\", \"version\" : %d, "+
                "\"label\" : \"%s\", \"elapsed\" : \"%s\"}}";
        String result = String.format(Locale.US, mainFormat, path, getEngineError(), getSampleError(), mars, local, scanStatus,
                isMissingSample() ? "true" : "false",
                scanException() ?  "true" : "false",
                eMsg,
                getPkgName(),
                getVersionCode(),
                getLabel(),
                elapse);
        return result;
    }

    /**
     * Replaces any earlier value for the same key.
     */
    private void addResult(String key, String value) {
        resultMap.put(key, value);
    }
    private void setCloudQueryErrorMsg(String cloudQueryErrorMsg) {
        this.cloudQueryErrorMsg = cloudQueryErrorMsg;
    }

    private void setCloudQueryTime(long t) {
        this.cloudQueryTime = t;
    }
    private void setKey(String key) {
        this.key = key;
    }

    /**
     * The label, package name and version code live in resultMap rather than in fields, which is
     * why the mars loop has to skip their keys.
     */
    private void setLabel(String value) {
        resultMap.put(KEY_LABEL, value);
    }

    private void setPath(String path) {
        this.path = path;
    }

    private void setPkgName(String value) {
        resultMap.put(KEY_PKGNAME, value);
    }

    private void setScanStatus(long s) {
        scanStatus = s;
    }

    /**
     * Stored as decimal text with Locale.US so that getVersionCode can parse it back.
     */
    private void setVersionCode(int version) {
        resultMap.put(KEY_VERSIONCODE, String.format(Locale.US, "%d", version));
    }

    private void seteMsg(String eMsg) {
        this.eMsg = eMsg;
    }

    public long getCloudQueryTime() {
        return cloudQueryTime;
    }
    public String getEngineError() {
        return resultMap.get(KEY_ENGINE_ERROR);
    }
    public String getKey() {
        return key;
    }
    public String getLabel() {
        return resultMap.get(KEY_LABEL);
    }
    public String getLocalMajorType() { return resultMap.get(KEY_LOCAL_MAJORTYPE); }
    public String getLocalMinoType() { return resultMap.get(KEY_LOCAL_MINORTYPE); }
    public String getLocalVirusName() { return resultMap.get(KEY_LOCAL_VIRUSNAME); }
    public String getNetworkErrorMsg() {
        return cloudQueryErrorMsg;
    }
    public String getPath() {
        return path;
    }
    public String getPkgName() {
        return resultMap.get(KEY_PKGNAME);
    }
    public String getSampleError() {
        return resultMap.get(KEY_SAMPLE_ERROR);
    }
    public long getScanStatus() {
        return scanStatus;
    }
    public String geteMsg() {
        return eMsg;
    }

    public boolean isLocalScanned() {
        return (scanStatus & LOCAL_SCANNED) != 0;
    }
    public boolean isMarsScanned() {
        return (scanStatus & MARS_SCANNED) != 0;
    }
    public boolean isMissingSample() {
        return (scanStatus & MARS_EMISSINGSAMPLE) != 0;
    }
    /**
     * This is also true when no local scan ran, so callers check isLocalScanned first, as toJson
     * does; for example, status 4 | 8 = 12 means scanned but failed.
     */
    public boolean localScanSuccess() {
        return (scanStatus & (LOCAL_EEXTRACT | LOCAL_EREADFILE | LOCAl_EUNKNOWFILE)) == 0;
    }
    /**
     * The context, missing-sample and invalid-APK bits are not counted, so 128 | 2048 = 2176
     * reports success while isMissingSample is true.
     */
    public boolean marsScanSuccess() {
        return (scanStatus & (MARS_ETIMEOUT | MARS_EPARAMS | MARS_EPARSERESULT | MARS_ERESPONSECODE | MARS_ENETWORK)) == 0;
    }

    public boolean scanException() {
        return (scanStatus & SCAN_EXCEPTION) != 0;
    }

    /**
     * Gives the same text as toJson.
     */
    @Override
    public String toString() {
        return toJson();
    }
}
