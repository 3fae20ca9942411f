/*
 * Converts between a fixed seven-field note template and its JSON text. createNoteTemplateData
 * writes six item strings and a note string under the keys "item1:" to "item6:" and "note:".
 * getParseData reads such text back into a SparseArray keyed 1 to 7 in the same order. Text that
 * is not JSON, or a JSON object with none of the seven keys, comes back whole under key -1, so
 * callers can treat it as free text. Each header constant is paired with one index constant, and
 * both methods depend on those pairs matching.
 */
package com.pelsavio.directpass.fragment.note;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteTemplateUtils {

    public static final String NOTE_TEMPLATE_HEADER_ITEM_1 = "item1:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_2 = "item2:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_3 = "item3:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_4 = "item4:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_5 = "item5:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_6 = "item6:";
    public static final String NOTE_TEMPLATE_HEADER_ITEM_NOTE = "note:";

    /**
     * Key under which getParseData stores the unparsed input when no template field can be read.
     */
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_UNDEFINE = -1;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_1 = 1;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_2 = 2;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_3 = 3;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_4 = 4;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_5 = 5;
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_6 = 6;
    /**
     * The note field follows the six items, at index 7.
     */
    public static final int NOTE_TEMPLATE_HEADER_ITEM_INDEX_NOTE = 7;

    /**
     * JSONObject.put drops the key when the value is null, so a null field is absent from the
     * output and reads back as missing in getParseData rather than as an empty string.
     */
    public static String createNoteTemplateData(String item1, String item2, String item3, String item4, String item5, String item6, String note) {
        JSONObject outJo = new JSONObject();
        try {
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_1, item1);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_2, item2);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_3, item3);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_4, item4);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_5, item5);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_6, item6);
            outJo.put(NOTE_TEMPLATE_HEADER_ITEM_NOTE, note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outJo.toString();
    }

    /**
     * Each key that is present and not JSON null lands at its index, and optString turns
     * non-string values into their text. Example: {"item1:":"a","note:":"b"} gives {1:"a", 7:"b"},
     * while the plain text hello fails to parse and gives {-1:"hello"}.
     */
    public static SparseArray<String> getParseData(String inData) {
        SparseArray<String> returnData = new SparseArray<>();
        JSONObject inJo;
        try {
            inJo = new JSONObject(inData);
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_1)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_1, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_1));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_2)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_2, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_2));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_3)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_3, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_3));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_4)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_4, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_4));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_5)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_5, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_5));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_6)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_6, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_6));
            }
            if (!inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_NOTE)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_NOTE, inJo.optString(NOTE_TEMPLATE_HEADER_ITEM_NOTE));
            }
            // Valid JSON with none of the seven fields, such as {}, is kept whole under -1 like
            // free text; if at least one field is present, -1 is not set.
            if (inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_1)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_2)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_3)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_4)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_5)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_6)
                    && inJo.isNull(NOTE_TEMPLATE_HEADER_ITEM_NOTE)) {
                returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_UNDEFINE, inData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the raw input is still returned, so its text is not lost.
            returnData.put(NOTE_TEMPLATE_HEADER_ITEM_INDEX_UNDEFINE, inData);
        }
        return returnData;
    }

}
