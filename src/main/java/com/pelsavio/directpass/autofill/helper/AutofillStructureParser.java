/*
 * Finds username and password fields in an autofill AssistStructure and returns their AutofillIds
 * under the keys "username" and "password". One shared instance keeps the list of matched nodes.
 * getLatestAssistStructure must run first for each request, because it resets that list and
 * addFields appends to it. getAutofillableFields then walks each window, first over native views
 * and, only if nothing matched, over HTML-backed nodes. getCandidateNode returns what was matched,
 * while parseWebsiteDomain and parsePackageName identify the requesting site or app.
 */
package com.pelsavio.directpass.autofill.helper;

import android.app.assist.AssistStructure;
import android.os.Build;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.SaveRequest;
import android.text.InputType;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.autofill.AutofillId;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.O)
public class AutofillStructureParser {
    static final Logger Log = LoggerFactory.getLogger(AutofillStructureParser.class);
    private List<AssistStructure.ViewNode> mCandidateNode;
    private static AutofillStructureParser sinstance;
    /**
     * The keys are lowercase because attribute values are lowercased before they are compared with
     * them.
     */
    private static final String[] HTML_ATTRIBUTES_KEY = {"name", "type", "label", "id", "ua-autofill-hints"};
    private static final String[] HTML_ATTRIBUTES_VALUE_INPUTFIELD_TYPE = {"username", "email", "phone", "account", "passwd", "password", "text"};
    private static final String[] HTML_ATTRIBUTES_VALUE_ACCOUNT = {"username", "email", "phone", "account"};
    private static final String[] HTML_ATTRIBUTES_VALUE_PASSWORD = {"passwd", "password", "label"};

    /**
     * Lazily creates one shared instance, so all callers share the candidate list.
     */
    public static AutofillStructureParser getInstance() {
        if (null == sinstance) {
            sinstance = new AutofillStructureParser();
        }
        return sinstance;
    }

    private boolean addAutofillableByInputType(
            @NonNull Map<String, AutofillId> fields, AssistStructure.ViewNode currentNode) {
        int autoType = currentNode.getInputType();
        // A field matches when its variation equals that of an entry and all class bits of the
        // entry are set, so a class-text password field satisfies both the plain and the combined
        // entries.
        int variation = autoType & InputType.TYPE_MASK_VARIATION;
        int[] typePWs = {
                InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        };

        CharSequence className = currentNode.getClassName();
        // Only nodes whose class name contains "EditText" qualify, which includes classes such as
        // AppCompatEditText.
        if (null != className && className.toString().contains("EditText")) {
            for (int counter = 0; counter < typePWs.length; counter++) {
                // Example: TYPE_TEXT_VARIATION_WEB_EDIT_TEXT (0xa0) has the password bit 0x80 set,
                // so the bit test alone would accept it, but its variation 0xa0 differs from 0x80
                // and no entry matches; a plain text password (0x81) passes on the first entry.
                if ((autoType & typePWs[counter]) == typePWs[counter]
                        && variation == (typePWs[counter] & InputType.TYPE_MASK_VARIATION)) {
                    return addFields("password", currentNode, fields);
                }
            }
        }
        return false;
    }

    /**
     * Reached only while a password is pending in the walk; any EditText then becomes the username
     * unless one is already recorded.
     */
    private boolean addAutofillableByPwFieldPosition(
            @NonNull Map<String, AutofillId> fields, AssistStructure.ViewNode currentNode) {
        CharSequence className = currentNode.getClassName();
        if (null != className && className.toString().contains("EditText")) {
            return addFields("username", currentNode, fields);
        }
        return false;
    }

