/*
 * Menu kinds, each tied to a code; equals(String) matches ignoring case, e.g. "CAT" matches
 * CATEGORY.
 */
package ca.garbebex.app.models;

public enum MenuType {
    WEB("web"),
    HOME("home"),
    HOT("hot"),
    CATEGORY("cat"),
    LABEL("label"),
    ACTION("action");
    private String value;

    MenuType(String value) {
        this.value = value;
    }

    public boolean equals(String string){
        return string.equalsIgnoreCase(value);
    }
}
