/*
 * Holds one fixed table per user role that says, for each UI action label, whether that role may
 * perform it, and answers lookups against those tables. Four static initializer blocks fill the
 * role maps from string literals. A fifth block runs after them and binds role names to those
 * maps, with several role names sharing one map object. getMapValue takes a role name and an
 * action label, goes through privilegeMap to that role's map and returns the stored flag, or false
 * when either the role or the label is absent. Keys on both levels are matched exactly, including
 * case, and every map is a public, mutable HashMap shared by all callers.
 */
package com.dormelor.tempo.workstation.ui.userprivileges;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class RolePrivilegeMap.
 */
public class RolePrivilegeMap {
    
    /** The full control privilege map. */
    public static final Map<String, Boolean> fullControlPrivilegeMap;
    
    /** The change privilege map. */
    public static final Map<String, Boolean> changePrivilegeMap;
    
    /** The read privilege map. */
    public static final Map<String, Boolean> readPrivilegeMap;
    
    /** The executor privilege map. */
    public static final Map<String, Boolean> executorPrivilegeMap;
    
    /** The privilege map. */
    public static final Map<String, Map<String, Boolean>> privilegeMap;
    
    static {
	// An explicit false and an absent label give the same answer from getMapValue. The four role
	// maps list the same labels in the same order, so a new label needs an entry in each map, or
	// every role whose map lacks it reads as false.
	fullControlPrivilegeMap = new HashMap<>();
	// "Open Project" is true in all four role maps, so every role name bound in privilegeMap gets
	// true for it.
	fullControlPrivilegeMap.put("Open Project", true);
	fullControlPrivilegeMap.put("Remove Project", true);
	fullControlPrivilegeMap.put("Rename Project", true);
	fullControlPrivilegeMap.put("Edit Project Description", true);
	fullControlPrivilegeMap.put("Add Environment", true);
	fullControlPrivilegeMap.put("Remove Environment", true);
	fullControlPrivilegeMap.put("Rename Environment Name", true);
	fullControlPrivilegeMap.put("View Environment", true);
	fullControlPrivilegeMap.put("View Environment Parameters", true);
	fullControlPrivilegeMap.put("Add Environment Parameter", true);
	fullControlPrivilegeMap.put("Remove Environment Parameter", true);
	fullControlPrivilegeMap.put("Edit Environment Parameter Name", true);
	fullControlPrivilegeMap.put("Edit Environment Parameter Values", true);
	fullControlPrivilegeMap.put("View Machine Parameters", true);
	fullControlPrivilegeMap.put("Add Machine Parameter", true);
	fullControlPrivilegeMap.put("Remove Machine Parameter", true);
	fullControlPrivilegeMap.put("Edit Machine Parameter Name", true);
	fullControlPrivilegeMap.put("Add Machine Parameter Values", true);
	fullControlPrivilegeMap.put("Edit Machine Parameter Values", true);
	fullControlPrivilegeMap.put("Add New Machine Group", true);
	fullControlPrivilegeMap.put("Remove Machine Group", true);
	fullControlPrivilegeMap.put("Rename Machine Group", true);
	fullControlPrivilegeMap.put("Add Machines To Machine Group", true);
	fullControlPrivilegeMap.put("Remove Machines From Machine Groups",
		true);
	fullControlPrivilegeMap.put("Add Machines", true);
	fullControlPrivilegeMap.put("Remove Machines", true);
	fullControlPrivilegeMap.put("Search Machines", true);
	fullControlPrivilegeMap.put("Edit Machine Details", true);
	fullControlPrivilegeMap.put("Add Components", true);
	fullControlPrivilegeMap.put("Remove Components", true);
	fullControlPrivilegeMap.put("Rename Component Name", true);
	fullControlPrivilegeMap.put("Refresh Component", true);
	fullControlPrivilegeMap.put("View Component Controller", true);
	fullControlPrivilegeMap.put("Allocate Machine Groups For Components",
		true);
	fullControlPrivilegeMap.put(
		"Deallocate Machine Groups From Components", true);
	fullControlPrivilegeMap.put("Add Version", true);
	fullControlPrivilegeMap.put("Remove Version", true);
	fullControlPrivilegeMap.put("Add Version Parameters", true);
	fullControlPrivilegeMap.put("Remove Version Parameters", true);
	fullControlPrivilegeMap.put("Edit Version Parameter Name", true);
	fullControlPrivilegeMap.put("Add Version Parameter Values", true);
	fullControlPrivilegeMap.put("Edit Version Parameter Values", true);
	fullControlPrivilegeMap.put("Add Component Parameter", true);
	fullControlPrivilegeMap.put("Remove Component Parameter", true);
	fullControlPrivilegeMap.put("Edit Component Parameter Name", true);
	fullControlPrivilegeMap.put("Add Component Parameter Values", true);
	fullControlPrivilegeMap.put("Edit Component Parameter Values", true);
	fullControlPrivilegeMap.put("Add Tool", true);
	fullControlPrivilegeMap.put("Remove Tool", true);
	fullControlPrivilegeMap.put("Rename Tool Name", true);
	fullControlPrivilegeMap.put("Edit Tool Property Values", true);
	fullControlPrivilegeMap.put("Edit Action Property Values", true);
	fullControlPrivilegeMap.put("Search Actions", true);
	fullControlPrivilegeMap.put("Refresh Tool", true);
	fullControlPrivilegeMap.put("View Tool Controller", true);
	fullControlPrivilegeMap.put("Allocate Machines For Tool Deployments",
		true);
	fullControlPrivilegeMap.put(
		"Deallocate Machines From Tool Deployment", true);
	fullControlPrivilegeMap.put("Add Workflow", true);
	fullControlPrivilegeMap.put("Remove Workflow", true);
	fullControlPrivilegeMap.put("Refresh WorkFlows", true);
	fullControlPrivilegeMap.put("Edit Workflow Name", true);
	fullControlPrivilegeMap.put("View Designer Controller", true);
	fullControlPrivilegeMap.put("Add Actions To Workflow", true);
	fullControlPrivilegeMap.put("Delete FlowAction from workflow", true);
	fullControlPrivilegeMap.put("Edit FlowAction Name", true);
	fullControlPrivilegeMap.put("Edit FlowAction Property Values", true);
	// Every label that starts or controls an execution is false in this map: "Execute Workflow"
	// and its designer, triggering, monitor and dashboard variants, plus "Download Action File"
	// and pause, resume and stop. ADMIN, FULL_CONTROL and APPROVER share this map, so all three
	// get false for each of them.
	fullControlPrivilegeMap.put("Execute Workflow From Designer", false);
	fullControlPrivilegeMap.put("Save Workflow", true);
	fullControlPrivilegeMap.put("Close Workflow Without Saving", true);
	fullControlPrivilegeMap.put("View Scheduler", true);
	fullControlPrivilegeMap.put("Add Schedule", true);
	fullControlPrivilegeMap.put("Remove Schedule", true);
	fullControlPrivilegeMap.put("Update Schedule", true);
	fullControlPrivilegeMap.put("Close Scheduler", true);
	fullControlPrivilegeMap.put("View Triggering Flow", true);
	// True here but false in the executor map; this is one of the two labels on which those two
	// maps differ.
	fullControlPrivilegeMap.put("Add Actions To Triggering Workflow", true);
	fullControlPrivilegeMap.put("Edit Action Property", true);
	fullControlPrivilegeMap.put("Execute Triggering Workflow", false);
	fullControlPrivilegeMap.put("View Execution Monitor", true);
	fullControlPrivilegeMap.put("Execute Workflow From Monitor", false);
	fullControlPrivilegeMap.put("Download Action File", false);
	fullControlPrivilegeMap.put("Pause Execution", false);
	fullControlPrivilegeMap.put("Resume Execution", false);
	fullControlPrivilegeMap.put("Stop Execution", false);
	fullControlPrivilegeMap.put("Go Back To Designer", true);
	fullControlPrivilegeMap.put("Add WorkFlow Parameters", true);
	fullControlPrivilegeMap.put("Remove WorkFlow Parameters", true);
	fullControlPrivilegeMap.put("Edit WorkFlow Parameter Name", true);
	fullControlPrivilegeMap.put("Add WorkFlow Parameter Values", true);
	fullControlPrivilegeMap.put("Edit WorkFlow Parameter Values", true);
	fullControlPrivilegeMap.put("Add Cascaded WorkFlow", true);
	fullControlPrivilegeMap.put("Remove Cascaded WorkFlow", true);
	// The bare "Refresh" label is its own key, separate from "Refresh Tool", "Refresh Component",
	// "Refresh WorkFlows" and "Refresh Deployment Logs"; a lookup matches only the exact string
	// passed in.
	fullControlPrivilegeMap.put("Refresh", true);
	// "Add Action To WorkFlow" and "Add Actions To Workflow" are distinct keys, as are "Edit
	// Flowaction Property Values" and "Edit FlowAction Property Values". HashMap keys compare
	// case-sensitively, so changing the value under one spelling leaves the other spelling's value
	// as it was.
	fullControlPrivilegeMap.put("Add Action To WorkFlow", true);
	fullControlPrivilegeMap.put("Edit Flowaction Property Values", true);
	fullControlPrivilegeMap.put("Execute Workflow", false);
	fullControlPrivilegeMap.put("Remove Deployments Logs", true);
	fullControlPrivilegeMap.put("Search Deployment Using Component", true);
	fullControlPrivilegeMap.put("Refresh Deployment Logs", true);
	fullControlPrivilegeMap.put("View Deployment Log Details", true);
	fullControlPrivilegeMap.put("View Deployment Log Summary", true);
	fullControlPrivilegeMap.put("View Deployment History", true);
	// False here but true in the executor map: getMapValue("FULL_CONTROL", "Execute Workflow From
	// DashBoard") returns false, while getMapValue("EXECUTOR", "Execute Workflow From DashBoard")
	// returns true.
	fullControlPrivilegeMap.put("Execute Workflow From DashBoard", false);
	// The account labels "Login", "Logout", "Edit Details" and "Change Password", together with
	// "View Projects And Permissions", are true in all four role maps, so every known role name
	// gets true for them.
	fullControlPrivilegeMap.put("Login", true);
	fullControlPrivilegeMap.put("Logout", true);
	fullControlPrivilegeMap.put("Edit Details", true);
	fullControlPrivilegeMap.put("Change Password", true);
	fullControlPrivilegeMap.put("View Projects And Permissions", true);
    }
    
