/*
 * Menu placements tied to codes; equals(String) matches the code ignoring case, overloading rather
 * than overriding Object.equals.
 */
package ca.garbebex.app.models;

public enum DisplayType {
    LEFT_MENU("left_menu"),
    ALL_MENU("all_menu"),
    TOP_MENU("top_menu");

    private String value;

    DisplayType(String value) {
        this.value = value;
    }

    public boolean equals(String string){
        return string.equalsIgnoreCase(value);
    }
}
