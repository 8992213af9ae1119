/*
 * Holds a text and its language code, and reads or writes it through its own Gson adapter, so the
 * JSON may be either a plain string or an object with "-lang" and "#text" keys. Reading a string
 * fills only the text. Writing a non-null value always produces the object form and leaves out
 * null fields.
 */
package com.siemens.components.tools.datamodel;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

@com.google.gson.annotations.JsonAdapter(TextWithLang.JsonAdapter.class)
public class TextWithLang implements Serializable {
    private static final long serialVersionUID = 32168146584779214L;
    @SerializedName("-lang")
    public String lang;
    @SerializedName("#text")
    public String text;

    public static class JsonAdapter extends TypeAdapter<TextWithLang> {

        @Override
        public void write(JsonWriter out, TextWithLang value) throws IOException {
            // A null value is written as JSON null instead of an empty object.
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            if (value.lang != null) out.name("-lang").value(value.lang);
            if (value.text != null) out.name("#text").value(value.text);
            out.endObject();

        }

        @Override
        public TextWithLang read(JsonReader in) throws IOException {
            TextWithLang output = null;
            // Handles three token shapes: null returns null, a string such as "Hi" gives text "Hi"
            // with a null lang, and anything else is read as an object.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else if (in.peek() == JsonToken.STRING) {
                output = new TextWithLang();
                output.text = in.nextString();
            } else {
                output = new TextWithLang();
                in.beginObject();
                while (in.hasNext()) {
                    switch (in.nextName()) {
                    case "-lang":
                        output.lang = in.nextString();
                        break;
                    case "#text":
                        output.text = in.nextString();
                        break;
                    // Unknown keys are skipped, so extra fields in the object do not break
                    // reading.
                    default:
                        in.skipValue();
                        break;
                    }
                }
                in.endObject();
            }

            return output;
        }
    }
}