    static {
	// The CHANGE map keeps the renaming and value-editing labels true. It sets false most labels
	// that add or remove whole entities, such as environments, parameters, machine groups,
	// components, versions, tools, workflows and schedules.
	changePrivilegeMap = new HashMap<>();
	changePrivilegeMap.put("Open Project", true);
	// "Remove Project" stays true here even though removing environments, components and tools is
	// false below, so getMapValue("CHANGE", "Remove Project") returns true.
	changePrivilegeMap.put("Remove Project", true);
	changePrivilegeMap.put("Rename Project", true);
	changePrivilegeMap.put("Edit Project Description", true);
	changePrivilegeMap.put("Add Environment", false);
	changePrivilegeMap.put("Remove Environment", false);
	// Renaming an environment is true while adding and removing one are false, so CHANGE can alter
	// existing environments but not create or delete them.
	changePrivilegeMap.put("Rename Environment Name", true);
	changePrivilegeMap.put("View Environment", true);
	// This is true here as it is in the read map, so a CHANGE user can view the parameter values
	// that it is allowed to edit.
	changePrivilegeMap.put("View Environment Parameters", true);
	changePrivilegeMap.put("Add Environment Parameter", false);
	changePrivilegeMap.put("Remove Environment Parameter", false);
	changePrivilegeMap.put("Edit Environment Parameter Name", true);
	changePrivilegeMap.put("Edit Environment Parameter Values", true);
	changePrivilegeMap.put("View Machine Parameters", true);
	changePrivilegeMap.put("Add Machine Parameter", false);
	changePrivilegeMap.put("Remove Machine Parameter", false);
	changePrivilegeMap.put("Edit Machine Parameter Name", true);
	// Adding values to an existing machine parameter is true, while adding the parameter itself is
	// false. Version, component and workflow parameters follow the same split: their "Parameter
	// Values" labels are true and their add-parameter labels are false.
	changePrivilegeMap.put("Add Machine Parameter Values", true);
	changePrivilegeMap.put("Edit Machine Parameter Values", true);
	changePrivilegeMap.put("Add New Machine Group", false);
	changePrivilegeMap.put("Remove Machine Group", false);
	changePrivilegeMap.put("Rename Machine Group", true);
	changePrivilegeMap.put("Add Machines To Machine Group", true);
	changePrivilegeMap.put("Remove Machines From Machine Groups", true);
	// Machines themselves can be added and removed under CHANGE, unlike machine groups, whose add
	// and remove labels are both false.
	changePrivilegeMap.put("Add Machines", true);
	changePrivilegeMap.put("Remove Machines", true);
	changePrivilegeMap.put("Search Machines", true);
	changePrivilegeMap.put("Edit Machine Details", true);
	changePrivilegeMap.put("Add Components", false);
	changePrivilegeMap.put("Remove Components", false);
	changePrivilegeMap.put("Rename Component Name", true);
	changePrivilegeMap.put("Refresh Component", true);
	changePrivilegeMap.put("View Component Controller", true);
	changePrivilegeMap
		.put("Allocate Machine Groups For Components", true);
	changePrivilegeMap.put("Deallocate Machine Groups From Components",
		true);
	changePrivilegeMap.put("Add Version", false);
	changePrivilegeMap.put("Remove Version", false);
	changePrivilegeMap.put("Add Version Parameters", false);
	changePrivilegeMap.put("Remove Version Parameters", false);
	changePrivilegeMap.put("Edit Version Parameter Name", true);
	changePrivilegeMap.put("Add Version Parameter Values", true);
	changePrivilegeMap.put("Edit Version Parameter Values", true);
	changePrivilegeMap.put("Add Component Parameter", false);
	changePrivilegeMap.put("Remove Component Parameter", false);
	changePrivilegeMap.put("Edit Component Parameter Name", true);
	changePrivilegeMap.put("Add Component Parameter Values", true);
	changePrivilegeMap.put("Edit Component Parameter Values", true);
	changePrivilegeMap.put("Add Tool", false);
	changePrivilegeMap.put("Remove Tool", false);
	changePrivilegeMap.put("Rename Tool Name", true);
	changePrivilegeMap.put("Edit Tool Property Values", true);
	changePrivilegeMap.put("Edit Action Property Values", true);
	changePrivilegeMap.put("Search Actions", true);
	changePrivilegeMap.put("Refresh Tool", true);
	changePrivilegeMap.put("View Tool Controller", true);
	changePrivilegeMap
		.put("Allocate Machines For Tool Deployments", true);
	changePrivilegeMap.put("Deallocate Machines From Tool Deployment",
		true);
	changePrivilegeMap.put("Add Workflow", false);
	changePrivilegeMap.put("Remove Workflow", false);
	changePrivilegeMap.put("Refresh WorkFlows", true);
	changePrivilegeMap.put("Edit Workflow Name", true);
	changePrivilegeMap.put("View Designer Controller", true);
	// Adding actions to a workflow and deleting FlowActions from it are false. Renaming a
	// FlowAction, editing its property values and "Save Workflow" stay true, so CHANGE edits a
	// workflow's existing steps but not its shape.
	changePrivilegeMap.put("Add Actions To Workflow", false);
	changePrivilegeMap.put("Delete FlowAction from workflow", false);
	changePrivilegeMap.put("Edit FlowAction Name", true);
	changePrivilegeMap.put("Edit FlowAction Property Values", true);
	changePrivilegeMap.put("Execute Workflow From Designer", false);
	changePrivilegeMap.put("Save Workflow", true);
	changePrivilegeMap.put("Close Workflow Without Saving", true);
	changePrivilegeMap.put("View Scheduler", true);
	// Add, remove and update of schedules are all false here, so CHANGE gets true for viewing the
	// scheduler but false for every label that alters a schedule.
	changePrivilegeMap.put("Add Schedule", false);
	changePrivilegeMap.put("Remove Schedule", false);
	changePrivilegeMap.put("Update Schedule", false);
	// This is true here as it is in the read map, so both a READ user and a CHANGE user can close
	// the scheduler.
	changePrivilegeMap.put("Close Scheduler", true);
	changePrivilegeMap.put("View Triggering Flow", true);
	changePrivilegeMap.put("Add Actions To Triggering Workflow", false);
	// "Edit Action Property" is true while "Add Actions To Triggering Workflow" is false, so
	// CHANGE can edit the triggering flow's existing actions but not add new ones.
	changePrivilegeMap.put("Edit Action Property", true);
	changePrivilegeMap.put("Execute Triggering Workflow", false);
	changePrivilegeMap.put("View Execution Monitor", true);
	changePrivilegeMap.put("Execute Workflow From Monitor", false);
	changePrivilegeMap.put("Download Action File", false);
	changePrivilegeMap.put("Pause Execution", false);
	changePrivilegeMap.put("Resume Execution", false);
	changePrivilegeMap.put("Stop Execution", false);
	// "Go Back To Designer" is true in every role map, including READ.
	changePrivilegeMap.put("Go Back To Designer", true);
	changePrivilegeMap.put("Add WorkFlow Parameters", false);
	changePrivilegeMap.put("Remove WorkFlow Parameters", false);
	changePrivilegeMap.put("Edit WorkFlow Parameter Name", true);
	changePrivilegeMap.put("Add WorkFlow Parameter Values", true);
	changePrivilegeMap.put("Edit WorkFlow Parameter Values", true);
	changePrivilegeMap.put("Add Cascaded WorkFlow", false);
	changePrivilegeMap.put("Remove Cascaded WorkFlow", false);
	changePrivilegeMap.put("Refresh", true);
	// False here like the other add-action labels; the differently cased FlowAction edit label on
	// the next line is true, matching its other spelling above.
	changePrivilegeMap.put("Add Action To WorkFlow", false);
	changePrivilegeMap.put("Edit Flowaction Property Values", true);
	changePrivilegeMap.put("Execute Workflow", false);
	// "Remove Deployments Logs" is false in the CHANGE and READ maps, and true in the full-control
	// and executor maps.
	changePrivilegeMap.put("Remove Deployments Logs", false);
	changePrivilegeMap.put("Search Deployment Using Component", true);
	changePrivilegeMap.put("Refresh Deployment Logs", true);
	changePrivilegeMap.put("View Deployment Log Details", true);
	changePrivilegeMap.put("View Deployment Log Summary", true);
	changePrivilegeMap.put("View Deployment History", true);
	changePrivilegeMap.put("Execute Workflow From DashBoard", false);
	changePrivilegeMap.put("Login", true);
	changePrivilegeMap.put("Logout", true);
	changePrivilegeMap.put("Edit Details", true);
	changePrivilegeMap.put("Change Password", true);
	changePrivilegeMap.put("View Projects And Permissions", true);
    }
    
