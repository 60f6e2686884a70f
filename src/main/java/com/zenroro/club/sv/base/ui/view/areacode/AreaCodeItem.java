/*
 * name and code are fixed when the item is built. section and the first-of-section flag can be set
 * later, so a list can be grouped after it is built. The shorter constructors leave section null
 * and the flag false.
 */
package com.zenroro.club.sv.base.ui.view.areacode;

/**
 * A country or region with its dialing code, and the index section it is listed under.
 */
public class AreaCodeItem {

    private final String name;
    private final String code;
    private String section;
    /**
     * Set by the caller; nothing here checks it against the other items.
     */
    private boolean firstOfSection;

    public AreaCodeItem(String name, String code) {
        this(name, code, null, false);
    }

    public AreaCodeItem(String name, String code, String section) {
        this(name, code, section, false);
    }

    public AreaCodeItem(String name, String code, String section, boolean firstOfSection) {
        this.name = name;
        this.code = code;
        this.section = section;
        this.firstOfSection = firstOfSection;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public boolean isFirstOfSection() {
        return firstOfSection;
    }

    public void setFirstOfSection(boolean firstOfSection) {
        this.firstOfSection = firstOfSection;
    }
}
