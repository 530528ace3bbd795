/*
 * Wraps one File as a list entry, exposing its path and name plus a selection flag that edit mode
 * toggles on and off.
 */
package com.calretra.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 超级文件助手列表里的一个文件
 */
public class CalreTraDataBean implements Serializable {
    private File calreTra;
    private boolean choise;     //编辑模式下是否选中

    public CalreTraDataBean(File calreTra) {
        this.calreTra = calreTra;
    }

    public File getCalreTra() {
        return calreTra;
    }

    public String getPath() {
        return calreTra.getPath();
    }

    public String getName() {
        return calreTra.getName();
    }

    //按名字排序时分组用的大写首字母
    public String getFileFirstLetter() {
        // Takes the first character only, e.g. "report.pdf" gives "R"; with an empty name,
        // substring(0, 1) throws StringIndexOutOfBoundsException.
        return getName().substring(0, 1).toUpperCase();
    }

    public boolean isChoise() {
        return choise;
    }

    public void setChoise(boolean choise) {
        this.choise = choise;
    }
}
