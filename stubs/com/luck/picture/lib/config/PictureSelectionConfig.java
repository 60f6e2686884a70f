// Stand-in for PictureSelector's selection settings (not served): what the picker shows and how many may be chosen.
package com.luck.picture.lib.config;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureSelectionConfig implements Serializable {
    public int mimeType;
    public int themeStyleId;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int videoMinSecond;
    public boolean isCamera;
    public ArrayList<LocalMedia> selectionMedias = new ArrayList<>();
}
