/*
 * Builds brace-wrapped parameter names for a project as plain strings in an observable list, a
 * form that the brace-prefix matching of the auto-fill skin can use. Environment and machine
 * parameters are always added. Component, version, project and workflow parameters are added only
 * when a workflow is given, and the bare kind tokens follow the named ones. The list keeps
 * insertion order and any duplicates.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox;

import com.dormelor.tempo.engine.model.CompParam;
import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.EnvParam;
import com.dormelor.tempo.engine.model.MachineParam;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.ProjectParam;
import com.dormelor.tempo.engine.model.Tool;
import com.dormelor.tempo.engine.model.VersionParam;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.engine.model.WorkFlowParam;

import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class TextBoxHelper {

    /**
     * Each parameter becomes "{kind.name}"; for example, an environment parameter HOST gives
     * "{env.HOST}".
     */
    public ObservableList getParamList(Project project, Tool tool, WorkFlow workFlow) {

        ObservableList list = FXCollections.observableArrayList();

        Set<Component> componentSet = project.getComponents();
        Set<EnvParam> EnvironmentParamSet = project.getEnvParams();
        Set<MachineParam> MachineParamSet = project.getMachineParams();
        Set<ProjectParam> ProjectParamSet = project.getProjectParams();

        for (EnvParam envParam : EnvironmentParamSet) {
            String env = "{env." + envParam.getName() + "}";
            list.add(env);
        }
        for (MachineParam machineParam : MachineParamSet) {
            String mac = "{machine." + machineParam.getName() + "}";
            list.add(mac);

        }

        // With a workflow, each component adds its component and version parameters, so two
        // components with the same parameter name add the same string twice.
        if (workFlow != null) {
            for (Component component : componentSet) {
                for (CompParam compParam : component.getCompParams()) {
                    String cmparam = "{comp." + compParam.getName() + "}";
                    list.add(cmparam);
                }
                for (VersionParam versionParam : component.getVersionParams()) {
                    String versionParm = "{version." + versionParam.getName() + "}";
                    list.add(versionParm);
                }
            }

            for (ProjectParam projectParam : ProjectParamSet) {
                String proj = "{project." + projectParam.getName() + "}";
                list.add(proj);
            }

            for (WorkFlowParam workFlowParam : workFlow.getWorkFlowParams()) {
                String wrkflowParam = "{workflow." + workFlowParam.getName() + "}";
                list.add(wrkflowParam);
            }

            // With a workflow, all eight bare tokens are appended after the named parameters.
            list.addAll(
                    "{version}",
                    "{comp}",
                    "{workflow}",
                    "{project}",
                    "{tool}",
                    "{env}",
                    "{machine}",
                    "{timestamp}"
            );
        } else {
            // Without a workflow, only the env, machine, tool and timestamp tokens are appended.
            list.addAll(
                    "{env}",
                    "{machine}",
                    "{tool}",
                    "{timestamp}"
            );
        }

        return list;
    }
}
