/*
 * Lazily created singleton that fetches the toolbox as JSON from the workstation web resource and
 * turns it into a ToolBox with Gson. A custom adapter lets the abstract ScriptTag entries become
 * concrete tags. Any failure is printed and returned as null, so callers must check the result.
 */
package com.dormelor.tempo.engine.toolbox.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.service.TempoWorkstationService;
import com.dormelor.tempo.engine.toolbox.model.ScriptTag;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;

public class ToolBoxService {

	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/toolbox";
	
	private static ToolBoxService instance = null;

	private ToolBoxService() {
		tempoWorkstationService = new TempoWorkstationService();
	}

	public static ToolBoxService getInstance() {
		if (instance == null) {
			instance = new ToolBoxService();
		}

		return instance;
	}
	

	public ToolBox get() throws TempoEngineException {
		try {
			// The base resource comes from the workstation service, and "/get" is appended to
			// "/toolbox". The result is kept in the shared field on every call.
			service = tempoWorkstationService.getWebResource(path).path("/get");
			String jsonString = service.accept("application/json").get(String.class);
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Gson cannot build an abstract type by itself, so this adapter is what turns the
			// scriptTags entries into concrete subclasses.
			gsonBuilder.registerTypeAdapter(ScriptTag.class, new AbstractElementAdapter());
			Gson gson = gsonBuilder.create();
			ToolBox toolBox = gson.fromJson(jsonString, ToolBox.class);

			return toolBox;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
