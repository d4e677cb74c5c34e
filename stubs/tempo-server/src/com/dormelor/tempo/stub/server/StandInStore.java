package com.dormelor.tempo.stub.server;

import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.CascadedWorkFlow;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.MachineGroup;
import com.dormelor.tempo.engine.model.Permission;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.ScheduleUpdateTracker;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.ToolProperty;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.service.ObjectReferenceMappingService;
import com.dormelor.tempo.engine.toolbox.model.Property;
import com.dormelor.tempo.engine.toolbox.model.ScriptTag;
import com.dormelor.tempo.engine.toolbox.model.ToolBox;
import com.dormelor.tempo.engine.toolbox.model.ToolGroup;
import com.dormelor.tempo.engine.toolbox.service.AbstractElementAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Stand-in for the Tempo server: its data, kept in memory as the workstation's own model objects.
 * Projects own their graphs through the exposed collections; users and permission rules are kept
 * beside them. Every new object (id 0) gets a fresh id, unique across all objects.
 */
public class StandInStore {

    /** Exposed collections that point at objects owned elsewhere; walks do not enter them. */
    private static final Set<String> REFERENCES = Set.of("MachineGroup.machines", "Component.machineGroups",
            "Tool.machineGroups");

    private static final StandInStore INSTANCE = new StandInStore();

    final Set<Project> projects = new LinkedHashSet<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Set<PermissionRule> permissionRules = new LinkedHashSet<>();
    final List<ScheduleUpdateTracker> scheduleUpdates = new ArrayList<>();
    final JsonElement toolBoxJson;
    private final ToolBox toolBox;
    private final Map<Class<?>, Field> idFields = new HashMap<>();
    private final Map<Class<?>, List<Field>> ownedFields = new HashMap<>();
    private int lastId;

    /** A stored object, the collection that holds it and the project it belongs to. */
    private static class Found {
        final Object item;
        final Collection<?> owner;
        final Project project;

        Found(Object item, Collection<?> owner, Project project) {
            this.item = item;
            this.owner = owner;
            this.project = project;
        }
    }

    private StandInStore() {
        toolBoxJson = JsonParser.parseReader(new InputStreamReader(
                Objects.requireNonNull(getClass().getResourceAsStream("/toolbox.json")), StandardCharsets.UTF_8));
        toolBox = new GsonBuilder().registerTypeAdapter(ScriptTag.class, new AbstractElementAdapter()).create()
                .fromJson(toolBoxJson, ToolBox.class);
        reset();
    }

