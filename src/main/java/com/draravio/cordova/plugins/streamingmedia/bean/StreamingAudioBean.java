package com.draravio.cordova.plugins.streamingmedia.bean;

/**
 * One audio of the list: its name and how much of it was played, in percent.
 */
public class StreamingAudioBean {
    private String name;
    private float progress;

    public StreamingAudioBean(String name, float progress) {
        this.name = name;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }
}
