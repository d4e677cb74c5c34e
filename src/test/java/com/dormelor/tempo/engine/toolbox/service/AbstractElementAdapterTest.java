/*
 * Reads a toolbox document with Gson, with AbstractElementAdapter registered for ScriptTag as
 * ToolBoxService reads it. Each script tag comes out as the concrete class named by its "type"
 * field, with its fields taken from "properties". An element whose type names no known tag makes
 * the read fail with JsonParseException.
 */
package com.dormelor.tempo.engine.toolbox.service;

import com.dormelor.tempo.engine.toolbox.model.ExecuteTag;
import com.dormelor.tempo.engine.toolbox.model.IncludeFileTag;
import com.dormelor.tempo.engine.toolbox.model.Platform;
import com.dormelor.tempo.engine.toolbox.model.ScriptTag;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A toolbox document read as ToolBoxService reads it.
 */
class AbstractElementAdapterTest {

    /**
     * The adapter is registered for the abstract ScriptTag only; every other type in the document
     * is read by Gson's default mapping.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(ScriptTag.class, new AbstractElementAdapter()).create();

    @Test
    void readsEachScriptTagAsTheClassItsTypeNames() {
        String json = "{'automationTools':['Local'],'toolGroups':[{'toolGroupId':'Web','tools':[{'toolId':'Server','toolActions':[{'actionId':'deploy',"
                + "'actionScripts':[{'scriptId':'s','platformList':[{'platFormId':'Linux','scriptTags':["
                + "{'type':'IncludeFileTag','properties':{'includeFileSource':'a.sh','includeFileDestination':'/tmp'}},"
                + "{'type':'ExecuteTag','properties':{'executeCommand':'sh /tmp/a.sh','injectProperties':true}}]}]}]}]}]}]}";

        ToolBox toolBox = gson.fromJson(json.replace('\'', '"'), ToolBox.class);
        Platform linux = toolBox.getToolGroups().get(0).getTools().get(0).getToolActions().get(0).getActionScripts().get(0).getPlatformList().get(0);
        List<ScriptTag> tags = linux.getScriptTags();

        // assertInstanceOf returns the tag already cast, so the class-specific getter can be
        // checked in the same line.
        assertEquals("/tmp", assertInstanceOf(IncludeFileTag.class, tags.get(0)).getIncludeFileDestination());
        assertEquals("sh /tmp/a.sh", assertInstanceOf(ExecuteTag.class, tags.get(1)).getExecuteCommand());
    }

    @Test
    void refusesAnUnknownTagType() {
        // "Other" names no tag class, so the adapter throws instead of returning null or a default
        // tag.
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"type\":\"Other\",\"properties\":{}}", ScriptTag.class));
    }
}
