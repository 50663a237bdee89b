/*
 * Gson type adapter for error response data that can arrive as either a plain string or an object.
 * A string becomes the message of a new data object. An object is parsed by the injected Gson. Any
 * other token is skipped and yields an empty data object. The gson field must be set before
 * reading an object or writing, since getGson throws when it is null.
 */
package com.lantavia.karma.http.response;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.api.response.ServerResponse.ErrorBody;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorDataAdapter extends TypeAdapter<ErrorBody.ResponseData> {

    public Gson gson;

    // Error data may arrive either as a plain message string or as an object
    @Override
    public ErrorBody.ResponseData read(JsonReader reader) throws IOException {
        JsonToken token;
        if (reader == null) {
            token = null;
        } else {
            token = reader.peek();
        }

        // A null reader also yields an empty data object rather than an exception.
        if (token == null) {
            return new ErrorBody.ResponseData();
        } else {
            switch (token) {
                case STRING:
                    ErrorBody.ResponseData data = new ErrorBody.ResponseData();
                    data.setMessage(reader.nextString());
                    return data;
                case BEGIN_OBJECT:
                    Object parsed = this.getGson().fromJson(reader, ErrorBody.ResponseData.class);
                    return (ErrorBody.ResponseData) parsed;
                default:
                    // Consumes the value, such as a number, array or null, so the reader is
                    // positioned at the next token.
                    reader.skipValue();
                    return new ErrorBody.ResponseData();
            }
        }
    }

    public final Gson getGson() {
        Gson gson = this.gson;
        if (gson != null) {
            return gson;
        } else {
            // This call throws UninitializedPropertyAccessException, so the return below is never
            // reached.
            Intrinsics.throwUninitializedPropertyAccessException("gson");
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, ErrorBody.ResponseData data) throws IOException {
        if (writer != null) {
            // Writes the serialized data as one JSON string value, so the output holds escaped
            // JSON text rather than a nested object.
            writer.value(this.getGson().toJson(data));
        }
    }
}
