/*
 * Builds one shared table, at class load, that maps action names to a six-flag Permission, and
 * offers a static check that compares a caller's Permission with the entry stored for a name. The
 * static initializer fills the map in grouped runs. getMapValue only reads it, and class
 * initialization finishes the fill before any call can reach it. Every entry sets the first flag.
 * The entries that execute, download, pause, resume or stop set the sixth flag and clear the
 * second to fifth.
 */
package com.dormelor.tempo.workstation.ui.userprivileges;

import com.dormelor.tempo.engine.model.Permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the Plugin actions Privileges map.
 */
public class UserPrivilegeMap {

    /**
     * Keys are the exact action strings and values are the flags stored for them. final fixes only
     * the reference, so the HashMap itself stays mutable, and anything put into or removed from it
     * elsewhere changes what getMapValue sees for that name.
     */
    public static final Map<String, Permission> privilegeMap;

    static {
        // A plain HashMap keeps no insertion order, so iterating the keys will not follow the
        // grouping below. A repeated key in a later put would replace the earlier Permission
        // without any error.
        privilegeMap = new HashMap<>();

        //Projects
        privilegeMap.put("Open Project", new Permission(true, true, false, false, false, false));
        // Remove Project and the two entries after it set only the first flag, one fewer than Open
        // Project, which also sets the second.
        privilegeMap.put("Remove Project", new Permission(true, false, false, false, false, false));
        privilegeMap.put("Rename Project", new Permission(true, false, false, false, false, false));
        privilegeMap.put("Edit Project Description", new Permission(true, false, false, false, false, false));

        //Environment
        privilegeMap.put("Add Environment", new Permission(true, true, false, false, false, false));
        // Across the groups, adding and removing an item sets the first two flags, as here.
        // Renaming and editing usually add the third flag, and viewing, searching and refreshing
        // add the fourth.
        privilegeMap.put("Remove Environment", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Rename Environment Name", new Permission(true, true, true, false, false, false));
        // Unlike the other view entries, this one leaves the third flag false and sets the fifth,
        // giving (true, true, false, true, true, false).
        privilegeMap.put("View Environment", new Permission(true, true, false, true, true, false));

        //Environment Parameters
        privilegeMap.put("View Environment Parameters", new Permission(true, true, true, true, false, false));
        // Add and remove of environment parameters use the two-flag pattern, while the name and
        // value edits below it use three.
        privilegeMap.put("Add Environment Parameter", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Environment Parameter", new Permission(true, true, false, false, false, false));
        // Editing a parameter's name or its values sets the first three flags, matching the rename
        // pattern used for environments.
        privilegeMap.put("Edit Environment Parameter Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit Environment Parameter Values", new Permission(true, true, true, false, false, false));

        //Machine Parameter
        privilegeMap.put("View Machine Parameters", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Add Machine Parameter", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Machine Parameter", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit Machine Parameter Name", new Permission(true, true, true, false, false, false));
        // Adding machine parameter values takes the three-flag edit pattern, not the two-flag
        // pattern of Add Machine Parameter just above.
        privilegeMap.put("Add Machine Parameter Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit Machine Parameter Values", new Permission(true, true, true, false, false, false));

        //Machine Groups
        privilegeMap.put("Add New Machine Group", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Machine Group", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Rename Machine Group", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Add Machines To Machine Group", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Remove Machines From Machine Groups", new Permission(true, true, true, false, false, false));

        //Machines
        privilegeMap.put("Add Machines", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Machines", new Permission(true, true, false, false, false, false));
        // Search sets the first four flags, the same as the view and refresh entries.
        privilegeMap.put("Search Machines", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Edit Machine Details", new Permission(true, true, true, false, false, false));

        //Component
        privilegeMap.put("Add Components", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Components", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Rename Component Name", new Permission(true, true, true, false, false, false));
        // Refreshing a component and viewing its controller both take the four-flag read pattern.
        privilegeMap.put("Refresh Component", new Permission(true, true, true, true, false, false));
        privilegeMap.put("View Component Controller", new Permission(true, true, true, true, false, false));
        // Allocating and deallocating machine groups set three flags, the same as edits, not the
        // two of adding or removing a component.
        privilegeMap.put("Allocate Machine Groups For Components", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Deallocate Machine Groups From Components", new Permission(true, true, true, false, false, false));

        //Component Parameters
        privilegeMap.put("Add Version", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Version", new Permission(true, true, false, false, false, false));
        // Adding or removing version parameters keeps the two-flag add/remove pattern, while their
        // name and value edits take three.
        privilegeMap.put("Add Version Parameters", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Version Parameters", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit Version Parameter Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Add Version Parameter Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit Version Parameter Values", new Permission(true, true, true, false, false, false));
        // The component parameter entries repeat the version parameter flags one for one: two for
        // add and remove, three for edits.
        privilegeMap.put("Add Component Parameter", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Component Parameter", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit Component Parameter Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Add Component Parameter Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit Component Parameter Values", new Permission(true, true, true, false, false, false));

        //Tools
        privilegeMap.put("Add Tool", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Tool", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Rename Tool Name", new Permission(true, true, true, false, false, false));
        // This entry sets all of the first five flags, while Edit Action Property Values on the
        // next line sets only three.
        privilegeMap.put("Edit Tool Property Values", new Permission(true, true, true, true, true, false));
        privilegeMap.put("Edit Action Property Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Search Actions", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Refresh Tool", new Permission(true, true, true, true, false, false));
        privilegeMap.put("View Tool Controller", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Allocate Machines For Tool Deployments", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Deallocate Machines From Tool Deployment", new Permission(true, true, true, false, false, false));

        //WorkFLows
        privilegeMap.put("Add Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Workflow", new Permission(true, true, false, false, false, false));
        // Lookups are case-sensitive. "Refresh WorkFlows" with a capital F finds this entry, but
        // "Refresh Workflows" would find nothing, so callers must pass the spelling stored here.
        privilegeMap.put("Refresh WorkFlows", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Edit Workflow Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("View Workflow Designer", new Permission(true, true, true, true, false, false));
        // Adding or deleting actions inside the designer takes the two-flag add/remove pattern,
        // not the three-flag pattern of editing them.
        privilegeMap.put("Add Actions To Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Delete FlowAction from workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit FlowAction Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit FlowAction Property Values", new Permission(true, true, true, false, false, false));
        // Execution entries use (true, false, false, false, false, true). Here the sixth flag is
        // set, and the second to fifth, which the add, edit and view entries use, are all cleared.
        privilegeMap.put("Execute Workflow From Designer", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Save Workflow", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Close Workflow Without Saving", new Permission(true, true, true, false, false, false));
        privilegeMap.put("View Scheduler", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Add Scheduler", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Scheduler", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Update Scheduler", new Permission(true, true, true, false, false, false));
        // Closing the scheduler is one of the few entries with the fifth flag set, as (true, true,
        // true, true, true, false).
        privilegeMap.put("Close Scheduler", new Permission(true, true, true, true, true, false));
        privilegeMap.put("View Triggering Flow", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Add Actions To Triggering Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Delete FlowAction From Triggering Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit Triggering FlowAction Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit Triggering FlowAction Property Value", new Permission(true, true, true, false, false, false));
        // Running a triggering workflow uses the same execution flags as running one from the
        // designer.
        privilegeMap.put("Execute Triggering Workflow", new Permission(true, false, false, false, false, true));
        privilegeMap.put("View Execution Monitor", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Execute Workflow From Monitor", new Permission(true, false, false, false, false, true));
        // Downloading an action file and the three execution controls after it share the execution
        // flags rather than the view flags.
        privilegeMap.put("Download Action File", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Pause Execution", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Resume Execution", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Stop Execution", new Permission(true, false, false, false, false, true));
        // Going back to the designer joins the four read flags with the sixth execution flag,
        // leaving only the fifth false.
        privilegeMap.put("Go Back To Designer", new Permission(true, true, true, true, false, true));

        //WorkFlow Parameters
        privilegeMap.put("View Workflow Parameters", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Add WorkFlow Parameters", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove WorkFlow Parameters", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit WorkFlow Parameter Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Add WorkFlow Parameter Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit WorkFlow Parameter Values", new Permission(true, true, true, false, false, false));

        //Cascaded Workflows
        privilegeMap.put("Add Cascaded WorkFlow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Remove Cascaded WorkFlow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Refresh Cascaded Workflows", new Permission(true, true, true, true, false, false));
        // Editing a cascaded workflow name sets four flags, one more than Edit Workflow Name,
        // which stops at the third.
        privilegeMap.put("Edit Cascaded Workflow Name", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Add Workflow To Cascaded Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Delete Workflow From Cascaded Workflow", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Edit FlowWorkflow Name", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Edit FlowWorkflow Property Values", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Execute Cascaded Workflow From Designer", new Permission(true, false, false, false, false, true));
        // One key covers both saving and closing without saving for cascaded workflows, where
        // plain workflows use two separate keys with the same flags.
        privilegeMap.put("Save & Close Without Save Cascaded Workflow", new Permission(true, true, true, false, false, false));
        privilegeMap.put("Execute Cascaded Workflow From Monitor", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Download Action File From Cascaded Workflow", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Pause Cascaded Workflow Execution", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Resume Cascaded Workflow Execution", new Permission(true, false, false, false, false, true));
        privilegeMap.put("Stop Cascaded Workflow Execution", new Permission(true, false, false, false, false, true));
        // The cascaded back-to-designer entry carries the same flags as the plain one: read flags
        // plus the sixth.
        privilegeMap.put("Go Back To Cascaded Workflow Designer", new Permission(true, true, true, true, false, true));

        //Deployment Log Management
        privilegeMap.put("Remove Deployments Logs", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Search Deployment Using Component", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Refresh Deployment Logs", new Permission(true, true, true, true, false, false));
        privilegeMap.put("View Deployment Log Details", new Permission(true, true, true, true, false, false));

        //Cascaded Deployment Log Management
        privilegeMap.put("Remove Cascaded Deployments Logs", new Permission(true, true, false, false, false, false));
        privilegeMap.put("Search Deployment Using Cascaded Workflow", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Refresh Cascaded Deployment Logs", new Permission(true, true, true, true, false, false));
        privilegeMap.put("View Cascaded Deployment Log Details", new Permission(true, true, true, true, false, false));

        //Other
        privilegeMap.put("View Deployment Log Summary", new Permission(true, true, true, true, false, false));
        privilegeMap.put("View Deployment History", new Permission(true, true, true, true, false, false));
        // Running from the dashboard uses the same execution flags as the designer and monitor
        // entries.
        privilegeMap.put("Execute Workflow From DashBoard", new Permission(true, false, false, false, false, true));
        // Login and the account entries after it set the four read flags, so they match the view
        // entries rather than the execution ones.
        privilegeMap.put("Login", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Logout", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Edit Details", new Permission(true, true, true, true, false, false));
        privilegeMap.put("Change Password", new Permission(true, true, true, true, false, false));
        // The last entry also uses the four read flags. No entry is added after it, so any name
        // not put above has no stored value when getMapValue looks it up.
        privilegeMap.put("View Projects And Permissions", new Permission(true, true, true, true, false, false));

    }


    /**
     * Tests whether the given Permission matches the one stored for the action name, that is,
     * whether at least one flag is true on both, as Permission.equals compares. Example: for
     * "Open Project", (true, false, false, false, false, false) and (false, true, false, false,
     * false, false) give true, while (false, false, true, false, false, false) gives false. The
     * result is boxed, but it is never null.
     */
    public static Boolean getMapValue(String mapName, Permission permission) {
        // An unknown name makes get return null, and a null permission argument is dereferenced
        // here; both throw NullPointerException.
        return permission.equals(privilegeMap.get(mapName));
    }
}
