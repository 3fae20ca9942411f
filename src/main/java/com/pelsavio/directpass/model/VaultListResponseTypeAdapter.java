/*
 * Reads a vault list reply by hand instead of by reflection, so the "data" key can arrive as an
 * array, a string or any other value. It walks the top-level object key by key, keeps returncode,
 * parses an array into DataBean objects with a nested Gson, and skips every other key, then always
 * returns a new VaultListResponse. write emits returncode and the list, the list as a string
 * holding its JSON text.
 */
package com.pelsavio.directpass.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultListResponseTypeAdapter extends TypeAdapter<VaultListResponse> {

    static final Logger Log = LoggerFactory.getLogger(VaultListResponseTypeAdapter.class);

    @Override
    public VaultListResponse read(JsonReader jreader) throws IOException {

        // Starts empty, so a reply that is not an object, or that lacks returncode, still yields
        // "" rather than null.
        String rc = "";
        List<VaultListResponse.DataBean> dataBeanList = null;
        if (jreader.peek() == JsonToken.BEGIN_OBJECT) {
            jreader.beginObject(); // Start processing the JSON object
            while (jreader.hasNext()) { // Loop through all keys
                switch (jreader.nextName()) { // Fetch the next key

                    case "returncode":
                        // nextString also accepts a JSON number, so 0 and "0" both give "0"; an
                        // empty data string read later can replace this value.
                        rc = jreader.nextString();
                        break;
                    case "data":
                        Log.debug("data peek:" + jreader.peek());
                        if( jreader.peek() == JsonToken.BEGIN_ARRAY )
                        {
                            // The anonymous TypeToken subclass keeps the List<DataBean> element
                            // type that erasure would otherwise lose, so Gson builds DataBean
                            // objects rather than maps.
                            Type listType = new TypeToken<List<VaultListResponse.DataBean>>(){}.getType();
                            dataBeanList = new Gson().fromJson(jreader, listType);
                        }
                        else if( jreader.peek() == JsonToken.STRING)
                        {
                            String data = jreader.nextString();
                            // A non-empty data string is read and dropped, so data stays null; an
                            // empty one is reported through its own return code.
                            if( TextUtils.isEmpty(data))
                            {
                                // Key order decides the final code: with
                                // {"returncode":"0","data":""} this value replaces "0", but with
                                // data first a later returncode overwrites it.
                                rc = String.valueOf(49010007);
                            }
                        }
                        else
                        {
                            jreader.skipValue();
                        }

                        break;
                    default:
                        jreader.skipValue(); // Skip values of other keys
                        break;
                }
            }
            jreader.endObject();

        }
        VaultListResponse vl = new VaultListResponse();
        vl.setReturncode(rc);
        vl.setData(dataBeanList);
        return vl;
    }

    @Override
    public void write(JsonWriter writer, VaultListResponse value) throws IOException {

        writer.beginObject();
        writer.name("returncode").value(value.getReturncode());
        writer.name("data").value(new Gson().toJson(value.getData()));
        writer.endObject();

    }
}
