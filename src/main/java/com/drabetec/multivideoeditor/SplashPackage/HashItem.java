package com.drabetec.multivideoeditor.SplashPackage;

/**
 * One entry of the app grid: name (hash_name), link (hash_url), icon (hash_img) and adLink
 * (hash_a_url). Plain fields, so Gson can store the list in preferences and read it back.
 */
public class HashItem {
    private String name;
    private String link;
    private String icon;
    private String adLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }
}
