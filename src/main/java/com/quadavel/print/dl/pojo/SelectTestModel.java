package com.quadavel.print.dl.pojo;

/**
 * One command set to test: its title, its name and a label with its test state.
 */
public class SelectTestModel {
    String title;
    String name;
    String label;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