    static {
	// In this map, the view, search and refresh labels are true and nearly every add, remove and
	// edit label is false. "Open Project", the account labels ("Login", "Logout", "Edit Details",
	// "Change Password") and a few navigation labels are still true.
	readPrivilegeMap = new HashMap<>();
	readPrivilegeMap.put("Open Project", true);
	readPrivilegeMap.put("Remove Project", false);
	readPrivilegeMap.put("Rename Project", false);
	readPrivilegeMap.put("Edit Project Description", false);
	readPrivilegeMap.put("Add Environment", false);
	readPrivilegeMap.put("Remove Environment", false);
	readPrivilegeMap.put("Rename Environment Name", false);
	readPrivilegeMap.put("View Environment", true);
	readPrivilegeMap.put("View Environment Parameters", true);
	readPrivilegeMap.put("Add Environment Parameter", false);
	readPrivilegeMap.put("Remove Environment Parameter", false);
	readPrivilegeMap.put("Edit Environment Parameter Name", false);
	readPrivilegeMap.put("Edit Environment Parameter Values", false);
	readPrivilegeMap.put("View Machine Parameters", true);
	readPrivilegeMap.put("Add Machine Parameter", false);
	readPrivilegeMap.put("Remove Machine Parameter", false);
	readPrivilegeMap.put("Edit Machine Parameter Name", false);
	readPrivilegeMap.put("Add Machine Parameter Values", false);
	readPrivilegeMap.put("Edit Machine Parameter Values", false);
	readPrivilegeMap.put("Add New Machine Group", false);
	readPrivilegeMap.put("Remove Machine Group", false);
	readPrivilegeMap.put("Rename Machine Group", false);
	readPrivilegeMap.put("Add Machines To Machine Group", false);
	readPrivilegeMap.put("Remove Machines From Machine Groups", false);
	readPrivilegeMap.put("Add Machines", false);
	readPrivilegeMap.put("Remove Machines", false);
	readPrivilegeMap.put("Search Machines", true);
	readPrivilegeMap.put("Edit Machine Details", false);
	readPrivilegeMap.put("Add Components", false);
	readPrivilegeMap.put("Remove Components", false);
	readPrivilegeMap.put("Rename Component Name", false);
	readPrivilegeMap.put("Refresh Component", true);
	readPrivilegeMap.put("View Component Controller", true);
	// Allocating and deallocating machine groups, and the matching tool-deployment labels below,
	// are false for READ, while CHANGE has all four true.
	readPrivilegeMap.put("Allocate Machine Groups For Components", false);
	readPrivilegeMap.put(
		"Deallocate Machine Groups From Components", false);
	readPrivilegeMap.put("Add Version", false);
	readPrivilegeMap.put("Remove Version", false);
	readPrivilegeMap.put("Add Version Parameters", false);
	readPrivilegeMap.put("Remove Version Parameters", false);
	readPrivilegeMap.put("Edit Version Parameter Name", false);
	readPrivilegeMap.put("Add Version Parameter Values", false);
	readPrivilegeMap.put("Edit Version Parameter Values", false);
	readPrivilegeMap.put("Add Component Parameter", false);
	readPrivilegeMap.put("Remove Component Parameter", false);
	readPrivilegeMap.put("Edit Component Parameter Name", false);
	readPrivilegeMap.put("Add Component Parameter Values", false);
	readPrivilegeMap.put("Edit Component Parameter Values", false);
	readPrivilegeMap.put("Add Tool", false);
	readPrivilegeMap.put("Remove Tool", false);
	readPrivilegeMap.put("Rename Tool Name", false);
	readPrivilegeMap.put("Edit Tool Property Values", false);
	readPrivilegeMap.put("Edit Action Property Values", false);
	readPrivilegeMap.put("Search Actions", true);
	readPrivilegeMap.put("Refresh Tool", true);
	readPrivilegeMap.put("View Tool Controller", true);
	readPrivilegeMap
		.put("Allocate Machines For Tool Deployments", false);
	readPrivilegeMap.put("Deallocate Machines From Tool Deployment",
		false);
	readPrivilegeMap.put("Add Workflow", false);
	readPrivilegeMap.put("Remove Workflow", false);
	readPrivilegeMap.put("Refresh WorkFlows", true);
	readPrivilegeMap.put("Edit Workflow Name", false);
	readPrivilegeMap.put("View Designer Controller", true);
	readPrivilegeMap.put("Add Actions To Workflow", false);
	readPrivilegeMap.put("Delete FlowAction from workflow", false);
	readPrivilegeMap.put("Edit FlowAction Name", false);
	readPrivilegeMap.put("Edit FlowAction Property Values", false);
	readPrivilegeMap.put("Execute Workflow From Designer", false);
	// "Save Workflow" and "Close Workflow Without Saving" are both false for READ, whereas CHANGE
	// has both true.
	readPrivilegeMap.put("Save Workflow", false);
	readPrivilegeMap.put("Close Workflow Without Saving", false);
	readPrivilegeMap.put("View Scheduler", true);
	readPrivilegeMap.put("Add Schedule", false);
	readPrivilegeMap.put("Remove Schedule", false);
	readPrivilegeMap.put("Update Schedule", false);
	readPrivilegeMap.put("Close Scheduler", true);
	readPrivilegeMap.put("View Triggering Flow", true);
	readPrivilegeMap.put("Add Actions To Triggering Workflow", false);
	readPrivilegeMap.put("Edit Action Property", false);
	readPrivilegeMap.put("Execute Triggering Workflow", false);
	readPrivilegeMap.put("View Execution Monitor", true);
	readPrivilegeMap.put("Execute Workflow From Monitor", false);
	readPrivilegeMap.put("Download Action File", false);
	readPrivilegeMap.put("Pause Execution", false);
	readPrivilegeMap.put("Resume Execution", false);
	readPrivilegeMap.put("Stop Execution", false);
	readPrivilegeMap.put("Go Back To Designer", true);
	readPrivilegeMap.put("Add WorkFlow Parameters", false);
	readPrivilegeMap.put("Remove WorkFlow Parameters", false);
	readPrivilegeMap.put("Edit WorkFlow Parameter Name", false);
	readPrivilegeMap.put("Add WorkFlow Parameter Values", false);
	readPrivilegeMap.put("Edit WorkFlow Parameter Values", false);
	readPrivilegeMap.put("Add Cascaded WorkFlow", false);
	readPrivilegeMap.put("Remove Cascaded WorkFlow", false);
	readPrivilegeMap.put("Refresh", true);
	readPrivilegeMap.put("Add Action To WorkFlow", false);
	readPrivilegeMap.put("Edit Flowaction Property Values", false);
	readPrivilegeMap.put("Execute Workflow", false);
	readPrivilegeMap.put("Remove Deployments Logs", false);
	readPrivilegeMap.put("Search Deployment Using Component", true);
	readPrivilegeMap.put("Refresh Deployment Logs", true);
	readPrivilegeMap.put("View Deployment Log Details", true);
	readPrivilegeMap.put("View Deployment Log Summary", true);
	readPrivilegeMap.put("View Deployment History", true);
	readPrivilegeMap.put("Execute Workflow From DashBoard", false);
	readPrivilegeMap.put("Login", true);
	readPrivilegeMap.put("Logout", true);
	readPrivilegeMap.put("Edit Details", true);
	readPrivilegeMap.put("Change Password", true);
	readPrivilegeMap.put("View Projects And Permissions", true);
    }
    
