package com.dormelor.tempo.stub.server;

import com.dormelor.tempo.communication.Packet;
import com.dormelor.tempo.communication.Packet.COMMAND;
import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.TriggerActionExecuteLog;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionExecuteLog;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in for the Tempo server: the agent socket that WorkstationAgent talks to. It answers the
 * execute, pause, resume, stop, file and disconnect packets of the monitors, reports each flow
 * action's status in the order the links give, paced by the system property
 * {@code tempo.standIn.pace} (milliseconds, default 300), and keeps each run's deployment log in
 * StandInStore from its start: EXECUTING, PAUSE while paused, and its outcome at its end. Each
 * change to a stored log is made under the store's lock, which the REST services read it under.
 * It runs nothing on any machine.
 */
public class AgentSocketServer implements Runnable {

    /** Outcomes from best to worst; the worst one reached is a run's status. */
    private static final List<String> OUTCOMES = List.of("SUCCESS", "WARNING", "FAIL", "FORCE_STOP");

    /**
     * The services' Gson. The deployment logs of a workflow are left out of its JSON: they are kept
     * apart, and each one would otherwise carry all the earlier ones.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    return field.getName().equals("deploymentLogs") || field.getName().equals("cascadedDeploymentLogs");
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            }).create();

    private static SSLServerSocketFactory serverSocketFactory;
    private static InetAddress host;

    private final Socket socket;
    private ObjectOutputStream out;
    private String agentName;
    private String runName;
    private volatile boolean paused;
    private volatile boolean stopped;
    /** The logs of the latest run: its workflow's (in a cascaded run, the latest flow's) and the cascaded one. */
    private volatile DeploymentLog runningLog;
    private volatile CascadedDeploymentLog runningCascadedLog;

    private AgentSocketServer(Socket socket) {
        this.socket = socket;
    }

