/*
 * Name and value pair attached to one workflow, also marked as a JAXB XML root element. The
 * workflow back-link has no @Expose, while WorkFlow exposes its parameter set. Exposed-only Gson
 * output of a WorkFlow therefore does not loop back through it.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkFlowParam implements java.io.Serializable {

    @Expose
    private int workFlowParamId;
    @Expose
    private String name;
    @Expose
    private String value;
    private WorkFlow workFlow;

    public WorkFlowParam() {
    }
    
    /**
     * Leaves the id at the int default of 0 until setWorkFlowParamId is called.
     */
    public WorkFlowParam(String name, String value, WorkFlow workFlow) {
        this.name = name;
        this.value = value;
        this.workFlow = workFlow;
    }

    public int getWorkFlowParamId() {
        return this.workFlowParamId;
    }

    public void setWorkFlowParamId(int workFlowParamId) {
        this.workFlowParamId = workFlowParamId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public WorkFlow getWorkFlow() {
        return this.workFlow;
    }

    public void setWorkFlow(WorkFlow workFlow) {
        this.workFlow = workFlow;
    }

}