    static {
	// The executor map matches the full-control map except for two labels. "Add Actions To
	// Triggering Workflow" is false here, and "Execute Workflow From DashBoard" is true, which
	// makes EXECUTOR the only role name whose lookup of that dashboard label returns true.
	executorPrivilegeMap = new HashMap<>();
	executorPrivilegeMap.put("Open Project", true);
	executorPrivilegeMap.put("Remove Project", true);
	executorPrivilegeMap.put("Rename Project", true);
	executorPrivilegeMap.put("Edit Project Description", true);
	executorPrivilegeMap.put("Add Environment", true);
	executorPrivilegeMap.put("Remove Environment", true);
	executorPrivilegeMap.put("Rename Environment Name", true);
	executorPrivilegeMap.put("View Environment", true);
	executorPrivilegeMap.put("View Environment Parameters", true);
	executorPrivilegeMap.put("Add Environment Parameter", true);
	executorPrivilegeMap.put("Remove Environment Parameter", true);
	executorPrivilegeMap.put("Edit Environment Parameter Name", true);
	executorPrivilegeMap.put("Edit Environment Parameter Values", true);
	executorPrivilegeMap.put("View Machine Parameters", true);
	executorPrivilegeMap.put("Add Machine Parameter", true);
	executorPrivilegeMap.put("Remove Machine Parameter", true);
	executorPrivilegeMap.put("Edit Machine Parameter Name", true);
	executorPrivilegeMap.put("Add Machine Parameter Values", true);
	executorPrivilegeMap.put("Edit Machine Parameter Values", true);
	executorPrivilegeMap.put("Add New Machine Group", true);
	executorPrivilegeMap.put("Remove Machine Group", true);
	executorPrivilegeMap.put("Rename Machine Group", true);
	executorPrivilegeMap.put("Add Machines To Machine Group", true);
	executorPrivilegeMap.put("Remove Machines From Machine Groups", true);
	executorPrivilegeMap.put("Add Machines", true);
	executorPrivilegeMap.put("Remove Machines", true);
	executorPrivilegeMap.put("Search Machines", true);
	executorPrivilegeMap.put("Edit Machine Details", true);
	executorPrivilegeMap.put("Add Components", true);
	executorPrivilegeMap.put("Remove Components", true);
	executorPrivilegeMap.put("Rename Component Name", true);
	executorPrivilegeMap.put("Refresh Component", true);
	executorPrivilegeMap.put("View Component Controller", true);
	executorPrivilegeMap.put("Allocate Machine Groups For Components",
		true);
	executorPrivilegeMap.put("Deallocate Machine Groups From Components",
		true);
	executorPrivilegeMap.put("Add Version", true);
	executorPrivilegeMap.put("Remove Version", true);
	executorPrivilegeMap.put("Add Version Parameters", true);
	executorPrivilegeMap.put("Remove Version Parameters", true);
	executorPrivilegeMap.put("Edit Version Parameter Name", true);
	executorPrivilegeMap.put("Add Version Parameter Values", true);
	executorPrivilegeMap.put("Edit Version Parameter Values", true);
	executorPrivilegeMap.put("Add Component Parameter", true);
	executorPrivilegeMap.put("Remove Component Parameter", true);
	executorPrivilegeMap.put("Edit Component Parameter Name", true);
	executorPrivilegeMap.put("Add Component Parameter Values", true);
	executorPrivilegeMap.put("Edit Component Parameter Values", true);
	executorPrivilegeMap.put("Add Tool", true);
	executorPrivilegeMap.put("Remove Tool", true);
	executorPrivilegeMap.put("Rename Tool Name", true);
	executorPrivilegeMap.put("Edit Tool Property Values", true);
	executorPrivilegeMap.put("Edit Action Property Values", true);
	executorPrivilegeMap.put("Search Actions", true);
	executorPrivilegeMap.put("Refresh Tool", true);
	executorPrivilegeMap.put("View Tool Controller", true);
	executorPrivilegeMap.put("Allocate Machines For Tool Deployments",
		true);
	executorPrivilegeMap.put(
		"Deallocate Machines From Tool Deployment", true);
	executorPrivilegeMap.put("Add Workflow", true);
	executorPrivilegeMap.put("Remove Workflow", true);
	executorPrivilegeMap.put("Refresh WorkFlows", true);
	executorPrivilegeMap.put("Edit Workflow Name", true);
	executorPrivilegeMap.put("View Designer Controller", true);
	executorPrivilegeMap.put("Add Actions To Workflow", true);
	executorPrivilegeMap.put("Delete FlowAction from workflow", true);
	executorPrivilegeMap.put("Edit FlowAction Name", true);
	executorPrivilegeMap.put("Edit FlowAction Property Values", true);
	// As in the full-control map, executing from the designer, the monitor or a triggering flow,
	// the general "Execute Workflow" label, the download label and the pause, resume and stop
	// labels all stay false here.
	executorPrivilegeMap.put("Execute Workflow From Designer", false);
	executorPrivilegeMap.put("Save Workflow", true);
	executorPrivilegeMap.put("Close Workflow Without Saving", true);
	executorPrivilegeMap.put("View Scheduler", true);
	executorPrivilegeMap.put("Add Schedule", true);
	executorPrivilegeMap.put("Remove Schedule", true);
	executorPrivilegeMap.put("Update Schedule", true);
	executorPrivilegeMap.put("Close Scheduler", true);
	executorPrivilegeMap.put("View Triggering Flow", true);
	// False here although true in the full-control map, so EXECUTOR cannot add actions to a
	// triggering workflow while FULL_CONTROL can.
	executorPrivilegeMap.put("Add Actions To Triggering Workflow", false);
	executorPrivilegeMap.put("Edit Action Property", true);
	executorPrivilegeMap.put("Execute Triggering Workflow", false);
	executorPrivilegeMap.put("View Execution Monitor", true);
	executorPrivilegeMap.put("Execute Workflow From Monitor", false);
	executorPrivilegeMap.put("Download Action File", false);
	executorPrivilegeMap.put("Pause Execution", false);
	executorPrivilegeMap.put("Resume Execution", false);
	executorPrivilegeMap.put("Stop Execution", false);
	executorPrivilegeMap.put("Go Back To Designer", true);
	executorPrivilegeMap.put("Add WorkFlow Parameters", true);
	executorPrivilegeMap.put("Remove WorkFlow Parameters", true);
	executorPrivilegeMap.put("Edit WorkFlow Parameter Name", true);
	executorPrivilegeMap.put("Add WorkFlow Parameter Values", true);
	executorPrivilegeMap.put("Edit WorkFlow Parameter Values", true);
	executorPrivilegeMap.put("Add Cascaded WorkFlow", true);
	executorPrivilegeMap.put("Remove Cascaded WorkFlow", true);
	executorPrivilegeMap.put("Refresh", true);
	executorPrivilegeMap.put("Add Action To WorkFlow", true);
	executorPrivilegeMap.put("Edit Flowaction Property Values", true);
	executorPrivilegeMap.put("Execute Workflow", false);
	executorPrivilegeMap.put("Remove Deployments Logs", true);
	executorPrivilegeMap.put("Search Deployment Using Component", true);
	executorPrivilegeMap.put("Refresh Deployment Logs", true);
	executorPrivilegeMap.put("View Deployment Log Details", true);
	executorPrivilegeMap.put("View Deployment Log Summary", true);
	executorPrivilegeMap.put("View Deployment History", true);
	// The one execution label that is true anywhere in this class; every other role map stores
	// false for it.
	executorPrivilegeMap.put("Execute Workflow From DashBoard", true);
	executorPrivilegeMap.put("Login", true);
	executorPrivilegeMap.put("Logout", true);
	executorPrivilegeMap.put("Edit Details", true);
	executorPrivilegeMap.put("Change Password", true);
	executorPrivilegeMap.put("View Projects And Permissions", true);
    }
    
