package com.dormelor.tempo.communication;

import com.dormelor.tempo.communication.workstationAgent.WorkstationAgent;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.DeploymentLogService;
import com.dormelor.tempo.engine.service.ProjectService;
import com.dormelor.tempo.stub.server.TempoServerStandIn;
import com.dormelor.tempo.workstation.log.Log;
import com.dormelor.tempo.workstation.log.Logger;
import com.google.gson.Gson;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A workflow run through the workstation's own agent against the Tempo server stand-in: the
 * statuses follow the links from the start, and the finished deployment log is kept.
 */
class AgentSocketServerTest {

    /** deploy -SUCCESS-> stop (skipped) -SUCCESS-> Success node; deploy -FAIL-> Fail node. */
    private static final String PROJECT = "{'name':'AgentSocketServerTest','machines':[{'machineId':700001,'name':'m1'}],"
            + "'environments':[{'environmentId':700002,'name':'Dev','machineGroups':[{'machineGroupId':700003,'name':'web','machines':[{'machineId':700001}]}]}],"
            + "'components':[{'componentId':700004,'name':'C','versions':[{'versionId':700005,'version':'1.0'}]}],"
            + "'tools':[{'toolId':700006,'name':'Tomcat','toolMappingId':'Application.ApacheTomcat','machineGroups':[{'machineGroupId':700003}],"
            + "  'actions':[{'actionId':700007,'name':'Deploy'},{'actionId':700008,'name':'Stop'}]},"
            + "  {'toolId':700009,'name':'WorkFlowStatus','toolMappingId':'TempoGeneral.WorkFlowStatus','actions':[{'actionId':700010,'name':'Success'},{'actionId':700011,'name':'Fail'}]}],"
            + "'workFlows':[{'workFlowId':700012,'name':'W','component':{'componentId':700004},"
            + "  'flowActions':[{'flowActionId':{'id':1},'name':'deploy','skipped':'false','action':{'actionId':700007}},"
            + "    {'flowActionId':{'id':2},'name':'stop','skipped':'true','action':{'actionId':700008}},"
            + "    {'flowActionId':{'id':3},'name':'Success','skipped':'false','action':{'actionId':700010}},"
            + "    {'flowActionId':{'id':4},'name':'Fail','skipped':'false','action':{'actionId':700011}}],"
            + "  'linkFlowActions':[{'fromFlowAction':{'flowActionId':{'id':1}},'toFlowAction':{'flowActionId':{'id':2}},'type':'SUCCESS'},"
            + "    {'fromFlowAction':{'flowActionId':{'id':2}},'toFlowAction':{'flowActionId':{'id':3}},'type':'SUCCESS'},"
            + "    {'fromFlowAction':{'flowActionId':{'id':1}},'toFlowAction':{'flowActionId':{'id':4}},'type':'FAIL'}]}]}";

