/*
 * Answers HTTP requests by matching the request method and the URL-decoded path segments, with the
 * base path removed, against routes registered in the constructor. In those routes "{}" captures
 * one segment and a trailing "{*}" captures the rest of the path joined by slashes. The first
 * route that matches runs. Its handler reads the body with a plain Gson and works on the in-memory
 * StandInStore, holding the store's lock throughout, so handlers never interleave. A String result
 * is sent as plain text and any other non-null result as JSON built by json(). A null result or an
 * unmatched path gives 404, and any thrown exception gives 500 with the exception's text.
 */
package com.dormelor.tempo.stub.server;

import com.dormelor.tempo.engine.model.ActionExecuteLog;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.engine.model.Machine;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.ScheduleUpdateTracker;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.UpdateSchedule;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stand-in for the Tempo server: the REST resources that the engine services call, under the path
 * of restUri. Bodies are read as the services' Gson writes them; replies are the stored objects
 * written by the same @Expose Gson, or plain text "true"/"false" where callers compare strings. A
 * missing object answers 404 and a failed call 500, which the services turn into
 * TempoEngineException.
 */
class StandInRest implements HttpHandler {

    /** One endpoint: its path parameters and request body give the reply. */
    private interface Handler {
        Object handle(String[] params, String body) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.substring(1).split("/");
            this.handler = handler;
        }
    }

    private static final Gson READER = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private static final Gson WRITER = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private final StandInStore store = StandInStore.get();
    private final String basePath;
    private final List<Route> routes = new ArrayList<>();

    StandInRest(String basePath) {
        this.basePath = basePath;

        on("POST", "/project/add/{}", (p, body) -> store.addProject(READER.fromJson(body, Project.class), p[0]));
        on("POST", "/project/add", (p, body) -> store.addProject(READER.fromJson(body, Project.class), null));
        on("DELETE", "/project/delete/{}", (p, body) -> String.valueOf(store.delete(Project.class, id(p[0]))));
        on("PUT", "/project/updateName/{}/{}", (p, body) -> {
            project(p[0]).setName(p[1]);
            return "true";
        });
        on("PUT", "/project/updateDescription", (p, body) -> {
            Project project = READER.fromJson(body, Project.class);
            project(String.valueOf(project.getProjectId())).setDescription(project.getDescription());
            return "true";
        });
        on("PUT", "/project/updateArchived/{}/{}", (p, body) -> {
            project(p[0]).setArchived(Boolean.valueOf(p[1]));
            return "true";
        });
        on("GET", "/project/get/{}", (p, body) -> store.find(Project.class, id(p[0])));
        on("GET", "/project/getAllProjects", (p, body) -> store.projects);
        on("GET", "/project/getProjects", (p, body) -> store.projects);

        on("POST", "/user/add", (p, body) -> {
            User user = READER.fromJson(body, User.class);
            if (store.users.containsKey(user.getUserName())) {
                return null;
            }
            user.setUserId(store.nextId());
            store.users.put(user.getUserName(), user);
            return user;
        });
        on("PUT", "/user/update", (p, body) -> {
            User update = READER.fromJson(body, User.class);
            User user = store.users.get(update.getUserName());
            user.setFirstName(update.getFirstName());
            user.setLastName(update.getLastName());
            user.setEmail(update.getEmail());
            user.setOtherAccount(update.getOtherAccount());
            return user;
        });
        on("PUT", "/user/updatePassword/{}/{}/{*}", (p, body) -> {
            User user = store.users.get(p[0]);
            boolean changed = user != null && user.getPassword().equals(p[1]);
            if (changed) {
                user.setPassword(p[2]);
            }
            return String.valueOf(changed);
        });
        on("GET", "/user/getAll", (p, body) -> store.users.values());
        on("GET", "/user/get/{}", (p, body) -> store.users.getOrDefault(p[0], new User()));
        on("GET", "/user/get/{}/{*}", (p, body) -> {
            User user = store.users.get(p[0]);
            return user != null && user.getPassword().equals(p[1]) ? user : new User();
        });
        on("DELETE", "/user/delete/{}", (p, body) -> String.valueOf(store.users.remove(p[0]) != null));

        on("POST", "/permissionRule/addPermissionRule", (p, body) -> {
            PermissionRule rule = READER.fromJson(body, PermissionRule.class);
            rule.setProject(project(String.valueOf(rule.getProject().getProjectId())));
            rule.setPermissionRuleId(store.nextId());
            store.permissionRules.add(rule);
            return rule;
        });
        on("PUT", "/permissionRule/updatePermissionRule", (p, body) -> {
            PermissionRule update = READER.fromJson(body, PermissionRule.class);
            PermissionRule rule = store.permissionRule(update.getPermissionRuleId());
            rule.setName(update.getName());
            rule.setDescription(update.getDescription());
            rule.setAdmin(update.getAdmin());
            rule.setEnvironment(update.getEnvironment());
            rule.setComponent(update.getComponent());
            rule.setWorkFlow(update.getWorkFlow());
            rule.setCascadedWorkFlow(update.getCascadedWorkFlow());
            rule.setTool(update.getTool());
            return "true";
        });
        on("DELETE", "/permissionRule/deletePermissionRule/{}", (p, body) -> {
            PermissionRule rule = store.permissionRule(id(p[0]));
            store.users.values().forEach(user -> user.getPermissionRules().remove(rule));
            return String.valueOf(store.permissionRules.remove(rule));
        });
        on("POST", "/permissionRule/addUserPermission/{}/{}", (p, body) ->
                String.valueOf(store.users.get(p[1]).getPermissionRules().add(rule(p[0]))));
        on("DELETE", "/permissionRule/deleteUserPermission/{}/{}", (p, body) ->
                String.valueOf(store.users.get(p[1]).getPermissionRules().remove(rule(p[0]))));
        on("PUT", "/permissionRule/updateUserPermission/{}/{}/{}", (p, body) -> {
            Set<PermissionRule> rules = store.users.get(p[2]).getPermissionRules();
            rules.remove(rule(p[0]));
            return String.valueOf(rules.add(rule(p[1])));
        });
        on("GET", "/permissionRule/getPermissionsByProjectId/{}", (p, body) -> store.permissionRules.stream()
                .filter(rule -> rule.getProject().getProjectId() == id(p[0])).collect(Collectors.toList()));

        entity("/component", Component.class, Project::getComponents, "/add/{}", "/getAllByProjectID/{}");
        entity("/environment", Environment.class, Project::getEnvironments, "/add/{}", "/getAllByProjectId/{}");
        on("DELETE", "/environment/forceDelete/{}", (p, body) -> String.valueOf(store.delete(Environment.class, id(p[0]))));
        entity("/tool", Tool.class, Project::getTools, "/add/{}", "/getAllByProject/{}");
        on("POST", "/tool/addBulkTool/{}", (p, body) -> {
            Tool tool = READER.fromJson(body, Tool.class);
            com.dormelor.tempo.engine.toolbox.model.Tool entry = store.toolBoxTool(tool.getToolMappingId());
            if (entry == null) {
                return null;
            }
            store.fillTool(tool, entry);
            return store.add(project(p[0]).getTools(), tool);
        });
        on("PUT", "/tool/updateBulkTool/{}", (p, body) -> {
            Tool tool = store.find(Tool.class, id(p[0]));
            int added = store.fillTool(tool, store.toolBoxTool(tool.getToolMappingId()));
            return "Tool " + tool.getName() + " updated from " + tool.getToolMappingId() + ": " + added + " items added";
        });
        entity("/workFlow", WorkFlow.class, Project::getWorkFlows, "/add/{}/{}", "/getAllByProject/{}");
        on("POST", "/workFlow/addCopyWorkFlow/{}/{}/{}", (p, body) -> {
            WorkFlow copy = READER.fromJson(WRITER.toJson(store.find(WorkFlow.class, id(p[1]))), WorkFlow.class);
            copy.setName(p[2]);
            copy.setDeploymentLogs(new HashSet<>());
            store.assignIds(copy, true);
            return store.add(project(p[0]).getWorkFlows(), copy);
        });
        entity("/cascadedWorkFlow", CascadedWorkFlow.class, Project::getCascadedWorkFlows, "/add/{}", "/getAllByProject/{}");

        child("/machine", Machine.class, Project.class, Project::getMachines);
        on("GET", "/machine/get/{}", (p, body) -> store.find(Machine.class, id(p[0])));
        on("GET", "/machine/getAll", (p, body) -> store.projects.stream().flatMap(project -> project.getMachines().stream())
                .collect(Collectors.toList()));
        on("GET", "/machine/getMachineGroupsCountByID/{}", (p, body) -> store.projects.stream()
                .flatMap(project -> project.getEnvironments().stream()).flatMap(env -> env.getMachineGroups().stream())
                .filter(group -> group.getMachines().stream().anyMatch(machine -> machine.getMachineId() == id(p[0]))).count());
        on("DELETE", "/machine/delete/{}", (p, body) -> String.valueOf(store.delete(Machine.class, id(p[0]))));
        on("DELETE", "/machine/forceDelete/{}", (p, body) -> String.valueOf(store.delete(Machine.class, id(p[0]))));
        on("DELETE", "/machineGroup/delete/{}", (p, body) -> String.valueOf(store.delete(MachineGroup.class, id(p[0]))));
        on("POST", "/version/add/{}", (p, body) ->
                store.add(store.find(Component.class, id(p[0])).getVersions(), READER.fromJson(body, Version.class)));
        on("GET", "/version/get/{}", (p, body) -> store.find(Version.class, id(p[0])));
        on("PUT", "/envParam/updateEnvParams/{}", (p, body) -> {
            Set<EnvParam> envParams = READER.fromJson(body, new TypeToken<Set<EnvParam>>() { }.getType());
            envParams.forEach(envParam -> store.assignIds(envParam, false));
            project(p[0]).setEnvParams(envParams);
            return envParams;
        });
        on("PUT", "/machineParam/updateMachineParams/{}", (p, body) -> {
            Set<MachineParam> machineParams = READER.fromJson(body, new TypeToken<Set<MachineParam>>() { }.getType());
            machineParams.forEach(machineParam -> store.assignIds(machineParam, false));
            project(p[0]).setMachineParams(machineParams);
            return machineParams;
        });

        child("/deploymentLog", DeploymentLog.class, WorkFlow.class, WorkFlow::getDeploymentLogs);
        on("GET", "/deploymentLog/getByWorkFlowId/{}", (p, body) -> store.find(WorkFlow.class, id(p[0])).getDeploymentLogs());
        on("GET", "/deploymentLog/getByDeploymentLogID/{}", (p, body) -> store.find(DeploymentLog.class, id(p[0])));
        on("DELETE", "/deploymentLog/delete/{}", (p, body) -> String.valueOf(store.delete(DeploymentLog.class, id(p[0]))));
        child("/cascadedDeploymentLog", CascadedDeploymentLog.class, CascadedWorkFlow.class,
                CascadedWorkFlow::getCascadedDeploymentLogs);
        on("GET", "/cascadedDeploymentLog/getByCascadedWorkFlowId/{}", (p, body) ->
                store.find(CascadedWorkFlow.class, id(p[0])).getCascadedDeploymentLogs());
        on("GET", "/cascadedDeploymentLog/getByCascadedDeploymentLogId/{}", (p, body) ->
                store.find(CascadedDeploymentLog.class, id(p[0])));
        on("DELETE", "/cascadedDeploymentLog/delete/{}", (p, body) ->
                String.valueOf(store.delete(CascadedDeploymentLog.class, id(p[0]))));
        child("/actionExecuteLog", ActionExecuteLog.class, FlowActionExecuteLog.class, FlowActionExecuteLog::getActionExecuteLogs);
        on("GET", "/actionExecuteLog/get/{}", (p, body) ->
                store.find(FlowActionExecuteLog.class, id(p[0])).getActionExecuteLogs().stream().findFirst().orElse(null));
        child("/flowActionExecuteLog", FlowActionExecuteLog.class, DeploymentLog.class, DeploymentLog::getFlowActionExecuteLogs);
        on("GET", "/flowActionExecuteLog/get/{}/{}/{}", (p, body) -> store.find(DeploymentLog.class, id(p[2]))
                .getFlowActionExecuteLogs().stream().filter(log -> log.getFlowActionId() == id(p[0])).collect(Collectors.toList()));
        child("/flowWorkFlowExecuteLog", FlowWorkFlowExecuteLog.class, CascadedDeploymentLog.class,
                CascadedDeploymentLog::getFlowWorkFlowExecuteLogs);
        on("GET", "/flowWorkFlowExecuteLog/get/{}/{}/{}", (p, body) -> store.find(CascadedDeploymentLog.class, id(p[2]))
                .getFlowWorkFlowExecuteLogs().stream().filter(log -> log.getFlowWorkFlowId() == id(p[0])).collect(Collectors.toList()));

        on("GET", "/schedule/getAllSchedules", (p, body) -> store.projects);
        on("GET", "/schedule/getUpdatedSchedules", (p, body) -> {
            List<ScheduleUpdateTracker> updates = new ArrayList<>(store.scheduleUpdates);
            store.scheduleUpdates.clear();
            return updates;
        });
        on("PUT", "/schedule/updateSchedules", (p, body) -> {
            UpdateSchedule update = READER.fromJson(body, UpdateSchedule.class);
            update.getSchedules().forEach(schedule -> store.assignIds(schedule, false));
            store.find(WorkFlow.class, update.getWorkFlowId()).setSchedules(update.getSchedules());
            store.scheduleUpdates.add(new ScheduleUpdateTracker());
            return "true";
        });

        on("GET", "/DBService/createTable", (p, body) -> "true");
        on("GET", "/DBService/createDB", (p, body) -> "true");
        on("GET", "/DBService/dropDB", (p, body) -> {
            store.reset();
            return "true";
        });
        on("GET", "/DBService/cleanDB", (p, body) -> {
            store.reset();
            return "true";
        });

        on("GET", "/toolbox/get", (p, body) -> store.toolBoxJson);
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Adding an object under its parent, and updating it in place. */
    private <P, T> void child(String path, Class<T> type, Class<P> parentType, Function<P, Set<T>> owner) {
        on("POST", path + "/add/{}", (p, body) ->
                store.add(owner.apply(store.find(parentType, id(p[0]))), READER.fromJson(body, type)));
        on("PUT", path + "/update", (p, body) -> store.replace(READER.fromJson(body, type)));
    }

    /** The routes that components, environments, tools, workflows and cascaded workflows share. */
    private <T> void entity(String path, Class<T> type, Function<Project, Set<T>> owner, String addPath, String listPath) {
        on("POST", path + addPath, (p, body) -> store.add(owner.apply(project(p[0])), READER.fromJson(body, type)));
        on("PUT", path + "/update", (p, body) -> store.replace(READER.fromJson(body, type)));
        on("GET", path + "/get/{}", (p, body) -> store.find(type, id(p[0])));
        on("GET", path + listPath, (p, body) -> owner.apply(project(p[0])));
        on("DELETE", path + "/delete/{}", (p, body) -> String.valueOf(store.delete(type, id(p[0]))));
        on("GET", path + "/lock/{}/{}", (p, body) -> String.valueOf(store.lock(type, id(p[0]), id(p[1]))));
        on("GET", path + "/unlock/{}/{}", (p, body) -> String.valueOf(store.unlock(type, id(p[0]), id(p[1]))));
        on("GET", path + "/unlock/{}", (p, body) -> String.valueOf(store.unlock(type, id(p[0]), 0)));
    }

    private Project project(String id) {
        Project project = store.find(Project.class, id(id));
        if (project == null) {
            throw new IllegalArgumentException("No project " + id);
        }
        return project;
    }

    private PermissionRule rule(String id) {
        return store.permissionRule(id(id));
    }

    private static int id(String value) {
        return Integer.parseInt(value);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] segments = Arrays.stream(exchange.getRequestURI().getRawPath().substring(basePath.length()).split("/"))
                .filter(segment -> !segment.isEmpty())
                .map(segment -> URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8))
                .toArray(String[]::new);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        String reply = "Not found";
        String type = "text/plain; charset=UTF-8";
        try {
            synchronized (store) {
                for (Route route : routes) {
                    String[] params = match(route, exchange.getRequestMethod(), segments);
                    if (params != null) {
                        Object result = route.handler.handle(params, body);
                        if (result instanceof String) {
                            status = 200;
                            reply = (String) result;
                        } else if (result != null) {
                            status = 200;
                            reply = WRITER.toJson(json(result));
                            type = "application/json; charset=UTF-8";
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The path parameters if the route takes this request, else null; "{*}" takes the rest of the path. */
    private static String[] match(Route route, String method, String[] segments) {
        boolean rest = route.segments[route.segments.length - 1].equals("{*}");
        if (!route.method.equals(method) || (rest ? segments.length < route.segments.length
                : segments.length != route.segments.length)) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < route.segments.length; i++) {
            if (route.segments[i].equals("{*}")) {
                params.add(String.join("/", Arrays.copyOfRange(segments, i, segments.length)));
            } else if (route.segments[i].equals("{}")) {
                params.add(segments[i]);
            } else if (!route.segments[i].equals(segments[i])) {
                return null;
            }
        }
        return params.toArray(new String[0]);
    }

    /**
     * The reply as JSON. A user carries its permission rules, and a rule only the plain fields of
     * its project, as neither is in the @Expose form.
     */
    private static JsonElement json(Object result) {
        if (result instanceof Collection) {
            JsonArray array = new JsonArray();
            ((Collection<?>) result).forEach(item -> array.add(json(item)));
            return array;
        } else if (result instanceof User) {
            JsonObject user = WRITER.toJsonTree(result).getAsJsonObject();
            user.add("permissionRules", json(((User) result).getPermissionRules()));
            return user;
        } else if (result instanceof PermissionRule) {
            Project project = ((PermissionRule) result).getProject();
            Project plain = new Project(project.getName(), project.getDescription());
            plain.setProjectId(project.getProjectId());
            plain.setArchived(project.getArchived());
            JsonObject rule = WRITER.toJsonTree(result).getAsJsonObject();
            rule.add("project", WRITER.toJsonTree(plain));
            return rule;
        }
        return WRITER.toJsonTree(result);
    }
}
