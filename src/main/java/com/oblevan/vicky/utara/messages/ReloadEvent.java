package com.oblevan.vicky.utara.messages;

/**
 * Posted on EventBus to make SecondFragment load url.
 */
public class ReloadEvent {
    public final String url;

    public ReloadEvent(String url) {
        this.url = url;
    }
}
