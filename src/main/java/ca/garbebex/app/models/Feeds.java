/*
 * Plain holder for a feed's name, city, language, endpoint, icon and source mapping, filled
 * through setters. The string fields start null until set, while source_mapping starts as an empty
 * map, and each setter stores the reference it is given.
 */
package ca.garbebex.app.models;

import java.util.HashMap;

public class Feeds {
    String name;
    String city;
    String lang;
    String endpoint;
    String icon;
    HashMap<String,String> source_mapping = new HashMap<String,String>();

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getLang() {
        return lang;
    }

    public String getEndpoint() {
        return endpoint;
    }
    public String getIcon() {
        return icon;
    }


    public HashMap<String, String> getSource_mapping() {
        return source_mapping;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSource_mapping(HashMap<String, String> source_mapping) {
        this.source_mapping = source_mapping;
    }
}
