/*
 * Converts a passcard's attribute object to and from JSON with Gson's streaming API. Reading is
 * lenient, so unexpected shapes still yield an AttrBean. Reading gathers Imported, AccountHash,
 * QueryStrHash, HasMemo and Strength.Value into locals that start at defaults, then builds the
 * bean at the end. Writing emits those keys plus LastUseTime. An array or any other token in place
 * of the object is consumed and gives a bean made only of defaults.
 */
package com.pelsavio.directpass.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttrBeanTypeAdapter extends TypeAdapter<UserDataResponse.DataBean.PasscardBean.AttrBean> {
	static final Logger Log = LoggerFactory.getLogger(AttrBeanTypeAdapter.class);
	@Override
	public UserDataResponse.DataBean.PasscardBean.AttrBean read(JsonReader reader) throws IOException {
		// These defaults apply when a key is absent or has the wrong type: strength 0, no memo,
		// not imported and empty hashes.
		UserDataResponse.DataBean.PasscardBean.AttrBean.StrengthBean strength = new UserDataResponse.DataBean.PasscardBean.AttrBean.StrengthBean(0);
		boolean hasMemo = false;
		String accountHash ="";
		boolean imported = false;
		String queryStringHash ="";
		JsonToken jsonToken = reader.peek();
		int intValue;
		if(jsonToken== JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				switch (name) {
					case "Imported":
						imported = reader.nextBoolean();
						break;
					case "AccountHash":
						if (reader.peek() == JsonToken.STRING) {
							accountHash = reader.nextString();
						} else {
							reader.skipValue();
						}
						break;
					case "QueryStrHash":
						if (reader.peek() == JsonToken.STRING) {
							queryStringHash = reader.nextString();
						} else {
							reader.skipValue();
						}
						break;
					case "HasMemo":
						if (reader.peek() == JsonToken.BOOLEAN) {
							hasMemo = reader.nextBoolean();
						} else {
							reader.skipValue();
						}
						break;
					case "Strength":
						if (reader.peek() == JsonToken.BEGIN_OBJECT) {
							reader.beginObject();
							// Only the first key inside Strength is examined. An empty object
							// yields null here and leaves strength at its default.
							String tagName = reader.hasNext() ? reader.nextName() : null;
							if ("Value".equals(tagName)) {
								// A non-numeric Value such as true is skipped, and strength stays
								// 0; {"Value":3} yields StrengthBean(3).
								intValue = -1;
								JsonToken token = reader.peek();
								if (token == JsonToken.NUMBER) {
									intValue = reader.nextInt();
									strength = new UserDataResponse.DataBean.PasscardBean.AttrBean.StrengthBean(intValue);
								} else {
									if (token == JsonToken.BOOLEAN) {
										reader.skipValue();
									} else {
										reader.skipValue();
									}
								}
							} else if (tagName != null) {
								reader.skipValue();
							}
							reader.endObject();
						} else {
							reader.skipValue();
						}
						break;
					case "LastUseTime":
						reader.skipValue();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}else if(jsonToken==JsonToken.BEGIN_ARRAY){
			// The array is drained element by element, so the reader ends just past its closing
			// bracket.
			reader.beginArray();
			while (reader.hasNext()) {
				reader.skipValue();
			}
			reader.endArray();
		}else{
			//may need to add discard and handle other situations
			Log.error("jsonToken:"+jsonToken.toString());
			reader.skipValue();
		}
			// The final argument is always 0, because the LastUseTime value is skipped rather than
			// read.
			return new UserDataResponse.DataBean.PasscardBean.AttrBean(strength, imported, accountHash, hasMemo, queryStringHash, 0);
	}

	@Override
	public void write(JsonWriter out, UserDataResponse.DataBean.PasscardBean.AttrBean value) throws IOException {
		out.beginObject();
		out.name("Imported").value(value.isImported());
		out.name("Strength");
		out.beginObject();
		// A null strength still writes Strength as an empty object, which read turns back into
		// strength 0.
		if (value.getStrength() != null) {
			out.name("Value");
			out.value(value.getStrength().getValue());
		}
		out.endObject();
		out.name("AccountHash").value(value.getAccountHash());
		out.name("HasMemo").value(value.isHasMemo());
		out.name("QueryStrHash").value(value.getQueryStrHash());
		out.name("LastUseTime").value(value.getLastUseTime());
		out.endObject();
	}
}
