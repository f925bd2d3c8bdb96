package com.dorvafen.www.dorvafen.myutils.flowlayoutdemo.bean;

import java.util.List;

/**
 * One group of filter choices (e.g. 性别) shown by FlowPopWindow, with its choices.
 */
public class FiltrateBean {
    private String typeName;
    private List<Children> children;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Children> getChildren() {
        return children;
    }

    public void setChildren(List<Children> children) {
        this.children = children;
    }

    /**
     * One choice: its label, the id sent to the server and whether it is picked.
     */
    public static class Children {
        private String value;
        private int id;
        private boolean selected;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
