package qp

import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** A JSON object: Gson reads it from a string and writes it as it is (e.g. as a request body). */
@JsonAdapter(j_2.Adapter::class)
class j_2(val json: JsonObject = JsonObject()) {

    fun r(key: String, value: String?) {
        json.addProperty(key, value)
    }

    class Adapter : TypeAdapter<j_2>() {
        override fun write(out: JsonWriter, value: j_2?) {
            if (value == null) out.nullValue() else Streams.write(value.json, out)
        }

        override fun read(reader: JsonReader): j_2 = j_2(Streams.parse(reader).asJsonObject)
    }
}