    /**
     * Opens the SSL server socket at serverHost:serverPort of config.properties (once). Its key pair
     * is made with the JDK's keytool into the trust store file the workstation reads, when that
     * file is missing.
     */
    public static synchronized void start() {
        if (serverSocketFactory != null) {
            return;
        }
        try {
            Configuration configuration = new Configuration("config.properties", null);
            String password = configuration.getTrustStorePassword();
            File keyStoreFile = new File(configuration.getTrustStoreLocation(), configuration.getTrustStoreFileName());
            if (!keyStoreFile.exists()) {
                keyStoreFile.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "tempo-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=Tempo Server Stand-in", "-storetype", "JKS", "-keystore", keyStoreFile.getPath(),
                        "-storepass", password, "-keypass", password).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + keyStoreFile);
                }
            }
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), null, null);

            host = InetAddress.getByName(configuration.getServerHostIP());
            ServerSocket serverSocket = context.getServerSocketFactory().createServerSocket(configuration.getServerPort(), 50, host);
            serverSocketFactory = context.getServerSocketFactory();
            daemon(() -> {
                while (true) {
                    try {
                        daemon(new AgentSocketServer(serverSocket.accept()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("The agent socket of the Tempo server stand-in did not start", e);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "tempo-stand-in-agent-socket");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Serves one workstation agent. The object stream header goes out first, because the agent
     * opens its input stream before its output stream.
     */
    @Override
    public void run() {
        try {
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                Packet packet = (Packet) in.readObject();
                agentName = packet.getSender();
                switch (packet.getCommand()) {
                    case EXECUTE_WORKFLOW:
                    case EXECUTE_TRIGGER_WORKFLOW:
                    case EXECUTE_CASCADED_WORKFLOW:
                        paused = false;
                        stopped = false;
                        daemon(() -> execute(packet));
                        break;
                    case PAUSE_WORKFLOW:
                    case PAUSE_CASCADED_WORKFLOW:
                        paused = true;
                        mark("PAUSE");
                        send(packet.getCommand(), null, runName, "PAUSE");
                        break;
                    case RESUME_WORKFLOW:
                    case RESUME_CASCADED_WORKFLOW:
                        paused = false;
                        mark("EXECUTING");
                        send(packet.getCommand(), null, runName, "RESUME");
                        break;
                    case STOP_WORKFLOW:
                    case STOP_CASCADED_WORKFLOW:
                        stopped = true;
                        break;
                    case EXECUTE_WORKFLOW_FILE:
                    case EXECUTE_CASCADED_WORKFLOW_FILE:
                        sendFile(packet);
                        break;
                    case NOTIFY_DISCONNECTED:
                        stopped = true;
                        send(COMMAND.NOTIFY_DISCONNECTED, null, "disconnect");
                        socket.close();
                        return;
                    default:
                        break;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            stopped = true;
            close();
        }
    }

    /** Gives the running logs that have not ended this status. */
    private void mark(String status) {
        synchronized (StandInStore.get()) {
            if (runningLog != null && runningLog.getEndTime() == null) {
                runningLog.setStatus(status);
            }
            if (runningCascadedLog != null && runningCascadedLog.getEndTime() == null) {
                runningCascadedLog.setStatus(status);
            }
        }
    }

    private void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The agent hands each packet to the FX thread from a thread of its own, so packets sent back
     * to back may be seen out of order; a short gap after each one keeps them in order.
     */
    private void send(COMMAND command, Object object, String... content) throws IOException {
        Packet packet = new Packet(command, host.getHostAddress(), content, agentName);
        packet.setObject(object);
        synchronized (this) {
            out.writeObject(packet);
            // Objects go out afresh each time, never as a reference to one sent earlier.
            out.reset();
            out.flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits one pace, and for as long as the run is paused, but no longer once the run is stopped;
     * true once it is stopped. The pace is read at each step, so a test may set it before a run.
     */
    private boolean pace() {
        try {
            long end = System.currentTimeMillis() + Long.getLong("tempo.standIn.pace", 300);
            while (!stopped && (paused || System.currentTimeMillis() < end)) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            stopped = true;
        }
        return stopped;
    }

    private void execute(Packet packet) {
        try {
            String[] content = packet.getContent();
            StandInStore store = StandInStore.get();
            if (packet.getCommand() == COMMAND.EXECUTE_CASCADED_WORKFLOW) {
                executeCascaded(store.cascadedWorkFlow(Integer.parseInt(content[1])));
                return;
            }
            // projectId, workFlowId, environmentId, automationTool, versionId
            WorkFlow workFlow = store.workFlow(Integer.parseInt(content[1]));
            Environment environment = store.environment(Integer.parseInt(content[2]));
            boolean withTrigger = packet.getCommand() == COMMAND.EXECUTE_TRIGGER_WORKFLOW;
            runName = workFlow.getName();
            DeploymentLog deploymentLog = newDeploymentLog(workFlow, environment, store.version(Integer.parseInt(content[4])));
            send(withTrigger ? COMMAND.NEW_TRIGGER_DEPLOYMENT : COMMAND.NEW_DEPLOYMENT, deploymentLog, content[1], content[2]);
            executeWorkFlow(deploymentLog, workFlow, environment, withTrigger, null);
        } catch (IOException e) {
            close();
        }
    }

    private static DeploymentLog newDeploymentLog(WorkFlow workFlow, Environment environment, Version version) {
        DeploymentLog deploymentLog = new DeploymentLog();
        deploymentLog.setDeploymentLogID(StandInStore.get().nextId());
        deploymentLog.setStartTime(new Date());
        deploymentLog.setStatus("EXECUTING");
        deploymentLog.setEnvironment(environment.getEnvironmentId() + "," + environment.getName());
        deploymentLog.setVersion(version.getVersion());
        deploymentLog.setWorkflowJson(GSON.toJson(workFlow));
        StandInStore.get().addDeploymentLog(workFlow.getWorkFlowId(), deploymentLog);
        return deploymentLog;
    }

    /**
     * Runs the trigger flow when asked, and the flow actions when there was none or it succeeded;
     * else none of them runs. The stored log takes the run's outcome and end time before the status
     * that ends the run. flowWorkFlowId is null outside a cascaded run. Returns the final status.
     */
    private String executeWorkFlow(DeploymentLog deploymentLog, WorkFlow workFlow, Environment environment, boolean withTrigger,
            String flowWorkFlowId) throws IOException {
        String status = "SUCCESS";
        runningLog = deploymentLog;
        for (boolean trigger : withTrigger ? new boolean[]{true, false} : new boolean[]{false}) {
            COMMAND workFlowStatus = trigger ? COMMAND.TRIGGER_WORKFLOW_STATUS : COMMAND.WORKFLOW_STATUS;
            send(workFlowStatus, null, workFlow.getName(), "START", flowWorkFlowId);
            status = runActions(deploymentLog, workFlow, environment, trigger, flowWorkFlowId, true);
            boolean last = !trigger || !status.equals("SUCCESS");
            if (last) {
                if (trigger) {
                    // The flow actions, none of them reached, are kept as skipped, or with the stop form of their status.
                    runActions(deploymentLog, workFlow, environment, false, flowWorkFlowId, false);
                }
                synchronized (StandInStore.get()) {
                    deploymentLog.setStatus(status);
                    deploymentLog.setEndTime(new Date());
                }
            }
            send(workFlowStatus, null, workFlow.getName(), status, flowWorkFlowId);
            if (last) {
                break;
            }
        }
        return status;
    }

    /**
     * Runs the flow actions (or trigger flow actions) of a workflow, or, when run is false, only
     * reports each one as not reached; returns the flow's status.
     */
    private String runActions(DeploymentLog deploymentLog, WorkFlow workFlow, Environment environment, boolean trigger,
            String flowWorkFlowId, boolean run) throws IOException {
        Map<Integer, Step> steps = new TreeMap<>();
        if (trigger) {
            for (TriggerFlowAction action : workFlow.getTriggerFlowActions()) {
                addActionStep(steps, action.getTriggerFlowActionId().getId(), action.getName(), action.getSkipped(), action.getAction(),
                        workFlow, environment, "TriggerFlowActionID");
            }
            for (TriggerLinkFlowAction link : workFlow.getTriggerLinkFlowActions()) {
                link(steps, link.getFromTriggerFlowAction().getTriggerFlowActionId().getId(),
                        link.getToTriggerFlowAction().getTriggerFlowActionId().getId(), link.getType());
            }
        } else {
            for (FlowAction action : workFlow.getFlowActions()) {
                addActionStep(steps, action.getFlowActionId().getId(), action.getName(), action.getSkipped(), action.getAction(),
                        workFlow, environment, "FlowActionID");
            }
            for (LinkFlowAction link : workFlow.getLinkFlowActions()) {
                link(steps, link.getFromFlowAction().getFlowActionId().getId(), link.getToFlowAction().getFlowActionId().getId(),
                        link.getType());
            }
        }
        COMMAND command = trigger ? COMMAND.TRIGGER_FLOWACTION_STATUS : COMMAND.FLOWACTION_STATUS;
        String[] status = {"SUCCESS"};
        List<Step> notReached = !run ? new ArrayList<>(steps.values()) : walk(steps, step -> {
            send(command, null, String.valueOf(step.id), "IN_PROGRESS", flowWorkFlowId);
            keep(deploymentLog, environment, trigger, step, "EXECUTING");
            boolean stop = pace();
            report(deploymentLog, environment, trigger, step, stop ? "FORCE_STOP" : step.skipped ? "SKIP" : null, flowWorkFlowId);
            if (step.node != null && !step.skipped && !stop) {
                status[0] = worse(status[0], step.node);
            }
            return "SUCCESS";
        });
        for (Step step : notReached) {
            report(deploymentLog, environment, trigger, step, stopped ? "FORCE_STOP" : "SKIP", flowWorkFlowId);
        }
        return stopped ? "FORCE_STOP" : status[0];
    }

    /**
     * Sends a flow action's outcome (suffix null for a plain success, else SKIP or FORCE_STOP, also
     * for the actions a run never reached; a status node reports its node result) and keeps it in
     * its execute log.
     */
    private void report(DeploymentLog deploymentLog, Environment environment, boolean trigger, Step step, String suffix,
            String flowWorkFlowId) throws IOException {
        String status = step.node == null ? (suffix == null ? "SUCCESS" : suffix)
                : "WORKFLOW_STATUS_" + step.node + "_NODE" + (suffix == null ? "" : "_" + suffix);
        // [2] is the flow workflow id in a cascaded run; the workflow monitor reads a trigger
        // node's result there, and a flow action node's result at [3].
        send(trigger ? COMMAND.TRIGGER_FLOWACTION_STATUS : COMMAND.FLOWACTION_STATUS, null, String.valueOf(step.id),
                step.node == null ? status : "WORKFLOW_STATUS_NODE", flowWorkFlowId != null ? flowWorkFlowId : status, status);
        keep(deploymentLog, environment, trigger, step, status);
    }

    /**
     * Keeps a flow action's execute log with one machine log per machine of the action's tool's
     * groups in the environment: made when the action starts (or, never reached, when the run
     * reports it), the same log takes each later status.
     */
    private static void keep(DeploymentLog deploymentLog, Environment environment, boolean trigger, Step step, String status) {
        String description = step.name + " : " + status;
        StandInStore store = StandInStore.get();
        synchronized (store) {
            if (trigger) {
                TriggerFlowActionExecuteLog actionLog = deploymentLog.getTriggerFlowActionExecuteLogs().stream()
                        .filter(log -> log.getTriggerFlowActionId() == step.id).findFirst().orElse(null);
                if (actionLog == null) {
                    actionLog = new TriggerFlowActionExecuteLog(deploymentLog, step.id, status, description);
                    for (String machine : machines(step, environment)) {
                        actionLog.getTriggerActionExecuteLogs().add(new TriggerActionExecuteLog(actionLog, status, null, machine));
                    }
                    store.add(deploymentLog.getTriggerFlowActionExecuteLogs(), actionLog);
                }
                actionLog.setStatus(status);
                actionLog.setDescription(description);
                for (TriggerActionExecuteLog machineLog : actionLog.getTriggerActionExecuteLogs()) {
                    machineLog.setStatus(status);
                    machineLog.setDescription(output(step, machineLog.getMachineName(), status));
                }
            } else {
                FlowActionExecuteLog actionLog = deploymentLog.getFlowActionExecuteLogs().stream()
                        .filter(log -> log.getFlowActionId() == step.id).findFirst().orElse(null);
                if (actionLog == null) {
                    actionLog = new FlowActionExecuteLog(deploymentLog, step.id, status, description);
                    for (String machine : machines(step, environment)) {
                        actionLog.getActionExecuteLogs().add(new ActionExecuteLog(actionLog, status, null, machine));
                    }
                    store.add(deploymentLog.getFlowActionExecuteLogs(), actionLog);
                }
                actionLog.setStatus(status);
                actionLog.setDescription(description);
                for (ActionExecuteLog machineLog : actionLog.getActionExecuteLogs()) {
                    machineLog.setStatus(status);
                    machineLog.setDescription(output(step, machineLog.getMachineName(), status));
                }
            }
        }
    }

    /** The machines of the action's tool's groups in the environment. */
    private static List<String> machines(Step step, Environment environment) {
        List<String> machines = new ArrayList<>();
        if (step.tool != null) {
            Set<Integer> toolGroupIds = step.tool.getMachineGroups().stream().map(MachineGroup::getMachineGroupId).collect(Collectors.toSet());
            environment.getMachineGroups().stream().filter(group -> toolGroupIds.contains(group.getMachineGroupId()))
                    .forEach(group -> group.getMachines().stream().map(Machine::getName).forEach(machines::add));
        }
        return machines;
    }

    private static String output(Step step, String machine, String status) {
        return step.name + " on " + machine + " : " + status + " (the Tempo server stand-in runs nothing)";
    }

    /** Runs the flow workflows of a cascaded workflow, each as a workflow run of its own. */
    private void executeCascaded(CascadedWorkFlow cascadedWorkFlow) throws IOException {
        StandInStore store = StandInStore.get();
        runName = cascadedWorkFlow.getName();
        CascadedDeploymentLog cascadedDeploymentLog = new CascadedDeploymentLog();
        cascadedDeploymentLog.setCascadedDeploymentLogId(store.nextId());
        cascadedDeploymentLog.setStartTime(new Date());
        cascadedDeploymentLog.setStatus("EXECUTING");
        cascadedDeploymentLog.setCascadedWorkflowJson(GSON.toJson(cascadedWorkFlow));
        store.addCascadedDeploymentLog(cascadedWorkFlow.getCascadedWorkFlowId(), cascadedDeploymentLog);
        runningCascadedLog = cascadedDeploymentLog;
        String cascadedWorkFlowId = String.valueOf(cascadedWorkFlow.getCascadedWorkFlowId());
        send(COMMAND.NEW_CASCADED_DEPLOYMENT, cascadedDeploymentLog, cascadedWorkFlowId);
        send(COMMAND.CASCADED_WORKFLOW_STATUS, null, cascadedWorkFlow.getName(), "START");

        Map<Integer, Step> steps = new TreeMap<>();
        for (FlowWorkFlow flowWorkFlow : cascadedWorkFlow.getFlowWorkFlows()) {
            int id = flowWorkFlow.getFlowWorkFlowId().getId();
            steps.put(id, new Step(id, flowWorkFlow.getName(), !"false".equals(flowWorkFlow.getSkipped()), null, null, flowWorkFlow));
        }
        for (LinkFlowWorkFlow link : cascadedWorkFlow.getLinkFlowWorkFlow()) {
            link(steps, link.getFromFlowWorkFlow().getFlowWorkFlowId().getId(), link.getToFlowWorkFlow().getFlowWorkFlowId().getId(),
                    link.getType());
        }
        String[] status = {"SUCCESS"};
        List<Step> notReached = walk(steps, step -> {
            if (step.skipped) {
                skipFlowWorkFlow(cascadedDeploymentLog, step);
                return "SUCCESS";
            }
            FlowWorkFlow flowWorkFlow = (FlowWorkFlow) step.source;
            String flowWorkFlowId = String.valueOf(step.id);
            send(COMMAND.FLOWWORKFLOW_STATUS, flowWorkFlowExecuteLog(step, "EXECUTING", null), flowWorkFlowId, "IN_PROGRESS");
            WorkFlow workFlow = store.workFlow(flowWorkFlow.getWorkFlow().getWorkFlowId());
            Environment environment = store.environment(flowWorkFlow.getEnvironment().getEnvironmentId());
            DeploymentLog deploymentLog = newDeploymentLog(workFlow, environment, store.version(flowWorkFlow.getVersion().getVersionId()));
            FlowWorkFlowExecuteLog executeLog = store.add(cascadedDeploymentLog.getFlowWorkFlowExecuteLogs(),
                    flowWorkFlowExecuteLog(step, "EXECUTING", deploymentLog));
            send(COMMAND.NEW_DEPLOYMENT, deploymentLog, String.valueOf(workFlow.getWorkFlowId()),
                    String.valueOf(environment.getEnvironmentId()), flowWorkFlowId);
            String flowStatus = executeWorkFlow(deploymentLog, workFlow, environment, "true".equals(flowWorkFlow.getTriggered()),
                    flowWorkFlowId);
            synchronized (store) {
                executeLog.setStatus(flowStatus);
                executeLog.setDescription(step.name + " : " + flowStatus);
            }
            // The log sent carries no deployment log: that one is stored and is sent no more.
            send(COMMAND.FLOWWORKFLOW_STATUS, flowWorkFlowExecuteLog(step, flowStatus, null), flowWorkFlowId, flowStatus);
            status[0] = worse(status[0], flowStatus);
            return flowStatus;
        });
        if (stopped) {
            status[0] = "FORCE_STOP";
        } else {
            for (Step step : notReached) {
                skipFlowWorkFlow(cascadedDeploymentLog, step);
            }
        }
        synchronized (store) {
            cascadedDeploymentLog.setStatus(status[0]);
            cascadedDeploymentLog.setEndTime(new Date());
        }
        send(COMMAND.CASCADED_WORKFLOW_STATUS, null, cascadedWorkFlow.getName(), status[0]);
    }

    private void skipFlowWorkFlow(CascadedDeploymentLog cascadedDeploymentLog, Step step) throws IOException {
        send(COMMAND.FLOWWORKFLOW_STATUS, flowWorkFlowExecuteLog(step, "SKIP", null), String.valueOf(step.id), "SKIP");
        StandInStore.get().add(cascadedDeploymentLog.getFlowWorkFlowExecuteLogs(), flowWorkFlowExecuteLog(step, "SKIP", null));
    }

    private static FlowWorkFlowExecuteLog flowWorkFlowExecuteLog(Step step, String status, DeploymentLog deploymentLog) {
        FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = new FlowWorkFlowExecuteLog();
        flowWorkFlowExecuteLog.setFlowWorkFlowId(step.id);
        flowWorkFlowExecuteLog.setStatus(status);
        flowWorkFlowExecuteLog.setDescription(step.name + " : " + status);
        flowWorkFlowExecuteLog.setDeploymentLog(deploymentLog);
        return flowWorkFlowExecuteLog;
    }

    /**
     * Runs the steps from those no link leads to, going on along the links whose type is a step's
     * outcome or FREE, until the run is stopped. Returns the steps never reached.
     */
    private List<Step> walk(Map<Integer, Step> steps, StepRunner runner) throws IOException {
        Deque<Step> queue = steps.values().stream().filter(step -> !step.linkedTo).collect(Collectors.toCollection(ArrayDeque::new));
        Set<Step> done = new HashSet<>();
        while (!queue.isEmpty() && !stopped) {
            Step step = queue.poll();
            if (!done.add(step)) {
                continue;
            }
            String outcome = runner.run(step);
            step.links.stream().filter(link -> link[1].equalsIgnoreCase(outcome) || link[1].equalsIgnoreCase("FREE"))
                    .map(link -> steps.get(Integer.parseInt(link[0]))).forEach(queue::add);
        }
        return steps.values().stream().filter(step -> !done.contains(step)).collect(Collectors.toList());
    }

    private static String worse(String status, String other) {
        return OUTCOMES.indexOf(other) > OUTCOMES.indexOf(status) ? other : status;
    }

    /**
     * An action is skipped unless its skipped flag is "false" and no workflow param
     * {Tempo.ActionSkip.Env:envId.FlowActionID:id} (or TriggerFlowActionID) is "true". A status
     * node carries the name of its WorkFlowStatus action: SUCCESS, FAIL or WARNING.
     */
    private static void addActionStep(Map<Integer, Step> steps, int id, String name, String skipped, Action action, WorkFlow workFlow,
            Environment environment, String idName) {
        String skipParam = "{Tempo.ActionSkip.Env:" + environment.getEnvironmentId() + "." + idName + ":" + id + "}";
        boolean skip = !"false".equals(skipped) || workFlow.getWorkFlowParams().stream()
                .anyMatch(param -> param.getName().equals(skipParam) && "true".equalsIgnoreCase(param.getValue()));
        String node = action.getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus") ? action.getName().toUpperCase() : null;
        steps.put(id, new Step(id, name, skip, action.getTool(), node, null));
    }

    private static void link(Map<Integer, Step> steps, int from, int to, String type) {
        if (steps.containsKey(from) && steps.containsKey(to) && type != null) {
            steps.get(from).links.add(new String[]{String.valueOf(to), type});
            steps.get(to).linkedTo = true;
        }
    }

    /** Runs one step and returns its outcome, which picks the links to follow. */
    private interface StepRunner {
        String run(Step step) throws IOException;
    }

    /** A flow action, trigger flow action or flow workflow as the run loop sees it. */
    private static class Step {
        final int id;
        final String name;
        final boolean skipped;
        final Tool tool;
        final String node;
        final Object source;
        final List<String[]> links = new ArrayList<>();
        boolean linkedTo;

        Step(int id, String name, boolean skipped, Tool tool, String node, Object source) {
            this.id = id;
            this.name = name;
            this.skipped = skipped;
            this.tool = tool;
            this.node = node;
            this.source = source;
        }
    }

    /**
     * Answers EXECUTE_WORKFLOW_FILE and EXECUTE_CASCADED_WORKFLOW_FILE ({projectId, id, name, ...})
     * with the workflow's JSON as the file {name}.json: an SSL port of its own waits for the
     * workstation's Downloader, which connects to the packet's sender at port [0] and saves [2].
     */
    private void sendFile(Packet packet) throws IOException {
        String[] content = packet.getContent();
        StandInStore store = StandInStore.get();
        int id = Integer.parseInt(content[1]);
        Object flow = packet.getCommand() == COMMAND.EXECUTE_CASCADED_WORKFLOW_FILE ? store.cascadedWorkFlow(id) : store.workFlow(id);
        byte[] data = GSON.toJson(flow).getBytes(StandardCharsets.UTF_8);
        ServerSocket transfer = serverSocketFactory.createServerSocket(0, 1, host);
        transfer.setSoTimeout(30000);
        daemon(() -> {
            try (transfer; Socket socket = transfer.accept(); OutputStream fileOut = socket.getOutputStream()) {
                fileOut.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        send(COMMAND.FILE_UPLOAD_REQUEST, null, String.valueOf(transfer.getLocalPort()), String.valueOf(data.length), content[2] + ".json");
    }
}
