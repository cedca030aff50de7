/*
 * Holds one label text shown as a timeline item.
 */
package ca.garbebex.app.models;

    public class FeedLabel{
    private String label = "";

    public FeedLabel(String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
