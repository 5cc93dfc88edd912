/*
 * Immutable description of one tab: five values are fixed in the constructor, with getters for the
 * picture id, the two picture names and the fragment class.
 */
package com.brarorio.ast.hwsdk.pojo;

/**
 * 用户中心的一个标签页：按钮、图标和对应的 Fragment
 */
public class FragmentInfo {
    private final String layoutId;
    private final String picId;
    private final String defaultPic;
    private final String selectedPic;
    private final Class<?> clazz;

    /**
     * No argument is checked, so a null passed here is stored and returned as it is.
     */
    public FragmentInfo(String layoutId, String picId, String defaultPic, String selectedPic, Class<?> clazz) {
        this.layoutId = layoutId;
        this.picId = picId;
        this.defaultPic = defaultPic;
        this.selectedPic = selectedPic;
        this.clazz = clazz;
    }

    public String getPicId() {
        return picId;
    }

    public String getDefaultPic() {
        return defaultPic;
    }

    public String getSelectedPic() {
        return selectedPic;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
