package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Action;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Projects, users and permission rules through the engine services, against the stand-in for the
 * Tempo server.
 */
class ProjectUserServiceTest {

    private final ProjectService projectService = ProjectService.getInstance();
    private final UserService userService = UserService.getInstance();
    private final PermissionRuleService permissionRuleService = PermissionRuleService.getInstance();

    @Test
    void createsAProjectWithItsRulesAndTheWorkFlowStatusTool() throws TempoEngineException {
        User admin = StandInProjects.admin();
        Project project = StandInProjects.newProject("Alpha");

        // The creator's rule is the ADMIN level; its permission map grants "Project".
        assertEquals(PermissionRule.LEVEL.ADMIN.toString(), project.getPermissionRule().getName());
        assertTrue(project.getPermissionMap().get("Project"));
        // A new project gets six permission rules; the last test relies on this count to show that
        // a custom rule was removed again.
        assertEquals(6, permissionRuleService.getPermissionsByProjectId(project.getProjectId()).size());
        // The WorkFlowStatus tool is created with every project, with Success, Fail and Warning
        // actions whose tool back-reference is the same instance.
        Tool status = project.getTools().iterator().next();
        assertEquals("TempoGeneral.WorkFlowStatus", status.getToolMappingId());
        assertEquals(Set.of("Success", "Fail", "Warning"),
                status.getActions().stream().map(Action::getName).collect(Collectors.toSet()));
        assertSame(status, status.getActions().iterator().next().getTool());
        // "alpha" differs from the existing name only in case and is reported false.
        assertFalse(projectService.validateProjectName("alpha"));
        assertTrue(userService.getProjects(userService.get(admin.getUserName())).stream()
                .anyMatch(p -> p.getProjectId() == project.getProjectId()));

        // Added through add, with no user, it still receives all six rules and is listed by
        // getProjects.
        Project withoutUser = projectService.add(new Project("Alpha Plain", ""));
        assertEquals(6, withoutUser.getPermissionRules().size());
        assertTrue(projectService.getProjects().stream().anyMatch(p -> p.getProjectId() == withoutUser.getProjectId()));
    }

    @Test
    void renamesDescribesArchivesAndDeletesAProject() throws TempoEngineException {
        User admin = StandInProjects.admin();
        int projectId = StandInProjects.newProject("Beta").getProjectId();

        projectService.updateName(projectId, "Beta Two");
        projectService.updateDescription(projectId, "second");
        // Only the archive call returns a status; name and description are checked by reading the
        // project back.
        assertEquals("true", projectService.updateArchived(projectId, true));
        Project project = projectService.get(projectId, admin);
        assertEquals("Beta Two", project.getName());
        assertEquals("second", project.getDescription());
        assertTrue(project.getArchived());

        assertEquals("true", projectService.delete(projectId));
        // A second delete of the same id reports "false", and a later get throws.
        assertEquals("false", projectService.delete(projectId));
        assertTrue(projectService.getAllProjects().stream().noneMatch(p -> p.getProjectId() == projectId));
        assertThrows(TempoEngineException.class, () -> projectService.get(projectId, admin));
    }

    @Test
    void logsInOnlyWithTheRightPassword() throws TempoEngineException {
        StandInProjects.admin();
        // Login compares against the encoded password, so callers encode with getEncordedPassword
        // first; a wrong password or unknown user gives null rather than an exception.
        assertEquals("admin", userService.get("admin", userService.getEncordedPassword("admin")).getUserName());
        assertNotNull(userService.get("user", userService.getEncordedPassword("user")));
        assertNull(userService.get("admin", userService.getEncordedPassword("wrong")));
        assertNull(userService.get("nobody", userService.getEncordedPassword("admin")));
    }

    @Test
    void addsUpdatesAndDeletesAUser() throws TempoEngineException {
        StandInProjects.admin();
        User carol = new User();
        carol.setUserName("carol");
        carol.setPassword("secret");
        // insert returns the saved user with a positive id; the local object is replaced by it.
        carol = userService.insert(carol);
        assertTrue(carol.getUserId() > 0);
        assertNotNull(userService.get("carol", userService.getEncordedPassword("secret")));

        carol.setEmail("carol@example.com");
        assertEquals("carol@example.com", userService.update(carol).getEmail());
        // A password change needs the current password: once it is "other", retrying with "secret"
        // is refused.
        assertEquals("true", userService.updatePassword("carol", "secret", "other"));
        assertEquals("false", userService.updatePassword("carol", "secret", "third"));
        assertNotNull(userService.get("carol", userService.getEncordedPassword("other")));
        // "???a" is "Pz8/YQ==" in Base64: the slash stays within its path segment.
        assertEquals("true", userService.updatePassword("carol", "other", "???a"));
        // The password is set back to "other" so the login check after delete below tests removal,
        // not a mismatch.
        assertEquals("true", userService.updatePassword("carol", "???a", "other"));
        assertTrue(userService.getAll().stream().anyMatch(user -> user.getUserName().equals("carol")));

        assertEquals("true", userService.delete("carol"));
        // After delete, the last known correct password no longer logs in.
        assertNull(userService.get("carol", userService.getEncordedPassword("other")));
    }

    @Test
    void addsGrantsUpdatesAndDeletesPermissionRules() throws TempoEngineException {
        Project project = StandInProjects.newProject("Gamma");
        PermissionRule custom = new PermissionRule();
        custom.setName("Custom");
        custom.setAdmin("false");
        custom.setEnvironment("{}");
        custom.setProject(project);
        // The saved rule comes back with an id and still points at the same project instance.
        custom = permissionRuleService.addPermissionRule(custom);
        assertTrue(custom.getPermissionRuleId() > 0);
        assertSame(project, custom.getProject());

        assertEquals("true", permissionRuleService.addUserPermission(custom.getPermissionRuleId(), "user"));
        // Two users: "user" joins the one already on the project.
        assertEquals(2, userService.getUsersByProject(project).size());
        custom.setDescription("changed");
        assertEquals("true", permissionRuleService.updatePermissionRule(custom));

        PermissionRule read = permissionRuleService.getPermissionsByProjectId(project.getProjectId()).stream()
                .filter(rule -> rule.getName().equals(PermissionRule.LEVEL.READ.toString())).findFirst().get();
        // Moves "user" from the custom rule to the project's Read rule.
        permissionRuleService.updateUserPermission(custom.getPermissionRuleId(), read.getPermissionRuleId(), "user");
        User user = userService.get("user");
        Project asUser = projectService.get(project.getProjectId(), user);
        // Read as "user", the project shows the Read rule: no Project or Environment rights, but
        // tools are readable.
        assertEquals("Read", asUser.getPermissionRule().getName());
        assertFalse(asUser.getPermissionMap().get("Project"));
        assertFalse(asUser.getPermissionMap().get("Environment"));
        assertTrue(asUser.getTools().iterator().next().getPermission().isRead());

        assertEquals("true", permissionRuleService.deleteUserPermission(read.getPermissionRuleId(), "user"));
        assertEquals("true", permissionRuleService.deletePermissionRule(custom.getPermissionRuleId()));
        // Removing the user from Read and deleting the custom rule leaves the six rules the
        // project started with.
        assertEquals(6, permissionRuleService.getPermissionsByProjectId(project.getProjectId()).size());
    }
}
