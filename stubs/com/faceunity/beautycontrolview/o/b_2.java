package com.faceunity.beautycontrolview.o;

/** Stand-in for FaceUnity's filter item (the SDK is not served): label, name and icon. */
public class b_2 {
    private final String label;
    private final String name;
    private final int icon;

    public b_2(String label, String name, int icon) {
        this.label = label;
        this.name = name;
        this.icon = icon;
    }

    /** The label shown. */
    public String a() {
        return label;
    }

    /** The name the renderer takes. */
    public String b() {
        return name;
    }

    /** The icon's drawable resource. */
    public int c() {
        return icon;
    }
}