    public static StandInStore get() {
        return INSTANCE;
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    public synchronized Project project(int id) {
        Found found = locate(Project.class, id);
        return found == null ? null : link(found.project);
    }

    public synchronized WorkFlow workFlow(int id) {
        return linked(WorkFlow.class, id);
    }

    public synchronized CascadedWorkFlow cascadedWorkFlow(int id) {
        return linked(CascadedWorkFlow.class, id);
    }

    public synchronized Environment environment(int id) {
        return linked(Environment.class, id);
    }

    public synchronized Version version(int id) {
        return linked(Version.class, id);
    }

    public synchronized void addDeploymentLog(int workFlowId, DeploymentLog log) {
        add(find(WorkFlow.class, workFlowId).getDeploymentLogs(), log);
    }

    public synchronized void addCascadedDeploymentLog(int cascadedWorkFlowId, CascadedDeploymentLog log) {
        add(find(CascadedWorkFlow.class, cascadedWorkFlowId).getCascadedDeploymentLogs(), log);
    }

    /** Empties the store and seeds the two users again. */
    synchronized void reset() {
        projects.clear();
        users.clear();
        permissionRules.clear();
        scheduleUpdates.clear();
        addUser("admin", "admin", "Tempo", "Administrator");
        addUser("user", "user", "Tempo", "User");
    }

    private void addUser(String userName, String password, String firstName, String lastName) {
        User user = new User();
        user.setUserId(nextId());
        user.setUserName(userName);
        user.setPassword(Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
        user.setFirstName(firstName);
        user.setLastName(lastName);
        users.put(userName, user);
    }

    User user(int userId) {
        return users.values().stream().filter(user -> user.getUserId() == userId).findFirst().orElse(null);
    }

    PermissionRule permissionRule(int id) {
        return permissionRules.stream().filter(rule -> rule.getPermissionRuleId() == id).findFirst().orElse(null);
    }

    /**
     * Stores a new project with one permission rule per level, and gives the creating user, if
     * any, the Admin rule.
     */
    Project addProject(Project project, String userName) {
        project.setArchived(Boolean.TRUE.equals(project.getArchived()));
        add(projects, project);
        for (PermissionRule.LEVEL level : PermissionRule.LEVEL.values()) {
            boolean admin = level == PermissionRule.LEVEL.ADMIN;
            boolean full = admin || level == PermissionRule.LEVEL.FULL_CONTROL;
            String permission = new Gson().toJson(Map.of(0, new Permission(admin, full,
                    full || level == PermissionRule.LEVEL.CHANGE, true, full || level == PermissionRule.LEVEL.EXECUTOR,
                    full || level == PermissionRule.LEVEL.APPROVER)));
            PermissionRule rule = new PermissionRule();
            rule.setPermissionRuleId(nextId());
            rule.setName(level.toString());
            rule.setDescription(level + " rule of " + project.getName());
            rule.setAdmin(String.valueOf(admin));
            rule.setEnvironment(permission);
            rule.setComponent(permission);
            rule.setWorkFlow(permission);
            rule.setCascadedWorkFlow(permission);
            rule.setTool(permission);
            rule.setProject(project);
            permissionRules.add(rule);
            if (admin && userName != null && users.containsKey(userName)) {
                users.get(userName).getPermissionRules().add(rule);
            }
        }
        return project;
    }

    /** Gives the item and everything it owns fresh ids where they are 0, and adds it. */
    synchronized <T> T add(Collection<? super T> owner, T item) {
        assignIds(item, false);
        owner.add(item);
        return item;
    }

    <T> T find(Class<T> type, int id) {
        Found found = locate(type, id);
        return found == null ? null : type.cast(found.item);
    }

    /**
     * Puts the item in place of the stored object with its id, or answers null if there is none.
     * A workflow's deployment logs stay the server's own, as do a cascaded workflow's.
     */
    @SuppressWarnings("unchecked")
    <T> T replace(T item) {
        Found found = locate(item.getClass(), idOf(item));
        if (found == null) {
            return null;
        }
        if (item instanceof WorkFlow) {
            ((WorkFlow) item).setDeploymentLogs(((WorkFlow) found.item).getDeploymentLogs());
        } else if (item instanceof CascadedWorkFlow) {
            ((CascadedWorkFlow) item).setCascadedDeploymentLogs(((CascadedWorkFlow) found.item).getCascadedDeploymentLogs());
        }
        assignIds(item, false);
        found.owner.remove(found.item);
        ((Collection<Object>) found.owner).add(item);
        return item;
    }

    /** Removes the stored object and every reference the project still holds to what went with it. */
    boolean delete(Class<?> type, int id) {
        Found found = locate(type, id);
        if (found == null) {
            return false;
        }
        found.owner.remove(found.item);
        if (found.item instanceof Project) {
            permissionRules.removeIf(rule -> rule.getProject() == found.item);
            users.values().forEach(user -> user.getPermissionRules().removeIf(rule -> rule.getProject() == found.item));
        }
        Project project = found.project;
        Set<Integer> machineGroups = project.getEnvironments().stream().flatMap(env -> env.getMachineGroups().stream())
                .map(MachineGroup::getMachineGroupId).collect(Collectors.toSet());
        Set<Integer> machines = project.getMachines().stream().map(machine -> machine.getMachineId()).collect(Collectors.toSet());
        Set<Integer> environments = project.getEnvironments().stream().map(Environment::getEnvironmentId).collect(Collectors.toSet());
        project.getComponents().forEach(component -> component.getMachineGroups().removeIf(group -> !machineGroups.contains(group.getMachineGroupId())));
        project.getTools().forEach(tool -> tool.getMachineGroups().removeIf(group -> !machineGroups.contains(group.getMachineGroupId())));
        project.getEnvironments().forEach(env -> env.getMachineGroups().forEach(group -> group.getMachines()
                .removeIf(machine -> !machines.contains(machine.getMachineId()))));
        project.getEnvParams().forEach(envParam -> envParam.getEnvParamValues().removeIf(value ->
                !environments.contains(value.getEnvParamValueId().getEnvironment().getEnvironmentId())));
        project.getMachineParams().forEach(machineParam -> machineParam.getMachineParamValues().removeIf(value ->
                !machines.contains(value.getMachineParamValueId().getMachine().getMachineId())));
        return true;
    }

    /** Locks the object for the user, unless another user holds it. */
    boolean lock(Class<?> type, int id, int userId) throws ReflectiveOperationException {
        Object item = find(type, id);
        User lockBy = (User) type.getMethod("getLockBy").invoke(item);
        if (lockBy != null && lockBy.getUserId() != userId) {
            return false;
        }
        type.getMethod("setLockBy", User.class).invoke(item, user(userId));
        return true;
    }

    /** Unlocks the object for its user; a user id of 0 unlocks it whoever holds it. */
    boolean unlock(Class<?> type, int id, int userId) throws ReflectiveOperationException {
        Object item = find(type, id);
        User lockBy = (User) type.getMethod("getLockBy").invoke(item);
        if (lockBy != null && userId != 0 && lockBy.getUserId() != userId) {
            return false;
        }
        type.getMethod("setLockBy", User.class).invoke(item, (User) null);
        return true;
    }

    /** The toolbox tool that a mapping id "group.tool" names, or null. */
    com.dormelor.tempo.engine.toolbox.model.Tool toolBoxTool(String toolMappingId) {
        String[] names = String.valueOf(toolMappingId).split("\\.");
        for (ToolGroup group : toolBox.getToolGroups()) {
            for (com.dormelor.tempo.engine.toolbox.model.Tool tool : group.getTools()) {
                if (names.length == 2 && group.getToolGroupId().equals(names[0]) && tool.getToolId().equals(names[1])) {
                    return tool;
                }
            }
        }
        return null;
    }

    /**
     * Adds to the project's tool the properties, actions and action properties of its toolbox
     * entry that it lacks, matched by name, and answers how many were added.
     */
    int fillTool(Tool tool, com.dormelor.tempo.engine.toolbox.model.Tool entry) {
        int added = 0;
        for (Property property : entry.getToolProperties()) {
            if (tool.getToolProperties().stream().noneMatch(p -> p.getName().equals(property.getPropertyId()))) {
                ToolProperty toolProperty = new ToolProperty();
                toolProperty.setName(property.getPropertyId());
                toolProperty.setValue(property.getPropertyValue());
                toolProperty.setType(property.getPropertyType());
                toolProperty.setDescription(property.getPropertyDescription());
                tool.getToolProperties().add(toolProperty);
                added++;
            }
        }
        for (com.dormelor.tempo.engine.toolbox.model.Action toolBoxAction : entry.getToolActions()) {
            Action action = tool.getActions().stream().filter(a -> a.getName().equals(toolBoxAction.getActionId()))
                    .findFirst().orElse(null);
            if (action == null) {
                action = new Action();
                action.setName(toolBoxAction.getActionId());
                tool.getActions().add(action);
                added++;
            }
            for (Property property : toolBoxAction.getActionProperties()) {
                if (action.getActionProperties().stream().noneMatch(p -> p.getName().equals(property.getPropertyId()))) {
                    ActionProperty actionProperty = new ActionProperty();
                    actionProperty.setName(property.getPropertyId());
                    actionProperty.setValue(property.getPropertyValue());
                    actionProperty.setType(property.getPropertyType());
                    actionProperty.setDescription(property.getPropertyDescription());
                    action.getActionProperties().add(actionProperty);
                    added++;
                }
            }
        }
        assignIds(tool, false);
        return added;
    }

    /** Gives the item and what it owns fresh ids: all of them, or only those that are 0. */
    void assignIds(Object item, boolean all) {
        walk(List.of(item), null, (object, found) -> {
            Field idField = idField(object.getClass());
            try {
                if (idField != null && (all || idField.getInt(object) == 0)) {
                    idField.setInt(object, nextId());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private <T> T linked(Class<T> type, int id) {
        Found found = locate(type, id);
        if (found == null) {
            return null;
        }
        link(found.project);
        return type.cast(found.item);
    }

    /** Links the stored project the way the workstation links the ones it reads. */
    private Project link(Project project) {
        return ObjectReferenceMappingService.getInstance().mapProject(project);
    }

    private Found locate(Class<?> type, int id) {
        Found[] result = {null};
        walk(projects, null, (object, found) -> {
            if (result[0] == null && type.isInstance(object) && idOf(object) == id) {
                result[0] = found;
            }
        });
        return result[0];
    }

    /** Visits every object of the collection and, through the owned collections, all they own. */
    private void walk(Collection<?> items, Project project, BiConsumer<Object, Found> visitor) {
        for (Object item : items) {
            Project root = item instanceof Project ? (Project) item : project;
            visitor.accept(item, new Found(item, items, root));
            for (Field field : ownedFields(item.getClass())) {
                try {
                    Collection<?> children = (Collection<?>) field.get(item);
                    if (children != null) {
                        walk(children, root, visitor);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private int idOf(Object item) {
        try {
            return idField(item.getClass()).getInt(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object's own id: its first int field named "...Id" or "...ID". */
    private Field idField(Class<?> type) {
        return idFields.computeIfAbsent(type, t -> {
            for (Field field : t.getDeclaredFields()) {
                if (field.getType() == int.class && field.getName().toLowerCase().endsWith("id")) {
                    field.setAccessible(true);
                    return field;
                }
            }
            return null;
        });
    }

    private List<Field> ownedFields(Class<?> type) {
        return ownedFields.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Field field : t.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && Collection.class.isAssignableFrom(field.getType())
                        && !REFERENCES.contains(t.getSimpleName() + "." + field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }
}
