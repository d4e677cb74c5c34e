/*
 * Wraps the remote user endpoints under "/user" for creating, updating, deleting and fetching
 * users and for changing passwords. Each call builds a Jersey resource from
 * TempoWorkstationService, sends any body as JSON through a Gson that writes only @Expose fields,
 * and rethrows any failure as a TempoEngineException. Passwords are Base64-encoded on the client
 * before insert and before a password change. getAll links users back into their permission rules,
 * and getUsersByProject is built on it; getProjects asks PermissionRuleService for each project's
 * rules.
 */
package com.dormelor.tempo.engine.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.uri.UriComponent;
import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;

import javax.ws.rs.core.MediaType;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This service interacts with the USER web services
 */
public class UserService {

    TempoWorkstationService tempoWorkstationService;
    /**
     * Every request method reassigns this before using it, so between calls it holds only the
     * resource of the most recent request.
     */
    WebResource service;
    String path;
    Gson gson;
    private static UserService instance = null;

    /**
     * UserService class constructor
     */
    private UserService() {
        this.path = "/user";
        // Only fields marked @Expose are serialized, and dates use the pattern shown, which
        // carries no time zone.
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        tempoWorkstationService = new TempoWorkstationService();
    }

    /**
     * Get user Service Instance
     * @return UserService instance
     */
    public static UserService getInstance() {
        // The single instance is created lazily on the first call and reused afterward.
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * Insert a user object
     * @param user User object
     * @return User Object
     */
    public User insert(User user) throws TempoEngineException {
        try {
            // The caller's object is changed in place, so its password stays encoded after the
            // call; a null password is sent unchanged.
            if (user.getPassword() != null) {
                user.setPassword(getEncordedPassword(user.getPassword()));
            }
            service = tempoWorkstationService.getWebResource(path).path("/add");
            // The user returned by the server is handed back, not the argument.
            User userObj = service.type(MediaType.APPLICATION_JSON).post(User.class, gson.toJson(user));
            return userObj;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Updates a user object
     * @param user User object
     * @return User Object
     */
    public User update(User user) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/update");
            User userObj = service.type(MediaType.APPLICATION_JSON).put(User.class, gson.toJson(user));
            return userObj;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Updates a password of User object
     * @param username Username
     * @param OldPassword Current Password
     * @param NewPassword New Password
     * @return String
     */
    public String updatePassword(String username, String OldPassword, String NewPassword) throws TempoEngineException {
        try {
            // Both passwords are Base64-encoded and then escaped as path segments, since Base64
            // output can contain '/' and '+'; the PUT carries no body, and the server's reply text
            // is returned.
            service = tempoWorkstationService.getWebResource(path).path("/updatePassword/" + encodeSegment(username) + "/" + encodeSegment(getEncordedPassword(OldPassword))  + "/" + encodeSegment(getEncordedPassword(NewPassword)));
            String userResponse = service.put(String.class);
            return userResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }


    /**
     * Get all Users
     * @return Set of users
     */
    public Set<User> getAll() throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/getAll");
            Set<User> userResponse = service.accept(MediaType.APPLICATION_JSON).get(new GenericType<Set<User>>(){});

            // Adds each user to the user set of each of its permission rules, so rules reached
            // from a user point back to it; a null rule or user collection throws, and that
            // surfaces as TempoEngineException.
            userResponse.stream().forEach(user -> {
                user.getPermissionRules().stream().forEach(permissionRule -> {
                   permissionRule.getUsers().add(user);
                });
            });

            return userResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Get specific user by password and username
     * @param username username
     * @param password password
     * @return User Object
     */
    public User get(String username, String password) throws TempoEngineException {
        try {
            // The password is sent exactly as given, without the Base64 step used by insert and
            // updatePassword.
            service = tempoWorkstationService.getWebResource(path).path("/get/" + encodeSegment(username) + "/" + encodeSegment(password));
            User userObj = service.accept(MediaType.APPLICATION_JSON).get(User.class);
            // A reply without a user name is treated as no match and turned into null.
            if (userObj.getUserName() == null) {
                userObj = null;
            }
            return userObj;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }



    /**
     * Get specific user by username
     * @param username username
     * @return User Object
     */
    public User get(String username) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/get/" + username);
            User userObj = service.accept(MediaType.APPLICATION_JSON).get(User.class);
            return userObj;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Delete a User
     * @param userName name of the user
     * @return String
     */
    public String delete(String userName) throws TempoEngineException {
        try {
            service = tempoWorkstationService.getWebResource(path).path("/delete/" + userName);
            String userResponse = service.delete(String.class);
            return userResponse;
        }catch (Exception e) {
            throw new TempoEngineException(getClass().getName(),e);
        }
    }

    /**
     * Encodes the password received as Base64
     * @param password password
     * @return  String encoded password
     */
    public String getEncordedPassword(String password) {
        // Encodes the UTF-8 bytes, so "abc" becomes "YWJj"; a null password throws
        // NullPointerException.
        byte[] authBytes = password.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(authBytes);
    }

    /**
     * Escapes characters not allowed inside a single URI path segment, such as '/', so the value
     * cannot split into extra segments.
     */
    private static String encodeSegment(String value) {
        return UriComponent.encode(value, UriComponent.Type.PATH_SEGMENT);
    }

    /**
     * Collects the distinct projects of the user's rules. For each one, it replaces the project's
     * rules with those fetched by project id and points every fetched rule back to that project.
     */
    public Set<Project> getProjects(User user) {
        Set<Project> projects = user.getPermissionRules().stream().map(permission -> permission.getProject()).collect(Collectors.toSet());
        projects.stream().forEach(project -> {
            try {
                project.setPermissionRules(PermissionRuleService.getInstance().getPermissionsByProjectId(project.getProjectId()));
                project.getPermissionRules().stream().forEach(permission -> {
                    permission.setProject(project);
                });
            } catch (TempoEngineException e) {
                // If the fetch fails, the stack trace is printed and that project keeps the rules
                // it had before, while the remaining projects are still processed.
                e.printStackTrace();
            }
        });

        return projects;
    }

    /**
     * Returns the permission rules, not users, of every user whose rule is for the given project
     * id; because they come from getAll, each rule's user set already holds its owner.
     */
    public Set<PermissionRule> getUsersByProject(Project project) {
        try {
            Set<User> allUser = getAll();
            Set<PermissionRule> users = new HashSet<>();
            for (User user : allUser) {
                user.getPermissionRules().stream().filter(permissionRule -> permissionRule.getProject().getProjectId() == project.getProjectId()).forEach(permissionRule -> {
                    users.add(permissionRule);
                });
            }
            return users;
        } catch (TempoEngineException e) {
            // The checked exception is wrapped as an unchecked one, since this method declares
            // none.
            throw new IllegalStateException(e);
        }
    }

}