    static {
	// This block must follow the four blocks above. Reading a blank final static field before it
	// is assigned is a compile error in Java, so moving this block earlier would not compile.
	privilegeMap = new HashMap<>();
	// ADMIN, FULL_CONTROL and APPROVER are bound to the same map object, not to copies. A put on
	// fullControlPrivilegeMap, or on the map fetched through any of these three names, changes the
	// answer for all three.
	privilegeMap.put("ADMIN", fullControlPrivilegeMap);
	privilegeMap.put("FULL_CONTROL", fullControlPrivilegeMap);
	privilegeMap.put("CHANGE", changePrivilegeMap);
	// Role names are case-sensitive keys: getMapValue("read", "Open Project") finds no map and
	// returns false, while getMapValue("READ", "Open Project") returns true.
	privilegeMap.put("READ", readPrivilegeMap);
	privilegeMap.put("EXECUTOR", executorPrivilegeMap);
	privilegeMap.put("APPROVER", fullControlPrivilegeMap);
    }
    
    /**
     * Gets the map value.
     *
     * @param mapName the map name
     * @param key the key
     * @return the map value
     */
    public static Boolean getMapValue(String mapName, String key) {
	// Two checks guard the lookup: the role name must be a key of privilegeMap, and then the label
	// must be a key of that role's map. No null key is ever stored, so a null role name or label
	// fails containsKey and yields false instead of an exception. For example, ("CHANGE", "Add
	// Environment") passes both checks, while ("CHANGE", "Deploy") passes the first and fails the
	// second.
	if (privilegeMap.containsKey(mapName)
		&& privilegeMap.get(mapName).containsKey(key)) {
	    // Fetches the role's map a second time and returns the stored Boolean. For ("CHANGE", "Add
	    // Environment") that is false, and for ("EXECUTOR", "Execute Workflow From DashBoard") it
	    // is true.
	    return privilegeMap.get(mapName).get(key);
	} else {
	    // Unknown role names and unlisted labels both end here, so a caller sees the same false
	    // for a label denied to a role as for one that no map contains.
	    return false;
	}
    }
}
