package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.stub.server.TempoServerStandIn;

/**
 * Starts the stand-in for the Tempo server, and makes projects there the way the workstation's
 * toolbar does.
 */
final class StandInProjects {

    private StandInProjects() {
    }

    static User admin() throws TempoEngineException {
        TempoServerStandIn.start();
        return UserService.getInstance().get("admin");
    }

    /** A new project of admin with the WorkFlowStatus tool, read back as the left panel reads it. */
    static Project newProject(String name) throws TempoEngineException {
        User admin = admin();
        Project project = ProjectService.getInstance().addByUser(new Project(name, ""), admin.getUserName());
        ToolService.getInstance().bulkInsert(new Tool("WorkFlowStatus", "TempoGeneral.WorkFlowStatus", project));
        return ProjectService.getInstance().get(project.getProjectId(), admin);
    }
}
