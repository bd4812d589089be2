package com.quadavel.print.dl.pojo;

/**
 * One content item of a label: its name, whether it is ticked, whether it is associated with a
 * variable (association), whether the variable picker is shown (border) and the name of the
 * associated variable.
 */
public class PrintLabelContentModel {
    String name;
    boolean check;
    boolean association;
    boolean border;
    String variableName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isAssociation() {
        return association;
    }

    public void setAssociation(boolean association) {
        this.association = association;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
