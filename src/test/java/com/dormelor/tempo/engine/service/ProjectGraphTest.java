/*
 * Checks that ObjectReferenceMappingService turns a Gson-parsed project, whose references are
 * separate id-only objects, into one linked graph, and that ObjectValidateService then reasons
 * over that graph. The project is parsed and mapped again before each test. One test checks object
 * identity and back-references; one checks which environments, components, tools and machine
 * groups may be removed; one checks that parameter references are found by whole name and can be
 * renamed in place.
 */
package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.google.gson.Gson;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A project as the server sends it (every reference a separate copy carrying only its id),
 * re-linked by ObjectReferenceMappingService, then checked by ObjectValidateService.
 */
class ProjectGraphTest {

    /**
     * Ids are chosen so that used and unused items sit side by side: group 9 and component 12
     * exist only for the deletion checks, tool 13 with action 14 is referenced by nothing, and
     * environment 10 holds only the empty group 11. The property values tell "home" from
     * "homeDir".
     */
    private static final String PROJECT = "{'projectId':1,'name':'P',"
            + "'machines':[{'machineId':2,'name':'m1'}],"
            + "'environments':[{'environmentId':3,'name':'Dev','machineGroups':[{'machineGroupId':4,'name':'web','machines':[{'machineId':2}]},"
            + "  {'machineGroupId':9,'name':'spare','machines':[]}]},"
            + "  {'environmentId':10,'name':'Idle','machineGroups':[{'machineGroupId':11,'name':'g','machines':[]}]}],"
            + "'components':[{'componentId':5,'name':'C','versions':[{'versionId':6,'version':'1.0'}],'machineGroups':[{'machineGroupId':9}]},"
            + "  {'componentId':12,'name':'Unused'}],"
            + "'tools':[{'toolId':7,'name':'T','machineGroups':[{'machineGroupId':4}],"
            + "  'toolProperties':[{'name':'home','value':'{env.home}/bin'}],"
            + "  'actions':[{'actionId':8,'name':'deploy','actionProperties':[{'actionPropertyId':15,'name':'dir','value':'{env.homeDir}'}]}]},"
            + "  {'toolId':13,'name':'Spare','actions':[{'actionId':14,'name':'noop'}]}],"
            + "'workFlows':[{'workFlowId':20,'name':'W','component':{'componentId':5},"
            + "  'flowActions':[{'flowActionId':{'id':1},'name':'a','action':{'actionId':8},"
            + "    'flowActionProperties':[{'newValue':'{env.home}','actionProperty':{'actionPropertyId':15}}]}]}]}";

    private Project project;

    @BeforeEach
    void mapProject() {
        // Single quotes become double quotes so the string parses as JSON.
        project = ObjectReferenceMappingService.getInstance().mapProject(new Gson().fromJson(PROJECT.replace('\'', '"'), Project.class));
    }

    @Test
    void relinksEveryReferenceToTheProjectsOwnInstances() {
        // Each item is fetched from the project's own maps, so the assertSame checks below compare
        // against the instances the project owns.
        Environment dev = project.getEnvironmentsMap().get(3);
        MachineGroup web = project.getAllMachineGroupsMap().get(4);
        // Tools are looked up in the collection by id rather than through a map.
        Tool tool = project.getTools().stream().filter(t -> t.getToolId() == 7).findFirst().get();
        Component component = project.getComponentsMap().get(5);
        WorkFlow workFlow = project.getAllWorkFlowsMap().get(20);

        // assertSame, not assertEquals: each reference must be the project's instance, not the
        // id-only copy Gson produced.
        assertSame(project, dev.getProject());
        assertSame(dev, web.getEnvironment());
        assertSame(project.getMachinesMap().get(2), web.getMachines().iterator().next());
        assertSame(web, tool.getMachineGroups().iterator().next());
        // web lists tool T even though PROJECT names the group only on the tool's side, so
        // back-references are filled in during mapping.
        assertTrue(web.getTools().contains(tool));
        // Likewise group 9 gains component 5 from the component's machineGroups list.
        assertTrue(project.getAllMachineGroupsMap().get(9).getComponents().contains(component));
        assertSame(component, workFlow.getComponent());
        assertSame(project.getAllToolActionsMap().get(8), workFlow.getFlowActions().iterator().next().getAction());
        assertSame(tool, project.getAllToolActionsMap().get(8).getTool());
    }

    @Test
    void refusesToDeleteWhatIsStillInUse() {
        ObjectValidateService validate = ObjectValidateService.getInstance();
        Tool usedTool = project.getAllToolActionsMap().get(8).getTool();
        Tool spareTool = project.getAllToolActionsMap().get(14).getTool();

        // Dev holds used groups (4 serves tool T, 9 serves component 5), while Idle holds only the
        // empty group 11, so only Idle may be deleted.
        assertFalse(validate.validateEnvironmentDeletion(project.getEnvironmentsMap().get(3)));
        assertTrue(validate.validateEnvironmentDeletion(project.getEnvironmentsMap().get(10)));
        // Component 5 is used by workflow 20; component 12 is used by nothing.
        assertFalse(validate.validateComponentDeletion(project.getComponentsMap().get(5)));
        assertTrue(validate.validateComponentDeletion(project.getComponentsMap().get(12)));
        // Tool deletion returns the blocking uses rather than a boolean: one entry for T, whose
        // action 8 is used by workflow 20, and none for Spare.
        assertEquals(1, validate.validateToolDeletion(usedTool).size());
        assertTrue(validate.validateToolDeletion(spareTool).isEmpty());
        // Group 4 in Dev holds m1 and serves tool T, while group 11 in Idle is empty and unused,
        // and the two give opposite answers.
        assertFalse(validate.validateMachineRemoval(project.getAllMachineGroupsMap().get(4), project.getEnvironmentsMap().get(3)));
        assertTrue(validate.validateMachineRemoval(project.getAllMachineGroupsMap().get(11), project.getEnvironmentsMap().get(10)));
    }

    @Test
    void findsParameterReferencesByWholeName() {
        ObjectValidateService validate = ObjectValidateService.getInstance();

        // "home" matches "{env.home}/bin" on tool T and "{env.home}" on the flow action, but not
        // "{env.homeDir}" on action property 15, so matching is on the whole name, not a prefix.
        assertEquals(1, validate.validateToolProperty(project, "home", "env").size());
        assertEquals(1, validate.validateFlowActionProperty(project, "home", "env").size());
        assertTrue(validate.validateActionProperty(project, "home", "env").isEmpty());
        assertEquals(1, validate.validateActionProperty(project, "homeDir", "env").size());

        // Renaming replaces only the name inside the braces and keeps the rest of the value,
        // "{env.home}/bin" becoming "{env.root}/bin".
        validate.updateToolPropertyParam(project, "home", "env", "root");
        assertEquals("{env.root}/bin", project.getAllToolActionsMap().get(8).getTool().getToolProperties().iterator().next().getValue());
    }
}