    private boolean addAutofillableByAutofillHint(
            @NonNull Map<String, AutofillId> fields, AssistStructure.ViewNode currentNode) {
        try {
            String[] autofillHint = currentNode.getAutofillHints();
            if (null != autofillHint) {
                for (String hint : autofillHint) {
                    if (!TextUtils.isEmpty(hint)) {
                        // TODO: Check if it is suggested to use constants API instead of string
                        if (hint.toLowerCase().equals("password")) {
                            return addFields("password", currentNode, fields);
                        }
                        if (hint.toLowerCase().equals("username") ||
                                hint.toLowerCase().equals("name") ||
                                hint.toLowerCase().equals("emailaddress")) {
                            // A username-style hint records the field but the method still returns
                            // false, so it does not mark a password as found for the walk.
                            addFields("username", currentNode, fields);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading hints is logged and treated as no match.
            Log.error(e.getMessage());
        }
        return false;
    }

    private boolean addAutofillableFields(
            @NonNull Map<String, AutofillId> fields,
            AssistStructure.ViewNode currentNode) {
        return addAutofillableFields(fields, currentNode, false);
    }

    /**
     * Visits children last to first and each node after its descendants, so nodes come in exact
     * reverse layout (pre-order) order. accountField is threaded through: it turns true once a
     * password is newly recorded by input type or hint, and the next EditText visited, which comes
     * before it in layout, becomes the username. Example: for a form with EditTexts [user, pass],
     * pass is visited first and recorded as password, then user is recorded as username.
     */
    private boolean addAutofillableFields(
            @NonNull Map<String, AutofillId> fields,
            AssistStructure.ViewNode currentNode,
            boolean accountField) {
        for (int i = currentNode.getChildCount() - 1; i >= 0; i--) {
            accountField = addAutofillableFields(fields, currentNode.getChildAt(i), accountField);
        }

        if (accountField) {
            if (addAutofillableByPwFieldPosition(fields, currentNode)) {
                Log.debug("Found autofillable field using AccountField");
                // Returning false clears the pending flag, so later nodes (earlier in layout) are
                // not taken as the username too; this node is not checked for a password.
                return false;
            }
        }

        boolean condition = addAutofillableByInputType(fields, currentNode);
        if (condition) {
            Log.debug("Found autofillable field using InputType");
        } else {
            condition = addAutofillableByAutofillHint(fields, currentNode);
            if (condition) {
                Log.debug("Found autofillable field using AutofillHint");
            }
        }

        // Once set, the flag stays true until an EditText takes it, so it carries up to parents
        // and on to earlier siblings.
        if (condition) {
            accountField = true;
        }
        return accountField;
    }

    // add field to fields if it's not in fields, return true
    private boolean addFields(String hint, AssistStructure.ViewNode currentNode, @NonNull Map<String, AutofillId> fields) {
        return addFields(hint, currentNode, fields, false);
    }

    // add field to fields if it's not in fields or forceUpdate enable, return true
    private boolean addFields(String hint, AssistStructure.ViewNode currentNode, @NonNull Map<String, AutofillId> fields, boolean forceUpdate) {
        // The first node recorded for a key wins unless forceUpdate is set; in the native walk
        // that is the last matching field in layout order.
        if (fields.containsKey(hint) && !forceUpdate) return false;

        fields.put(hint, currentNode.getAutofillId());
        // Each newly recorded node is also kept as a candidate, which needs the list created by
        // getLatestAssistStructure.
        mCandidateNode.add(currentNode);
        return true;
    }

    /**
     * Case-insensitive and in either direction: true when the lowercased attribute contains a key
     * or is contained in one. Example: "User-Email" contains "email", and "user" is contained in
     * "username". A null or empty attribute never matches.
     */
    private boolean isFieldAttributeContainKeyValues(String attribute, String[] keyValues) {
        for (String keyValue : keyValues) {
            if (!TextUtils.isEmpty(attribute) &&
                    (attribute.toLowerCase().contains(keyValue) || keyValue.contains(attribute.toLowerCase())))
                return true;
        }
        return false;
    }

    /**
     * Traverse AssistStructure and add ids and autofill hints to the map.
     */
    public ArrayMap<String, AutofillId> getAutofillableFields(@NonNull AssistStructure structure, boolean autofillNativeDisable) {
        ArrayMap<String, AutofillId> fields = new ArrayMap<>();
        int nodes = structure.getWindowNodeCount();
        // When native views are disabled, fields stays empty and the web pass below always runs.
        if (false == autofillNativeDisable) {
            for (int i = 0; i < nodes; i++) {
                AssistStructure.ViewNode rootViewNode = structure.getWindowNodeAt(i).getRootViewNode();
                Log.info("Parsing native note");
                addAutofillableFields(fields, rootViewNode);
            }
        }

        if (0 == fields.size()) {
            // Fall back to parsing web content when no native fields were found
            for (int i = 0; i < nodes; i++) {
                AssistStructure.ViewNode rootViewNode = structure.getWindowNodeAt(i).getRootViewNode();
                Log.info("Parsing website note");
                addAutofillableFieldsForBrowser(fields, rootViewNode);
            }
        }

        return fields;
    }

    /**
     * Reset the candidate nodes and return the structure of the latest fill context.
     */
    public AssistStructure getLatestAssistStructure(@NonNull FillRequest request) {
        mCandidateNode = new ArrayList<>();
        List<FillContext> fillContexts = request.getFillContexts();
        // The last fill context holds the newest state of the screen; earlier ones come from
        // previous requests in the same session.
        return fillContexts.get(fillContexts.size() - 1).getStructure();
    }

    public String parseWebsiteDomain(AssistStructure structure) {
        String websiteDomain = null;
        int nodes = structure.getWindowNodeCount();

        for (int i = 0; i < nodes; i++) {
            // The first window that yields a non-empty domain wins; windows yielding null are
            // skipped.
            if (null == (websiteDomain = parseWebsiteDomain(structure.getWindowNodeAt(i).getRootViewNode()))) {
                continue;
            }
            if (!TextUtils.isEmpty(websiteDomain))
                return websiteDomain;
        }
        return websiteDomain;
    }

    /**
     * Scans children last to first. A child whose class name contains "WebView" ends the search
     * with that child's domain, whatever it is, and so does a child that carries a domain itself.
     * Otherwise each subtree is searched; since later iterations overwrite webDomain, the
     * non-empty result from the lowest-indexed child is returned.
     */
    private String parseWebsiteDomain(AssistStructure.ViewNode parentNode) {
        String webDomain = null;
        for (int i = parentNode.getChildCount() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(parentNode.getChildAt(i).getClassName()) &&
                    parentNode.getChildAt(i).getClassName().contains("WebView")) {
                return parentNode.getChildAt(i).getWebDomain();
            }
            if (null != parentNode.getChildAt(i) && !TextUtils.isEmpty(parentNode.getChildAt(i).getWebDomain())) {
                return parentNode.getChildAt(i).getWebDomain();
            }

            String webDomainTemp = null;
            if (TextUtils.isEmpty(webDomainTemp = parseWebsiteDomain(parentNode.getChildAt(i))))
                continue;
            webDomain = webDomainTemp;
        }
        return webDomain;
    }

    /**
     * Collects nodes having an attribute whose name contains "type" and whose value matches an
     * input-field type. The list holds children last to first, each child added before its own
     * descendants, and the caller guesses missing fields from neighbours in this order.
     */
    private ArrayList<AssistStructure.ViewNode> addAutofillableFieldsForBrowser(
            @NonNull Map<String, AutofillId> fields, AssistStructure.ViewNode currentNode,
            ArrayList<AssistStructure.ViewNode> mFieldNodes) {

        for (int i = currentNode.getChildCount() - 1; i >= 0; i--) {
            if (null != currentNode.getChildAt(i).getHtmlInfo()) {
                List<Pair<String, String>> attributes = currentNode.getChildAt(i).getHtmlInfo().getAttributes();
                if (null == attributes) {
                    continue;
                }
                for (Pair<String, String> attribute : attributes) {
                    if (!TextUtils.isEmpty(attribute.first) &&
                            attribute.first.toLowerCase().contains("type") &&
                            isFieldAttributeContainKeyValues(attribute.second, HTML_ATTRIBUTES_VALUE_INPUTFIELD_TYPE)) {
                        mFieldNodes.add(currentNode.getChildAt(i));
                    }
                }
            }
            addAutofillableFieldsForBrowser(fields, currentNode.getChildAt(i), mFieldNodes);
        }
        return mFieldNodes;
    }

    private void addAutofillableFieldsForBrowser(
            @NonNull Map<String, AutofillId> fields,
            AssistStructure.ViewNode currentNode) {
        ArrayList<AssistStructure.ViewNode> mFieldNodes = new ArrayList<>();
        mFieldNodes = addAutofillableFieldsForBrowser(fields, currentNode, mFieldNodes);

        int nIndexAccountField = -1;
        int nIndexPwField = -1;
        for (int i = 0; i < mFieldNodes.size(); i++) {
            if (null == mFieldNodes.get(i).getHtmlInfo()) {
                continue;
            } else {
                List<Pair<String, String>> htmlAttributesList = mFieldNodes.get(i).getHtmlInfo().getAttributes();
                if (null == htmlAttributesList) {
                    continue;
                }
                Log.debug("Found a HtmlNode, parsing its attributes.");
                for (Pair<String, String> attribute : htmlAttributesList) {
                    // Only attributes whose names match one of the HTML attribute keys are
                    // inspected.
                    if (isFieldAttributeContainKeyValues(attribute.first, HTML_ATTRIBUTES_KEY)) {
                        Boolean hasTypePassword = false;
                        // An exact type="password", in any case, marks a definite password field.
                        if (attribute.first.toLowerCase().equals("type") &&
                                attribute.second.toLowerCase().equals("password")) {
                            hasTypePassword = true;
                        }

                        // Only the first account match is recorded. A definite password field is
                        // recorded even when a password is already known, because forceUpdate then
                        // replaces the earlier entry; other password matches count only while none
                        // has been found.
                        if (nIndexAccountField < 0 && isFieldAttributeContainKeyValues(attribute.second, HTML_ATTRIBUTES_VALUE_ACCOUNT)) {
                            Log.debug("Found autofillable account field by attributes of HtmlNode");
                            mCandidateNode.add(mFieldNodes.get(i));
                            addFields("username", mFieldNodes.get(i), fields);
                            nIndexAccountField = i;
                        } else if (hasTypePassword ||
                                (nIndexPwField < 0 && isFieldAttributeContainKeyValues(attribute.second, HTML_ATTRIBUTES_VALUE_PASSWORD))) {
                            Log.debug("Found autofillable password field by attributes of HtmlNode");
                            mCandidateNode.add(mFieldNodes.get(i));
                            addFields("password", mFieldNodes.get(i), fields, hasTypePassword);
                            nIndexPwField = i;
                        }
                    }
                }
            }
        }

        // With both fields found there is nothing to guess.
        if (nIndexAccountField >= 0 && nIndexPwField >= 0) {
            return;
        }

        // Use account or password field directly to find another field
        if (nIndexAccountField >= 0 && nIndexAccountField < mFieldNodes.size() - 1) {
            Log.debug("Only found the account field, use position to guess password field.");
            mCandidateNode.add(mFieldNodes.get(nIndexAccountField + 1));
            addFields("password", mFieldNodes.get(nIndexAccountField + 1), fields);
        }
        // The password needs an index above 0 to have a preceding node; a password at index 0
        // leads to no username guess.
        if (nIndexPwField > 0) {
            Log.debug("Only found the password field, use position to guess account field.");
            mCandidateNode.add(mFieldNodes.get(nIndexPwField - 1));
            addFields("username", mFieldNodes.get(nIndexPwField - 1), fields);
        }
    }

    public List<AssistStructure.ViewNode> getCandidateNode() {
        // Returns the list itself, so it keeps growing with later matches until the next
        // getLatestAssistStructure call.
        return mCandidateNode;
    }

    public String parsePackageName(AssistStructure structure) {
        // Package of the activity the structure was captured from.
        return structure.getActivityComponent().getPackageName();
    }

    /**
     * Reset the candidate nodes and return the structure of the latest fill context.
     */
    public AssistStructure getLatestAssistStructure(@NonNull SaveRequest request) {
        mCandidateNode = new ArrayList<>();
        List<FillContext> fillContexts = request.getFillContexts();
        return fillContexts.get(fillContexts.size() - 1).getStructure();
    }
}
