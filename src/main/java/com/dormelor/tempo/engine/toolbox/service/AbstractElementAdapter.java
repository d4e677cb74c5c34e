/*
 * Gson deserializer for ScriptTag that picks the concrete class from the "type" string and reads
 * the "properties" object into it through the context, so nested fields follow the same Gson's
 * rules.
 */
package com.dormelor.tempo.engine.toolbox.service;

import com.dormelor.tempo.engine.toolbox.model.ExecuteTag;
import com.dormelor.tempo.engine.toolbox.model.IncludeFileTag;
import com.dormelor.tempo.engine.toolbox.model.ScriptTag;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a script tag of the toolbox, written as {"type": "ExecuteTag" | "IncludeFileTag",
 * "properties": {...}}, as the tag class that its type names.
 */
public class AbstractElementAdapter implements JsonDeserializer<ScriptTag> {

	@Override
	public ScriptTag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		String type = jsonObject.get("type").getAsString();
		JsonElement properties = jsonObject.get("properties");
		// Matches the simple class name exactly and case-sensitively, so renaming ExecuteTag or
		// IncludeFileTag changes which JSON is accepted.
		if (type.equals(ExecuteTag.class.getSimpleName())) {
			return context.deserialize(properties, ExecuteTag.class);
		} else if (type.equals(IncludeFileTag.class.getSimpleName())) {
			return context.deserialize(properties, IncludeFileTag.class);
		}
		// Any other type stops the whole parse with this exception; a tag without a "type" key
		// fails earlier, since get returns null for it.
		throw new JsonParseException("Unknown script tag type: " + type);
	}
}