    @Test
    void runsAWorkflowAlongItsLinksAndKeepsItsDeploymentLog() throws Exception {
        TempoServerStandIn.start();
        FxToolkit.registerPrimaryStage();
        // Single quotes are swapped for double quotes so PROJECT becomes valid JSON, which means
        // no value in PROJECT may contain an apostrophe.
        Project project = ProjectService.getInstance().addByUser(new Gson().fromJson(PROJECT.replace('\'', '"'), Project.class), "admin");
        // The logger discards everything, so only property-change events reach the test.
        WorkstationAgent agent = new WorkstationAgent(new Logger() {
            @Override
            public void logNow(Log log) {
            }

            @Override
            public void update() {
            }
        });
        // Unbounded queue filled on the agent's side and drained by the test thread, so events
        // that arrive before polling starts are not lost.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        agent.addPropertyChangeListener(event -> {
            if (event.getPropertyName().equals("NEW_DEPLOYMENTLOG")) {
                // For NEW_DEPLOYMENTLOG the ids sit in the old value; joining the workflow and
                // environment ids gives "NEW_DEPLOYMENTLOG 700012 700002".
                events.add("NEW_DEPLOYMENTLOG " + String.join(" ", (String[]) event.getOldValue()));
            } else if (event.getNewValue() instanceof String[]) {
                String[] content = (String[]) event.getNewValue();
                // content[0] is the flow action id and content[1] its status; status nodes also
                // carry content[3], e.g. "FLOWACTION_STATUS 3 WORKFLOW_STATUS_NODE
                // WORKFLOW_STATUS_SUCCESS_NODE". Other properties keep only content[1].
                events.add(event.getPropertyName().equals("FLOWACTION_STATUS")
                        ? "FLOWACTION_STATUS " + content[0] + " " + content[1] + (content[1].equals("WORKFLOW_STATUS_NODE") ? " " + content[3] : "")
                        : event.getPropertyName() + " " + content[1]);
            }
        });

        agent.connect();
        // Arguments are the saved project id, workflow W, environment Dev and version 1.0 from
        // PROJECT; "Tomcat" matches the tool name there.
        agent.sendPacket(new Packet(Packet.COMMAND.EXECUTE_WORKFLOW, agent.agentName,
                new String[]{String.valueOf(project.getProjectId()), "700012", "700002", "Tomcat", "700005"}, "Server"));
        List<String> received = new ArrayList<>();
        // Exactly ten events are expected; poll returns null after ten seconds with nothing
        // queued, so a missing event shows up as null and fails the comparison instead of hanging.
        for (int i = 0; i < 10; i++) {
            received.add(events.poll(10, TimeUnit.SECONDS));
        }
        // The agent is told to disconnect before asserting, so a failed assertion does not leave
        // it running.
        agent.sendPacket(new Packet(Packet.COMMAND.NOTIFY_DISCONNECTED, agent.agentName, new String[]{"disconnect"}, "Server"));

        // Order follows the links: deploy (1) succeeds, stop (2) is marked skipped and reports
        // SKIP yet its SUCCESS link still reaches node 3, and node 4 hangs off deploy's FAIL link,
        // so it is reported as skipped.
        assertEquals(List.of("NEW_DEPLOYMENTLOG 700012 700002", "WORKFLOW_STATUS START",
                "FLOWACTION_STATUS 1 IN_PROGRESS", "FLOWACTION_STATUS 1 SUCCESS",
                "FLOWACTION_STATUS 2 IN_PROGRESS", "FLOWACTION_STATUS 2 SKIP",
                "FLOWACTION_STATUS 3 IN_PROGRESS", "FLOWACTION_STATUS 3 WORKFLOW_STATUS_NODE WORKFLOW_STATUS_SUCCESS_NODE",
                "FLOWACTION_STATUS 4 WORKFLOW_STATUS_NODE WORKFLOW_STATUS_FAIL_NODE_SKIP", "WORKFLOW_STATUS SUCCESS"), received);
        // The lookup workflow is built from its id alone.
        Set<DeploymentLog> logs = DeploymentLogService.getInstance().getByWorkFlow(new WorkFlow(700012));
        assertEquals(1, logs.size());
        DeploymentLog log = logs.iterator().next();
        // Environment is stored as id and name joined by a comma; the count 4 shows the skipped
        // stop and both status nodes are logged alongside deploy.
        assertEquals(List.of("SUCCESS", "700002,Dev", "1.0", 4), List.of(log.getStatus(), log.getEnvironment(), log.getVersion(),
                log.getFlowActionExecuteLogs().size()));
        FlowActionExecuteLog deploy = log.getFlowActionExecuteLogs().stream().filter(l -> l.getFlowActionId() == 1).findFirst().get();
        // Deploy ran on m1, the only machine in group web, which is both in Dev and mapped to the
        // Tomcat tool.
        assertEquals("m1", deploy.getActionExecuteLogs().iterator().next().getMachineName());
    }
}
